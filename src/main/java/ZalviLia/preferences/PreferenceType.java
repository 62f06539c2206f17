package ZalviLia.preferences;

/** A enumeration to represent different data types of the {@code Preference} classes and their
 * different types of data flavours.
 */
public enum PreferenceType
{
	/** Used to signal a preference object signified for a int (number). */
	PREF_INT,
	/** Used to signal a preference object signified for a boolean (true or false). */
	PREF_BOOL,
	/** Used to signal a preference object signified for a float (number). */
	PREF_FLOAT,
	/** Used to signal a preference object signified for a string (text). */
	PREF_STRING,
	/** Used to signal a preference object signified for a color (alpha, red, green and blue). */
	PREF_COLOR,
	/** Used to signal a preference object signified for a double (number). */
	PREF_DOUBLE;
}
