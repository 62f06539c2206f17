package ZalviLia.xml;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.net.URL;

import javax.xml.XMLConstants;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * This is the base of the SAX handlers that read the report files.
 * 
 * <p>
 *   A document is read with the JAXP SAX parser and its events are handed to the callbacks
 *   below, which the subclasses implement. Element names are passed without namespace prefix.
 * </p>
 * <p>
 *   With validation on, the document is also checked against the XML Schema of its report
 *   format: <code>/Resources/Files/ZalviLia.xsd</code> declares the FindBugs
 *   <code>BugCollection</code> root and <code>/Resources/Files/ZalviLiaJDepend.xsd</code>
 *   the <code>JDepend</code> root, so the root element of the document picks the schema, whichever
 *   handler reads it.
 *   Validation problems reach {@link #error(SAXParseException)} and
 *   {@link #warning(SAXParseException)}.
 * </p>
 */
public abstract class DefaultXmlHandler {

	/**
	 * A schema document including the schemas of both report formats, which lie beside each
	 * other under <code>/Resources/Files/</code>. Both have no target namespace, and the JAXP
	 * schema factory keeps only the first of several such schemas given to it, so they are joined
	 * by inclusion.
	 */
	private static final String REPORT_SCHEMAS = "<xs:schema xmlns:xs=\"" + XMLConstants.W3C_XML_SCHEMA_NS_URI + "\">"
											   + "<xs:include schemaLocation=\"ZalviLia.xsd\"/>"
											   + "<xs:include schemaLocation=\"ZalviLiaJDepend.xsd\"/>"
											   + "</xs:schema>";
	
	/** The name of the file being read, put in front of the parse exception messages. */
	private String fileName = null;
	
	/** Status variable - has the current document reported an error or a fatal error? */
	private boolean failed = false;
	
	/** No-args constructor. **/
	protected DefaultXmlHandler() { }
	
	/**
	 * Sets the file name the parse exceptions are reported for.
	 * 
	 * @param fileName - The file name, as the user knows it.
	 */
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	
	/**
	 * Parses the document in a file.
	 * 
	 * @param path - The file path.
	 * @param validate - Should the document be validated against its schema?
	 * 
	 * @return True if the document was read with no error; false for a missing or unreadable
	 *         file, a document that is not well formed or, when validating, not valid.
	 */
	public boolean parse(String path, boolean validate) {
		// A missing or unreadable file fails when the parser opens it.
		return read(new InputSource(new File(path).toURI().toString()), validate);
	}
	
	/**
	 * Parses the document at an URL, such as a class path resource.
	 * 
	 * @param url - The document location; null when the resource was not found.
	 * @param validate - Should the document be validated against its schema?
	 * 
	 * @return True if the document was read with no error; false for a null URL, an unreadable
	 *         location, a document that is not well formed or, when validating, not valid.
	 */
	public boolean parse(URL url, boolean validate) {
		if( url == null )
			return false;
		
		return read(new InputSource(url.toExternalForm()), validate);
	}
	
	/**
	 * Reads a document, handing its events to the callbacks.
	 * 
	 * @param source - The document.
	 * @param validate - Should the document be validated against its schema?
	 * 
	 * @return The parse success/failure.
	 */
	private boolean read(InputSource source, boolean validate) {
		this.failed = false;
		try {
			final SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			if( validate )
				factory.setSchema( reportSchema() );
			
			factory.newSAXParser().parse(source, new Forwarder());
		}
		catch(SAXException e) {
			// A fatal error was already handed to fatalError by the forwarder.
			return false;
		}
		catch(IOException e) {
			return false;
		}
		catch(ParserConfigurationException e) {
			return false;
		}
		
		// Errors do not stop the parser, so the document is read to its end but still rejected.
		return !this.failed;
	}
	
	/**
	 * Compiles the schemas of both report formats into one. Their global elements are the two
	 * root elements, so a document is checked against the schema of its own root, and a document
	 * with another root is invalid.
	 * 
	 * @return The report schema.
	 * 
	 * @throws SAXException - If a schema cannot be read.
	 */
	private static Schema reportSchema() throws SAXException {
		// The included names are resolved against the folder of the schemas. That folder, not one
		// of the schema files, is given as location: the factory skips a document whose location it
		// has already read.
		final String xsd = DefaultXmlHandler.class.getResource("/Resources/Files/ZalviLia.xsd").toExternalForm();
		final String folder = xsd.substring(0, xsd.lastIndexOf('/') + 1);
		
		return SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI).newSchema( new StreamSource(new StringReader(REPORT_SCHEMAS), folder) );
	}
	
	/**
	 * Puts the file name, line and column in front of a parse exception's message.
	 * 
	 * @param e - The parse exception.
	 * 
	 * @return The parse exception to report.
	 */
	private SAXParseException located(SAXParseException e) {
		final String where = (this.fileName != null ? this.fileName : e.getSystemId())
							 + ", line " + e.getLineNumber() + ", column " + e.getColumnNumber() + ": ";
		
		return new SAXParseException(where + e.getMessage(), e.getPublicId(), e.getSystemId(), e.getLineNumber(), e.getColumnNumber(), e);
	}
	
	/**
	 * Callback used as XML parsing initialization point.
	 */
	protected abstract void startDocument();
	
	/**
	 * Callback used as XML parsing processing point.
	 * 
	 * @param name - The XML tag name.
	 * @param attributes - The XML tag's attributes.
	 */
	protected abstract void startElement(String name, Attributes attributes);
	
	/**
	 * Callback used as processing point of XML tag closing.
	 * 
	 * @param name - The XML tag name.
	 */
	protected abstract void endElement(String name);
	
	/**
	 * Callback used when receiving character data.
	 * 
	 * @param ch - The characters.
	 * @param start - The start position in the character array.
	 * @param length - The number of characters to use from the character array.
	 */
	protected abstract void characters(char [] ch, int start, int length);
	
	/**
	 * Callback used when recoverable XML parsing errors occur, such as validation errors.
	 * The document is then read to its end, but the parse reports failure.
	 * 
	 * @param e - The parse exception.
	 */
	protected abstract void error(SAXParseException e);
	
	/**
	 * Callback used when non recoverable XML parsing errors occur; the parse stops and
	 * reports failure.
	 * 
	 * @param e - The parse exception.
	 */
	protected abstract void fatalError(SAXParseException e);
	
	/**
	 * Callback used when warning XML parsing errors occur; the parse goes on.
	 * 
	 * @param e - The parse exception.
	 */
	protected abstract void warning(SAXParseException e);
	
	/**
	 * Hands the JAXP parser events to the callbacks of the enclosing handler.
	 */
	private final class Forwarder extends DefaultHandler {
		
		@Override
		public void startDocument() {
			DefaultXmlHandler.this.startDocument();
		}
		
		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) {
			DefaultXmlHandler.this.startElement(localName, attributes);
		}
		
		@Override
		public void endElement(String uri, String localName, String qName) {
			DefaultXmlHandler.this.endElement(localName);
		}
		
		@Override
		public void characters(char [] ch, int start, int length) {
			DefaultXmlHandler.this.characters(ch, start, length);
		}
		
		@Override
		public void error(SAXParseException e) {
			DefaultXmlHandler.this.failed = true;
			DefaultXmlHandler.this.error( located(e) );
		}
		
		@Override
		public void fatalError(SAXParseException e) throws SAXException {
			DefaultXmlHandler.this.failed = true;
			DefaultXmlHandler.this.fatalError( located(e) );
			throw e;
		}
		
		@Override
		public void warning(SAXParseException e) {
			DefaultXmlHandler.this.warning( located(e) );
		}
	}
}
