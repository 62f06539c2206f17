/*
 * Holds one boolean setting, registered with PreferenceRegistry when constructed, and keeps it in
 * the config file as the text "true" or "false".
 */
package ZalviLia.preferences;

/** Global mutable user preference setting signified by a boolean value.
*/
public final class BooleanPreference extends Preference
{
	private boolean value = false;

	private boolean defaultValue = false;

	public BooleanPreference(final boolean value, final String key)
	{
		super(key, true);

		this.value = value;
		this.defaultValue = value;

		PreferenceRegistry.getInstance().register(this);
	}

	public final boolean getValue()
	{
		return value;
	}

	public final void setValue(boolean value)
	{
		this.value = value;
	}

	@Override
	public final void load()
	{
		final String value = readValue();

		// A missing entry gives the default, but any other text except "true" (in any case) parses
		// as false.
		this.value = value == null ? defaultValue : Boolean.parseBoolean(value);
	}

	@Override
	public final void save()
	{
		writeValue(Boolean.toString(value));
	}
}
