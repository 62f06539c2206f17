package ZalviLia.preferences;

import java.util.HashSet;

/** Singleton registry to hold Preference objects, allows for preference objects to be saved and loaded properly.
*/
public final class PreferenceRegistry
{
	/** Instance of the PreferenceRegistry, as this class is a singleton. */
	private static PreferenceRegistry instance = null;

	/** All the preferences in the application. */
	private HashSet<Preference> preferences = new HashSet<>();

	/** Saves all preferences registered with this registry. */
	public final void saveAll()
	{
		// HashSet iteration order is unspecified, so no preference may rely on another being saved
		// or loaded before it.
		for (Preference preference : preferences)
			if (preference.isRegistered())
				preference.save();

		return;
	}

	/** Loads all preferences registered with this registry. */
	public final void loadAll()
	{
		for (Preference preference : preferences)
			if (preference.isRegistered())
				preference.load();

		return;
	}

	/** Registers the given Preference object with this registry.
	 * @param modifiable - Preference object to register with this registry.
	 */
	public final void register(final Preference modifiable)
	{
		// Preference defines no equals or hashCode, so the set compares by identity: registering
		// the same object twice keeps one entry, while two objects with the same key both stay.
		preferences.add(modifiable);
		return;
	}

	/** Gets the instance of the PreferenceRegistry object. Initializes a new PreferenceRegistry object if none yet exists.
	 * @return The instance of the PreferenceRegistry object.
	 */
	public static PreferenceRegistry getInstance()
	{
		// Every Preference constructor calls this, so the first preference built creates the
		// registry.
		if (instance == null)
			instance = new PreferenceRegistry();

		return instance;
	}
}
