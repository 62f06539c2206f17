package ZalviLia.parsers;

import ZalviLia.tuples.Quint;
import ZalviLia.tuples.Sextuple;
import ZalviLia.xml.DefaultXmlHandler;

import java.util.HashMap;
import java.util.Set;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.xml.sax.Attributes;
import org.xml.sax.SAXParseException;

/**
 * This class handles the SAX callbacks after parsing of BugCollection file.
 */
public final class BugCollectionParser extends DefaultXmlHandler {

	/** Temporary variable - BugCollection version, sequence, timestamp, etc.. */
	private String [] collectionInfo = null;
	
	/** Status variable - is parser within Jar tag? */
	private boolean inJar = false;
	
	/** Status variable - is parser within SrcDir tag? */
	private boolean inSrcDir = false;
	
	/** Temporary variable - FindBugsSummary information. */
	private String [] summaryValues = null;
	
	/** Temporary variable - package stats. */
	private HashMap	  packageStats = null;
	
	/** Temporary variable - class stats contained in a Hashmap per package. */
	private HashMap   classStatsByPackage = null;
	
	/** Temporary variable - current package being parsed. */
	private String    currentPackage = null;
	
	/** The application's window frame **/
	private JFrame frame = null;
	
	/** No-args constructor. **/
	public BugCollectionParser() { super(); }
	
	/**
	 * Creates a new BugCollectionParser instance.
	 * 
	 * <p>
	 *   Creates a new BugCollectionParser instance which's internal XML validator
	 *   can now tell the 'Parse success/failure.' user messages where it's appropriate for them both
	 *   (see the {@link JOptionPane#showMessageDialog(java.awt.Component, java.lang.Object, java.lang.String, int) JOptionPane.showMessageDialog()}).
	 * </p>
	 *  
	 * @param  frame - The application's window frame.
	 */
	public BugCollectionParser(JFrame frame) {
		// Keeps the frame as parent for the validation dialogs below; the no-args constructor
		// leaves it null.
		super();
		
		this.frame = frame;
	}
	
	/**
	 * Callback used as XML parsing initialization point.
	 */
	@Override
	protected final void startDocument() {
		// Five slots, indexed as filled on the BugCollection tag: 0 version, 1 sequence, 2
		// timestamp, 3 analysisTimestamp, 4 release. They start as empty strings, but an attribute
		// absent from that tag later stores null.
		this.collectionInfo = new String [5];
		for(int i = 0; i < 5; ++i)
			this.collectionInfo[i] = "";
		
		// Fourteen slots, one per FindBugsSummary attribute read below; the size must grow with
		// any index added there.
		this.summaryValues = new String [14];
		for(int i = 0; i < 14; ++i)
			this.summaryValues[i] = "";
		
		// Recreated per document, so a parser reused for another file starts empty; the getters
		// hand out these same maps.
		this.packageStats = new HashMap();
		this.classStatsByPackage = new HashMap();
	}
	
	
	/**
	 * Callback used as XML parsing processing point.
	 * 
	 * @param name - The XML tag name.
	 * @param a - The XML tag's attributes.
	 */
	@Override
	protected final void startElement(String name, Attributes a) {
		if( name.equals("BugCollection") ) {
			this.collectionInfo[0] = a.getValue("version");
			this.collectionInfo[1] = a.getValue("sequence");
			this.collectionInfo[2] = a.getValue("timestamp");
			this.collectionInfo[3] = a.getValue("analysisTimestamp");
			this.collectionInfo[4] = a.getValue("release");
		}
		else 
			if( name.equals("Project") ) {
				String projectName = a.getValue("projectName");			
			}
			else
				if( name.equals("Jar") ) {
					this.inJar = true;
				}
				else
					if( name.equals("SrcDir") ) {
						this.inSrcDir = true;
					}
					else
						if( name.equals("FindBugsSummary") ) {
							    this.summaryValues[0] = a.getValue( "timestamp" );
						        this.summaryValues[1] = a.getValue( "total_classes" );
						        this.summaryValues[2] = a.getValue( "referenced_classes" );
						        this.summaryValues[3] = a.getValue( "total_bugs" );
						        this.summaryValues[4] = a.getValue( "total_size" );
						        this.summaryValues[5] = a.getValue( "num_packages" );
						        this.summaryValues[6] = a.getValue( "vm_version" );
						        this.summaryValues[7] = a.getValue( "cpu_seconds" );
						        this.summaryValues[8] = a.getValue( "clock_seconds" );
						        this.summaryValues[9] = a.getValue( "peak_mbytes" );
						        this.summaryValues[10] = a.getValue( "alloc_mbytes" );
						        this.summaryValues[11] = a.getValue( "gc_seconds" );
						        this.summaryValues[12] = a.getValue( "priority_2" );
						        this.summaryValues[13] = a.getValue( "priority_1" );
						}
						else
							if( name.equals("PackageStats") ) {
								// ClassStats tags are filed under this package, so each must come
								// after its PackageStats opens. Before any PackageStats, or after
								// one closes and this becomes an empty string, the ClassStats
								// lookup usually finds no map and put throws NullPointerException.
								this.currentPackage = a.getValue( "package" );
								
								// The priority info may be missing, so null values
								// are replaced by empty strings below...
								String total_bugs = a.getValue("total_bugs");
								String total_types = a.getValue("total_types");
								String total_size = a.getValue("total_size");
								String priority_2 = a.getValue("priority_2");
								String priority_1 = a.getValue("priority_1");
								if( priority_2 == null )
									priority_2 = "";
								if( priority_1 == null )
									priority_1 = "";
								
								// Field order: total_bugs, total_types, total_size, priority_2,
								// priority_1. BugTreeBuilder reads the first and third with
								// Integer.parseInt, and only the two priorities are replaced when
								// missing.
								Quint pkgInfo = new Quint(total_bugs, total_types, total_size, priority_2, priority_1);
								
								// A repeated package name replaces the earlier stats and, on the
								// next lines, its class map too, dropping classes already read for
								// it.
								this.packageStats.put( this.currentPackage, pkgInfo );
								HashMap classStatsMap = new HashMap();
								this.classStatsByPackage.put( this.currentPackage, classStatsMap );
							}
							else
								if( name.equals("ClassStats") ) {
									
									String class_name = a.getValue("class");
									String source_file = a.getValue("sourceFile");
									String interf = a.getValue("interface");
									String size = a.getValue("size");
									String bugs = a.getValue("bugs");
									
									// The priority info may be missing, so null values
									// are replaced by empty strings below...
									String priority_2 = a.getValue("priority_2");
									String priority_1 = a.getValue("priority_1");
									if( priority_2 == null )
										priority_2 = "";
									if( priority_1 == null )
										priority_1 = "";
									
									// Field order: sourceFile, interface, size, bugs, priority_2,
									// priority_1. The class name is the map key, so a repeated
									// name within one package keeps only the last entry.
									Sextuple sext = new Sextuple(source_file, interf, size, bugs, priority_2, priority_1);
									HashMap classStatsMap = (HashMap) this.classStatsByPackage.get(this.currentPackage);
									classStatsMap.put( class_name , sext );

								}
	}
	
	/**
	 * Callback used as processing point of XML tag closing.
	 * 
	 * @param name - The XML tag name.
	 */
	@Override
	protected final void endElement(String name) {
		if( name.equals("BugCollection ") ) {
			;   // since we got it all from the attributes, nothing to do here...
		}
		else 
			if( name.equals("Project") ) {
				;   // since we got it all from the attributes, nothing to do here...				
			}
			else
				if( name.equals("Jar") ) {
					this.inJar = false; 
				}
				else
					if( name.equals("SrcDir") ) {
						this.inSrcDir = false; 
					}
					else
						if( name.equals("FindBugsSummary") ) {
							;   // nothing to do, since we got it all from the attributes...
						}
						else
							if( name.equals("PackageStats") ) {
								this.currentPackage = "";
							}
	}
	
	/**
	 * Callback used when receiving character data.
	 * 
	 * @param ch - The characters.
	 * @param start - The start position in the character array.
	 * @param length - The number of characters to use from the character array.
	 */
	@Override
	protected final void characters(char [] ch, int start, int length) {
		if(this.inJar) {
		}
		else
			if(this.inSrcDir) {
			}
	}
	
	/**
	 * Callback used when recoverable XML parsing errors occur. 
	 * 
	 * @param e - The parse exception.
	 */
	@Override
	protected final void error(SAXParseException e) {
		// The dialog is modal, so the parsing thread waits here until the user dismisses it.
		JOptionPane.showMessageDialog(this.frame, "XML validation error:\n" + e.getMessage(), "XML validation error!", JOptionPane.ERROR_MESSAGE);
	}
	
	/**
	 * Callback used when non recoverable XML parsing errors occur.
	 * 
	 * @param e - The parse exception.
	 */
	@Override
	protected final void fatalError(SAXParseException e) {
		JOptionPane.showMessageDialog(this.frame, "XML validation fatal error:\n" + e.getMessage(), "XML validation fatal error!", JOptionPane.ERROR_MESSAGE);
	}
	
	/**
	 * Callback used when warning XML parsing errors occur.
	 * 
	 * @param e - The parse exception.
	 */
	@Override
	protected final void warning(SAXParseException e) {
		JOptionPane.showMessageDialog(this.frame, "XML validation warning error:\n" + e.getMessage(), "XML validation warning error!", JOptionPane.WARNING_MESSAGE);
	}
	
	/**
	 * Returns the package names as parsed from <FCODE>packageStats</FCODE> hashmap.
	 * 
	 * @return The package names (Set)
	 */
	public final Set getPackageNames() {
		// Returns the key view of the parsed map. Throws NullPointerException if called before
		// startDocument has created the map.
		return this.packageStats.keySet();
	}
	
	/**
	 * Returns a HashMap containing all parsed packages stats.
	 * 
	 * @return The packages stats.
	 */
	public final HashMap getPackageStats() {
		return this.packageStats;
	}
	
	/** 
	 * Returns the class names within specified parsed package.
	 * 
	 * <p>     
	 * Returns the class names within specified parsed package from which
	 * the class stats hashmap is accessed.
	 * </p>
	 * 
	 * @return The class names logically contained in the specified package.
	 */
	public final Set getClassNames(String packageName) {
		// An unknown package name yields no map and throws NullPointerException here;
		// getClassStats returns null instead.
		return ((HashMap) this.classStatsByPackage.get(packageName)).keySet();
	}
	
	/**
	 * Returns the stats of the classes contained in a parsed package. 
	 * 
	 * @return A Hashmap containing all class stats within the specified package.
	 */
	public final HashMap getClassStats(String packageName) {
		return (HashMap) this.classStatsByPackage.get(packageName);
	}
}
