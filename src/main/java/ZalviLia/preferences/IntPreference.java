/*
 * Holds one int setting with a fixed default and registers it with PreferenceRegistry when
 * constructed; it has no setter.
 */
package ZalviLia.preferences;

/** Global mutable user preference setting signified by a integer value.
*/
public final class IntPreference extends Preference
{
	private int value = 0;

	private int defaultValue = 0;

	public IntPreference(final int value, final String key)
	{
		super(key, true);

		this.value = value;
		this.defaultValue = value;

		PreferenceRegistry.getInstance().register(this);
	}

	public final int getValue()
	{
		return value;
	}

	@Override
	public final void load()
	{
		try
		{
			// A null, empty or non-integer entry such as "1.5" makes parseInt throw, and the
			// default is restored.
			value = Integer.parseInt(readValue());
		} catch (Exception ex) {
			value = defaultValue;
		}
	}

	@Override
	public final void save()
	{
		writeValue(Integer.toString(value));
	}
}
