/*
 * Holds one float setting with a fixed default and registers it with PreferenceRegistry when
 * constructed; it has no setter.
 */
package ZalviLia.preferences;

/** Global mutable user preference setting signified by a float value.
*/
public final class FloatPreference extends Preference
{
	private float value = 0.0f;

	private float defaultValue = 0.0f;

	public FloatPreference(final float value, final String key)
	{
		super(key, true);

		this.value = value;
		this.defaultValue = value;

		PreferenceRegistry.getInstance().register(this);
	}

	public final float getValue()
	{
		return value;
	}

	@Override
	public final void load()
	{
		try
		{
			// A null or malformed entry makes parseFloat throw, and the default is restored.
			value = Float.parseFloat(readValue());
		} catch (Exception ex) {
			value = defaultValue;
		}
	}

	@Override
	public final void save()
	{
		writeValue(Float.toString(value));
	}
}
