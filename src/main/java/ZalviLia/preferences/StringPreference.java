package ZalviLia.preferences;

/** Global mutable user preference setting signified by a string value.
*/
public final class StringPreference extends Preference
{
	private String value = "";

	private String defaultValue = "";

	public StringPreference(final String value, final String key)
	{
		super(key, true);

		this.value = value;
		this.defaultValue = value;

		PreferenceRegistry.getInstance().register(this);
	}

	/**
	 * Spaces are kept as %20 because readValue treats a line with more than three
	 * whitespace-separated tokens as malformed.
	 */
	public final String getValue()
	{
		return value.replace("%20", " "); // Decodes spaces stored as %20.
	}

	@Override
	public final void load()
	{
		final String value = readValue();

		this.value = value == null ? defaultValue : value;
	}

	@Override
	public final void save()
	{
		writeValue(value);
	}
}
