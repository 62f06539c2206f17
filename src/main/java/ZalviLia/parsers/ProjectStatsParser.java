package ZalviLia.parsers;

import ZalviLia.tuples.Link;
import ZalviLia.tuples.Quad;
import ZalviLia.xml.DefaultXmlHandler;

import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.xml.sax.Attributes;
import org.xml.sax.SAXParseException;

/**
 * This class handles the SAX callbacks after parsing of the JDepend XML file.
 */
public final class ProjectStatsParser extends DefaultXmlHandler {
	
	/** Temporary control variable - current parsed <Package> tag name. */
	private String packageName = "";
	
	/** Status variable - is parser within Stats tag? */
	private boolean inStats = false;
	
	/** Temporary ocntrol variable - TotalClasses */
	private String totalClasses = "";
	
	/** Temporary ocntrol variable - ConcreteClasses */
	private String concreteClasses = "";
	
	/** Temporary ocntrol variable - AbstractClasses */
	private String abstractClasses = "";
	
	/** Temporary control variable - stats values (Ca, Ce, A, I, D, V). */
	private String [] statValues = null;
	
	/** Status variable - is parser within TotalClasses tag? */
	private boolean inTotalClasses = false;
	
	/** Status variable - is parser within ConcreteClasses tag? */
	private boolean inConcreteClasses = false;
	
	/** Status variable - is parser within AbsctractClasses tag? */
	private boolean inAbstractClasses = false;
	
	/** Status variable - is parser within Ca tag? */
	private boolean inCa = false;

	/** Status variable - is parser within Ce tag? */
	private boolean inCe = false;

	/** Status variable - is parser within A tag? */
	private boolean inA = false;
	
	/** Status variable - is parser within I tag? */
	private boolean inI = false;
	
	/** Status variable - is parser within D tag? */
	private boolean inD = false;
	
	/** Status variable - is parser within V tag? */
	private boolean inV = false;
	
	/** Temporary variable - class stats contained in a Hashmap per package. */
	private HashMap	  statsByPackage = null;
	
	/** Status variable - is parser within AbstractClasses list tag? */
	private boolean inAbstractClassList = false;
	
	/** Temporary control variable - class's source file name. */
	private String sourceFile = "";
	
	/** Status variable - is parser within a class list's Class tag? */
	private boolean inClassEntry = false;
	
	/** Temporary ocntrol variable - class name. */
	private String className = "";
	
	/** Temporary variable - class list contained in an ArrayList. */
	private ArrayList classList = null;
	
	/** "AbstractClasses" temporary variable - class lists contained in a Hashmap per package. */
	private HashMap	  abstractClassesByPackage = null;
	
	/** Status variable - is parser within ConcreteClasses list tag? */
	private boolean inConcreteClassList = false;
	
	/** "ConcreteClasses" temporary variable - class lists contained in a Hashmap per package. */
	private HashMap	  concreteClassesByPackage = null;
	
	/** Status variable - is parser within DependsUpon tag? */
	private boolean inDependsUpon = false;
	
	/** Status variable - is parser within DependsUpon/Package or UsedBy/Package tag? */
	private boolean inDependPackage = false;
	
	/** Temporary ocntrol variable - name of depended upon packages. */
	private String dependPackageName = "";
	
	/** Temporary variable - depend packages list contained in an ArrayList. */
	private ArrayList dependPackageList = null;
	
	/** Temporary variable - depend pakcages grouped by package. */
	private HashMap	  dependsUponByPackage = null;
	
	/** Status variable - is parser within UsedBy tag? */
	private boolean inUsedBy = false;
	
	/** Temporary variable - usedb y list grouped by package. */
	private HashMap	  usedByByPackage = null;
	
	/** The application's window frame **/
	private JFrame frame = null;
	
	/**
	 * No-args constructor. 
	 */
	public ProjectStatsParser() { super(); }
	
	/**
	 * Creates a new ProjectStatsParser instance.
	 * 
	 * <p>
	 *   Creates a new ProjectStatsParser instance which's internal XML validator
	 *   can now tell the 'Parse success/failure.' user messages where it's 
	 *   appropriate for them both (see the {@link JOptionPane#showMessageDialog(java.awt.Component, java.lang.Object, java.lang.String, int) JOptionPane.showMessageDialog()}).
	 * </p>
	 *  
	 * @param  frame - The application's window frame.
	 */
	public ProjectStatsParser(JFrame frame) {
		// Keeps the frame as parent for the validation dialogs; the no-args constructor leaves it
		// null.
		super();
		
		this.frame = frame;
	}
	
	/**
	 * Callback used as XML parsing initialization point.
	 */
	@Override
	protected final void startDocument() {
		// Recreated per document so a reused parser starts empty; the getters return these same
		// maps, keyed by package name.
		this.statsByPackage = new HashMap();
		this.abstractClassesByPackage = new HashMap();
		this.concreteClassesByPackage = new HashMap();
		this.dependsUponByPackage     = new HashMap();
		this.usedByByPackage	 	  = new HashMap();
	}
	
	
	/**
	 * Callback used as XML parsing processing point.
	 * 
	 * @param name - The XML tag name.
	 * @param a - The XML tag's attributes.
	 */
	@Override
	protected final void startElement(String name, Attributes a) {
		// Only a Package outside DependsUpon and UsedBy names the package being described. Nested
		// Package tags list dependencies and are handled by the last branch, so this test must
		// stay ahead of it.
		if( (this.inDependsUpon == false) && (this.inUsedBy == false) && name.equals("Package") ) {
			this.packageName = a.getValue("name");
		}
		else
			if( name.equals("Stats") ) {
				// Reset on each Stats block, so a value missing from one package is an empty
				// string rather than the previous package's value.
				this.inStats = true;
				this.totalClasses = "";
				this.concreteClasses = "";
				this.abstractClasses = "";
				// A new array each time, so an array already handed to Link.quad for an earlier
				// package is never refilled.
				this.statValues = new String [6];
				for(int i = 0; i < 6; ++i)
					this.statValues[i] = "";
			}
			else
				if( this.inStats && name.equals("TotalClasses") ) {
					this.inTotalClasses = true;
				}
				else
					if( this.inStats && name.equals("ConcreteClasses") ) {
						this.inConcreteClasses = true;
					}
					else
						if( this.inStats && name.equals("AbstractClasses") ) {
							this.inAbstractClasses = true;
						}
						else
							if( this.inStats && name.equals("Ca") ) {
								this.inCa = true;
							}
							else
								if( this.inStats && name.equals("Ce") ) {
									this.inCe = true;
								}
								else
									if( this.inStats && name.equals("A") ) {
										this.inA = true;
									}
									else
										if( this.inStats && name.equals("I") ) {
											this.inI = true;
										}
										else
											if( this.inStats && name.equals("D") ) {
												this.inD = true;
											}
											else
												if( this.inStats && name.equals("V") ) {
													this.inV = true;
												}
												else
													if( name.equals("AbstractClasses") ) {
														this.inAbstractClassList = true;
														this.sourceFile = "";
														this.className = "";
														this.classList = new ArrayList();
													}
													else
														if( name.equals("ConcreteClasses") ) {
															this.inConcreteClassList = true;
															this.sourceFile = "";
															this.className = "";
															this.classList = new ArrayList();
														}
														else
															if( ((this.inAbstractClassList == true) || (this.inConcreteClassList == true))
																	&&
																	name.equals("Class") ) {
																// The source file comes from the attribute; the
																// class name arrives later as text in characters().
																this.inClassEntry = true;
																this.sourceFile = a.getValue("sourceFile");
																this.className = "";
															}
															else
																if( name.equals("DependsUpon") ) {
																	this.inDependsUpon = true;
																	this.dependPackageName = "";
																	// DependsUpon and UsedBy share this list and
																	// dependPackageName; endElement files the list under
																	// whichever of the two closes.
																	this.dependPackageList = new ArrayList();
																}
																else
																	if( name.equals("UsedBy") ) {
																		this.inUsedBy = true;
																		this.dependPackageName = "";
																		this.dependPackageList = new ArrayList();
																	}
																	else
																		if( ((this.inDependsUpon == true) || (this.inUsedBy == true))
																				&& 
																				name.equals("Package") ) {
																			this.inDependPackage = true;
																			this.dependPackageName = "";
																		}
	}
	
	/**
	 * Callback used as processing point of XML tag closing.
	 * 
	 * @param name - The XML tag name.
	 */
	@Override
	protected final void endElement(String name) {
		if( (this.inDependsUpon == false) && (this.inUsedBy == false) && name.equals("Package") ) {
			;   // the package name was taken from the attributes, nothing to do here...
		}
		else
			if( name.equals("Stats") ) {
				// Stored under the enclosing Package's name, passed as total, concrete and
				// abstract counts, then the Ca, Ce, A, I, D, V values. BugTreeBuilder parses the
				// first field as the package's class count.
				this.inStats = false;
				Quad qd = Link.quad( this.totalClasses, this.concreteClasses, this.abstractClasses, this.statValues );
				this.statsByPackage.put( this.packageName, qd );
			}
			else
				if( this.inStats && name.equals("TotalClasses") ) {
					this.inTotalClasses = false;
				}
				else
					if( this.inStats && name.equals("ConcreteClasses") ) {
						this.inConcreteClasses = false;
					}
					else
						if( this.inStats && name.equals("AbstractClasses") ) {
							this.inAbstractClasses = false;
						}
						else
							if( this.inStats && name.equals("Ca") ) {
								this.inCa = false;
							}
							else
								if( this.inStats && name.equals("Ce") ) {
									this.inCe = false;
								}
								else
									if( this.inStats && name.equals("A") ) {
										this.inA = false;
									}
									else
										if( this.inStats && name.equals("I") ) {
											this.inI = false;
										}
										else
											if( this.inStats && name.equals("D") ) {
												this.inD = false;
											}
											else
												if( this.inStats && name.equals("V") ) {
													this.inV = false;
												}
												else
													if( name.equals("AbstractClasses") ) {
														this.inAbstractClassList = false;
														// Files the list under the current package, then
														// drops the reference so the next list starts from a
														// new ArrayList. A second list of the same kind for
														// that package replaces the first.
														this.abstractClassesByPackage.put(this.packageName, this.classList);
														this.classList = null;
													}
													else
														if( name.equals("ConcreteClasses") ) {
															this.inConcreteClassList = false;
															this.concreteClassesByPackage.put(this.packageName, this.classList);
															this.classList = null;
														}
														else
															if( ((this.inAbstractClassList == true) || (this.inConcreteClassList == true))
																	&&
																	name.equals("Class") ) {
																this.inClassEntry = false;
																// Each entry is a two-element array {sourceFile,
																// className}; sourceFile is null when the Class tag
																// lacks that attribute.
																String [] classEntry = { this.sourceFile, this.className };
																this.classList.add( classEntry );
															}
															else
																if( name.equals("DependsUpon") ) {
																	this.inDependsUpon = false;
																	this.dependsUponByPackage.put( this.packageName, this.dependPackageList );
																	this.dependPackageList = null;
																}
																else
																	if( name.equals("UsedBy") ) {
																		this.inUsedBy = false;
																		this.usedByByPackage.put( this.packageName, this.dependPackageList );
																		this.dependPackageList = null;
																	}
																	else
																		if( ((this.inDependsUpon == true) || (this.inUsedBy == true))
																				&&
																				name.equals("Package") ) {
																			this.inDependPackage = false;
																			// Adds the most recently captured text for a
																			// dependency Package tag.
																			this.dependPackageList.add( this.dependPackageName );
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
		// Text is kept only for the leaf tag whose flag is set; whitespace between other tags
		// falls through every branch. The parser may hand one text over in several calls, so each
		// call appends to the value that its start tag reset.
		if( this.inStats == true ) {
			if( this.inTotalClasses == true ) {
				// Stored untrimmed, unlike className below, so a value later given to
				// Integer.parseInt must hold digits only.
				this.totalClasses += new String(ch, start, length);
			}
			else if( this.inConcreteClasses == true ) {
				this.concreteClasses += new String(ch, start, length);
			}
				else if( this.inAbstractClasses == true ) {
					this.abstractClasses += new String(ch, start, length);
				}
					else if( this.inCa == true ) {
						this.statValues[0] += new String(ch, start, length);
					}
						else if( this.inCe == true ) {
							this.statValues[1] += new String(ch, start, length);
						}
							else if( this.inA == true ) {
								this.statValues[2] += new String(ch, start, length);
							}
								else if( this.inI == true ) {
									this.statValues[3] += new String(ch, start, length);
								}
									else if( this.inD == true ) {
										this.statValues[4] += new String(ch, start, length);
									}
										else if( this.inV == true ) {
											this.statValues[5] += new String(ch, start, length);
										}
		}
		else
			if( (this.inAbstractClassList == true) || (this.inConcreteClassList == true) ) {
				if( this.inClassEntry == true ) {
					// Trimmed, so whitespace around the name in the text does not reach the stored
					// entry.
					this.className = (this.className + new String(ch, start, length)).trim();
				}
			}
			else
				if( ((this.inDependsUpon == true) || (this.inUsedBy == true)) ) {
					if( this.inDependPackage == true ) {
						this.dependPackageName += new String(ch, start, length);
					}
				}
	}
	
	/**
	 * Callback used when recoverable XML parsing errors occur. 
	 * 
	 * @param e - The parse exception.
	 */
	@Override
	protected final void error(SAXParseException e) {
		// Modal dialog: the parsing thread waits here until the user dismisses it.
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
	 * Returns a HashMap containing all parsed packages stats.
	 * 
	 * @return The packages stats.
	 */
	public final HashMap getPackageStats() {
		// Values are the Quad objects built when each Stats tag closes; null before startDocument.
		return this.statsByPackage;
	}
	
	/**
	 * Returns a HashMap containing the packages depended upon by each 
	 * corresponding package.
	 * 
	 * @return The depended upon packages.
	 */
	public final HashMap getDependsUpon() {
		// Each value is an ArrayList of package-name strings from one DependsUpon block.
		return this.dependsUponByPackage;
	}
	
	/**
	 * Returns a HashMap containing the packages that use (by reusing) 
	 * code from each corresponding package.
	 * 
	 * @return the packages that use code from it.
	 */
	public final HashMap getUsedBy() {
		return this.usedByByPackage;
	}
}
