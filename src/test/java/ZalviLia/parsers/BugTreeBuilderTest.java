package ZalviLia.parsers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ZalviLia.tuples.Quad;
import ZalviLia.tuples.Quint;
import ZalviLia.tuples.Sextuple;
import ZalviLia.tuples.Triple;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Tests the trees built from the bundled FindBugs and JDepend reports, and the reading of a
 * report given as a file path.
 */
class BugTreeBuilderTest {

	/** Maps each (name, classes or size, bugs) entry of a tree to "classes/bugs". */
	private static Map<Object, String> entries(Triple tree) {
		final Map<Object, String> map = new HashMap<>();
		for(Object o : (List<?>) tree.first) {
			final Triple t = (Triple) o;
			map.put(t.first, t.second + "/" + t.third);
		}
		return map;
	}

	@Test
	void bundledReportsGiveTheTrees() {
		final BugTreeBuilder builder = new BugTreeBuilder(null);
		assertTrue(builder.isParsed());

		// Class counts from JDepend, bug counts from FindBugs, then the maxima of both.
		final Triple tree = builder.buildTree();
		assertEquals(Map.of("org.example.app.core", "4/3", "org.example.app.model", "3/3",
							"org.example.app.io", "3/3", "org.example.app.ui", "3/5",
							"org.example.app.util", "2/1"), entries(tree));
		assertEquals(4, tree.second);
		assertEquals(5, tree.third);

		// Class sizes and bugs, then the package's total size and bugs.
		final Triple ui = builder.buildPackageTree("org.example.app.ui");
		assertEquals(Map.of("org.example.app.ui.MainWindow", "210/4", "org.example.app.ui.Panel", "130/1",
							"org.example.app.ui.Dialog", "75/0"), entries(ui));
		assertEquals(415, ui.second);
		assertEquals(5, ui.third);
	}

	@Test
	void reportGivenAsPathIsRead(@TempDir Path dir) throws IOException {
		final Path file = Files.writeString(dir.resolve("own.xml"),
				"<BugCollection version=\"1\"><Project/><FindBugsSummary>"
				+ "<PackageStats package=\"a.b\" total_bugs=\"7\" total_types=\"1\" total_size=\"40\">"
				+ "<ClassStats class=\"a.b.C\" size=\"40\" bugs=\"7\" priority_1=\"7\"/>"
				+ "</PackageStats></FindBugsSummary></BugCollection>");
		final BugCollectionParser parser = new BugCollectionParser();

		assertTrue(parser.parse(file.toString(), true));
		assertEquals("40", ((Quint) parser.getPackageStats().get("a.b")).third);
		assertEquals("7", ((Sextuple) parser.getClassStats("a.b").get("a.b.C")).fourth);
	}

	/** Text may reach the parser in several pieces, as it does around a character reference. */
	@Test
	void textInPiecesIsReadWhole(@TempDir Path dir) throws IOException {
		final Path file = Files.writeString(dir.resolve("pieces.xml"),
				"<JDepend><Packages><Package name=\"a.b\"><Stats><TotalClasses>1&#50;</TotalClasses></Stats>"
				+ "<DependsUpon><Package>a&#46;c</Package></DependsUpon></Package></Packages></JDepend>");
		final ProjectStatsParser parser = new ProjectStatsParser();

		assertTrue(parser.parse(file.toString(), false));
		assertEquals("12", ((Quad) parser.getPackageStats().get("a.b")).first);
		assertEquals(List.of("a.c"), parser.getDependsUpon().get("a.b"));
	}
}
