/*
 * Parses files and resources through Recorder, a DefaultXmlHandler whose content callbacks do
 * nothing and whose error and fatal-error callbacks keep the messages. The cases are a missing
 * file, a null URL, a malformed document, the bundled reports, and a well-formed report with a
 * non-numeric count. The boolean passed to parse turns validation on or off. Each test checks
 * parse's boolean result and what was recorded.
 */
package ZalviLia.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.xml.sax.Attributes;
import org.xml.sax.SAXParseException;

/**
 * Tests the parse results and the problems reported by the SAX base, through a handler that
 * records them instead of showing dialogs.
 */
class DefaultXmlHandlerTest {

	/** Records the problems reported while parsing. */
	private static final class Recorder extends DefaultXmlHandler {
		/**
		 * Fresh lists for each Recorder, and each test makes its own Recorder.
		 */
		final List<String> errors = new ArrayList<>();
		final List<String> fatalErrors = new ArrayList<>();

		@Override protected void startDocument() { }
		@Override protected void startElement(String name, Attributes attributes) { }
		@Override protected void endElement(String name) { }
		@Override protected void characters(char [] ch, int start, int length) { }
		@Override protected void error(SAXParseException e) { this.errors.add(e.getMessage()); }
		@Override protected void fatalError(SAXParseException e) { this.fatalErrors.add(e.getMessage()); }
		@Override protected void warning(SAXParseException e) { }
	}

	@TempDir
	Path dir;

	@Test
	void missingSourcesFail() {
		final Recorder r = new Recorder();
		// A path with no file and a null URL both make parse return false rather than throw.
		assertFalse(r.parse(this.dir.resolve("none.xml").toString(), false));
		assertFalse(r.parse((URL) null, false));
	}

	@Test
	void documentNotWellFormedFails() throws IOException {
		// Packages is never closed, so the JDepend end tag does not match and parsing ends with a
		// fatal error.
		final Path file = Files.writeString(this.dir.resolve("broken.xml"), "<JDepend><Packages></JDepend>");
		final Recorder r = new Recorder();
		r.setFileName("broken.xml");

		assertFalse(r.parse(file.toString(), false));
		assertEquals(1, r.fatalErrors.size());
		assertTrue(r.fatalErrors.get(0).startsWith("broken.xml, line 1"), r.fatalErrors.get(0));
	}

	@Test
	void bundledReportsAreValid() {
		for(String name : new String [] { "ZalviLia.xml", "ZalviLiaJDepend.xml" }) {
			final Recorder r = new Recorder();
			// Read from the class path with validation on; the parse must succeed and record no
			// errors.
			assertTrue(r.parse(getClass().getResource("/Resources/Files/" + name), true), name);
			assertEquals(List.of(), r.errors, name);
		}
	}

	@Test
	void invalidReportFailsOnlyWhenValidated() throws IOException {
		final Path file = Files.writeString(this.dir.resolve("invalid.xml"),
				"<BugCollection version=\"1\"><Project/><FindBugsSummary>"
				+ "<PackageStats package=\"p\" total_bugs=\"many\" total_types=\"1\" total_size=\"1\"/>"
				+ "</FindBugsSummary></BugCollection>");

		// Without validation the non-numeric total_bugs passes, since the document is well formed.
		assertTrue(new Recorder().parse(file.toString(), false));

		final Recorder r = new Recorder();
		// With validation the same file records at least one error and parse returns false.
		assertFalse(r.parse(file.toString(), true));
		assertFalse(r.errors.isEmpty());
	}
}
