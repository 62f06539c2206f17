package ZalviLia.preferences;

/** Different options for how to use sound in the application.
 */
public enum SoundSystemType
{
	/** Sound system using the Java Sound API. */
	JAVA_SOUND_SYSTEM,

	/** A dummy sound system. */
	DUMMY_SOUND_SYSTEM;
}
