/*
 * Keeps each preference as a "key = value" line in ZalviLia.cfg, under a config directory that all
 * instances share through static fields. readValue and writeValue both call ensureConfigFile
 * first; once per run, it finds the directory and creates a header-only file if none exists.
 * Subclasses turn their typed value into these strings in load and save.
 */
package ZalviLia.preferences;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Scanner;

import ZalviLia.util.EnvironmentInfo;

/** Base class for a user preference setting stored in the configuration file.
*/
public abstract class Preference
{
	private static boolean configFileCheckPending = true;

	/**
	 * The directory is prepended straight to "ZalviLia.cfg", so it must end with a path separator;
	 * it stays empty until ensureConfigFile runs.
	 */
	private static String configDirectory = "";

	private String key = "";

	private boolean registered = false;

	protected Preference(final String key, final boolean autoload)
	{
		this.key = key;

		this.registered = true;
	}

	private static void ensureConfigFile()
	{
		// Only done once: locates the config directory and creates the config file if it is missing.
		if (configFileCheckPending)
		{
			configFileCheckPending = false;

			configDirectory = EnvironmentInfo.getConfigDirectory(); // This needs to happen first.

			if (new File(configDirectory + "ZalviLia.cfg").exists() == false)
				createConfigFile();
		}

		return;
	}

	/**
	 * PrintWriter truncates any existing file to the header and a blank line; if opening fails,
	 * the error is swallowed.
	 */
	private static void createConfigFile()
	{
		PrintWriter writer = null;

		try
		{
			writer = new PrintWriter(configDirectory + "ZalviLia.cfg");

			writer.println("# " + AppConfig.versionString + " config file used to save various applications settings, (#) used for commenting");
			writer.println();
			writer.flush();
		} catch (IOException ex) {
			if (writer != null)
				writer.close();

			return;
		} finally {
			if (writer != null)
				writer.close();
		}

		return;
	}

	protected final String readValue()
	{
		ensureConfigFile();

		BufferedReader reader = null;
		String line = "";
		String value = "";

		try
		{
			reader = new BufferedReader(new FileReader(configDirectory + "ZalviLia.cfg"));

			while ((line = reader.readLine()) != null)
      {
        if (line.length() != 0 && line.startsWith("#") == false) // Default is '='-sign which is surrounded by spaces when writing values.
        {
        	// Tokens split on runs of whitespace, so "a = b" gives three tokens and "a b" two,
        	// while "a=b" is one token and is skipped.
        	String[] strings = line.split("\\s+");
          final int length = strings.length;
          final Scanner scanner = new Scanner(line);

          // Leading whitespace adds an empty first token, so "  a = b" counts as four tokens and
          // is malformed. A malformed line is skipped; the other lines keep their values.
          if (length < 2 || length > 3)
          	continue;
          else
          {
          	// Scanner skips leading whitespace. The middle token is read only to step past it and
          	// is never compared with "=".
          	String key = scanner.next();
          	String separator = scanner.next();

          	try
        		{
          	  // With two tokens, as in "use_texture true", the second was taken as the separator,
          	  // so next throws and null is returned.
          	  value = scanner.next();
        		} catch (NoSuchElementException ex) {
        			value = null;
        		}

          	if (key.equals(this.key))
          	{
          		String result = value;

          		try { reader.close(); } catch (IOException ex) { }

          		return result;
          	}
          }
        }
      }
		} catch (IOException ex) {
			// Recreating the file truncates it to the header, and null makes load use its default.
			createConfigFile();
			return null;
		} finally {
			try { if (reader != null) reader.close(); } catch (IOException ex) { }
		}

		return null;
	}

	/**
	 * readValue accepts at most three tokens per line, so a value containing whitespace, such as
	 * "k = a b", would never be read back.
	 */
	protected final void writeValue(final String value)
	{
		ensureConfigFile();

		BufferedReader reader = null;
		PrintWriter writer = null;
		String line = "";

		try
		{
			reader = new BufferedReader(new FileReader(configDirectory + "ZalviLia.cfg"));

			final ArrayList lines = new ArrayList();

			while ((line = reader.readLine()) != null)
				lines.add(line);

			if (containsKey(lines))
			{
				final ArrayList lines2 = new ArrayList();

				// The entry at index 0 is dropped as the old header and rewritten below, unless it
				// matches the key; each matching line keeps its own separator.
				for (int i = 0, j = lines.size(); i < j; i++)
				{
					final String line2 = (String) lines.get(i);

					if (line2.startsWith(key + " "))
					{
						final Scanner scanner = new Scanner(line2);
						final String key = scanner.next();
						final String old = scanner.next();

						lines2.add(key + " " + old + " " + value);
					} else
						if (i > 0)
							lines2.add(line2);
				}

				Collections.sort(lines2); // Always saves the entries in alphabetical order.

				try
				{
					// Passing false truncates the file. The header is written before the sorted
					// lines, and comments and blank lines are sorted in with the entries.
					writer = new PrintWriter(new BufferedWriter(new FileWriter(configDirectory + "ZalviLia.cfg", false)));

					writer.println("# " + AppConfig.versionString + " config file used to save various applications settings, (#) used for commenting");

					for (final Iterator iter = lines2.iterator(); iter.hasNext();)
						writer.println((String) iter.next());

					writer.flush();
				} catch (IOException ex) {
					if (writer != null)
						writer.close();

					return;
				} finally {
					if (writer != null)
						writer.close();
				}
			} else {
				try
				{
					writer = new PrintWriter(new BufferedWriter(new FileWriter(configDirectory + "ZalviLia.cfg", true)));

					writer.println(key + " = " + value);
					writer.flush();
				} catch (IOException ex) {
					if (writer != null)
						writer.close();

					return;
				} finally {
					if (writer != null)
						writer.close();
				}
			}
		} catch (IOException ex) {
			createConfigFile();
		} finally {
			try { if (reader != null) reader.close(); } catch (IOException ex) { }
		}

		return;
	}

	/**
	 * Matching the key plus a space means "use_texture" does not match "use_textures = true", but
	 * a "key=value" line is missed too, so the key is appended again.
	 */
	private boolean containsKey(final ArrayList lines)
	{
		for (final Iterator iter = lines.iterator(); iter.hasNext();)
			if (((String) iter.next()).startsWith(key + " "))
				return true;

		return false;
	}

	/**
	 * Every constructor sets this to true, and PreferenceRegistry loads and saves only preferences
	 * for which it is true.
	 */
	public final boolean isRegistered()
	{
		return registered;
	}

	public abstract void load();

	public abstract void save();
}
