package ZalviLia.preferences;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import ZalviLia.util.EnvironmentInfo;

/**
 * Tests the config file through the program's own preference classes: saved values load back, a
 * missing key or value gives the default, and a malformed line is skipped.
 */
class PreferenceTest {

	private static final String HEADER = "# " + AppConfig.versionString + " config file used to save various applications settings, (#) used for commenting";

	private final Path file = Path.of(EnvironmentInfo.getConfigDirectory() + "ZalviLia.cfg");

	/** Starts from what the code itself writes for a new file: the header and a blank line. */
	@BeforeEach
	void createFile() throws IOException {
		Files.createDirectories(this.file.getParent());
		Files.write(this.file, List.of(HEADER, ""));
	}

	@AfterEach
	void deleteFile() throws IOException {
		Files.deleteIfExists(this.file);
	}

	@Test
	void savedValuesLoadBackFromFileSortedByKey() throws IOException {
		final PreferenceRegistry registry = PreferenceRegistry.getInstance();
		AppConfig.useTexture.setValue(true);
		AppConfig.useVsync.setValue(false);
		registry.saveAll(); // Appends every key.
		registry.saveAll(); // Every key now exists, so each save rewrites the file sorted.

		final List<String> lines = Files.readAllLines(this.file);
		assertEquals(HEADER, lines.get(0));
		final List<String> entries = lines.stream().filter(l -> !l.isEmpty() && !l.startsWith("#")).toList();
		final List<String> keys = entries.stream().map(l -> l.split(" ")[0]).toList();
		assertEquals(keys.stream().sorted().toList(), keys);
		assertEquals(keys.size(), new HashSet<>(keys).size());
		assertTrue(entries.contains("use_texture = true"));
		assertTrue(entries.contains("canvas_width = 1024"));

		// Made after saving, with other defaults, so they can only get AppConfig's values from the file.
		final IntPreference width = new IntPreference(0, "canvas_width");
		final FloatPreference temperature = new FloatPreference(0.0f, "temperature");
		final StringPreference mainFile = new StringPreference("", "ZalviLia.xml");
		AppConfig.useTexture.setValue(false);
		AppConfig.useVsync.setValue(true);
		registry.loadAll();
		assertTrue(AppConfig.useTexture.getValue());
		assertFalse(AppConfig.useVsync.getValue());
		assertEquals(1024, width.getValue());
		assertEquals(100.0f, temperature.getValue());
		assertEquals("ZalviLia.xml", mainFile.getValue());
	}

	@Test
	void missingKeyOrValueGivesDefault() throws IOException {
		Files.write(this.file, List.of(HEADER, "", "arrow_head_size = 9"));
		AppConfig.arrowHeadSize.load();
		assertEquals(9, AppConfig.arrowHeadSize.getValue());
		AppConfig.useTexture.setValue(true);
		AppConfig.useVsync.setValue(false);

		Files.write(this.file, List.of(HEADER, "", "use_vsynch ="));
		PreferenceRegistry.getInstance().loadAll();
		assertEquals(5, AppConfig.arrowHeadSize.getValue());
		assertFalse(AppConfig.useTexture.getValue());
		assertTrue(AppConfig.useVsync.getValue());
	}

	/** A line of other than two or three tokens is skipped, and the file keeps every line. */
	@Test
	void malformedLineIsSkipped() throws IOException {
		final List<String> lines = List.of(HEADER, "", "  number_of_layout_iterations = 7", "arrow_head_size = 9", "not a valid line", "ZalviLiaJDepend.xml = My Reports.xml");
		Files.write(this.file, lines);
		AppConfig.layoutIterations.load();
		AppConfig.arrowHeadSize.load();
		AppConfig.jdependConfigFile.load();
		assertEquals(100, AppConfig.layoutIterations.getValue());
		assertEquals(9, AppConfig.arrowHeadSize.getValue());
		assertEquals("ZalviLiaJDepend.xml", AppConfig.jdependConfigFile.getValue());
		assertEquals(lines, Files.readAllLines(this.file));
	}
}
