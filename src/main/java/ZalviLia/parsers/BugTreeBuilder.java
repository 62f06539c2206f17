package ZalviLia.parsers;

import ZalviLia.TreeMaps.nodes.TreeNode;
import ZalviLia.preferences.AppConfig;
import ZalviLia.tuples.Link;
import ZalviLia.tuples.Quad;
import ZalviLia.tuples.Quint;
import ZalviLia.tuples.Sextuple;
import ZalviLia.tuples.Triple;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * This is responsible for actual tree data extraction from parsed files.
 * 
 * <p>
 *   This is the class responsible for creating the necessary data for convenient
 *   tree (thus, treemap) visualization.
 * </p>
 * <p>
 *   The parsing of FindBugs and JDepend's associated XML files work as it follows:
 *     1) The files are parsed on construction. Their names are defined by
 *        {@link AppConfig#mainConfigFile} and {@link AppConfig#jdependConfigFile}.
 *     2) After the files are successfully parsed, the necessary data for tree
 *        construction is extracted from them (see both methods below).
 * </p>
 */
public final class BugTreeBuilder implements TreeNodeProvider {

	/** This is the parser for FindBugs XML files. */
	private BugCollectionParser bugParser = null;

	/** This is the parser for JDepend XML files. */
	private ProjectStatsParser statsParser = null;
	
	/** This represents FindBugs XML file parse status. */
	private boolean bugsParsed = false;

	/** This represents JDepend XML file parse status. */
	private boolean statsParsed = false;
	
	/**
	 * Creates a new BugTreeBuilder instance and parses default associated files.
	 * 
	 * @param frame - The application's window - needed for user interaction.
	 */
	public BugTreeBuilder(JFrame frame) {
		
		// FindBugs XML file parsing...
		this.bugParser = new BugCollectionParser(frame);
		this.bugParser.setFileName(AppConfig.mainConfigFile.getValue());
		// With parseFromExternalSource the configured value is used as a file path; otherwise it
		// is looked up on the classpath under /Resources/Files/. Both parsers always run, so one
		// failure does not skip the other.
		this.bugsParsed =  AppConfig.parseFromExternalSource.getValue() 
		? this.bugParser.parse(AppConfig.mainConfigFile.getValue(), 
				AppConfig.validateXmlFiles.getValue())
				:
					// otherwise the file is loaded from the bundled resources...
					this.bugParser.parse(
							getClass().getResource(
									"/Resources/Files/" + AppConfig.mainConfigFile.getValue() ), 
									AppConfig.validateXmlFiles.getValue());
		
		// JDepend XML file parsing...
		this.statsParser = new ProjectStatsParser(frame);
		this.statsParser.setFileName(AppConfig.jdependConfigFile.getValue());
		this.statsParsed = AppConfig.parseFromExternalSource.getValue() 
		? this.statsParser.parse(AppConfig.jdependConfigFile.getValue(), 
				AppConfig.validateXmlFiles.getValue())
				:
					// otherwise the file is loaded from the bundled resources...
					this.statsParser.parse(
							getClass().getResource(
									"/Resources/Files/" + AppConfig.jdependConfigFile.getValue() ), 
									AppConfig.validateXmlFiles.getValue());
		
		// Warn if any is not parsed...
		if( this.bugsParsed == true && this.statsParsed == true) {;}
			else {
				// Which dialog appears depends on which of the two parses failed; none appears
				// when both succeed.
				if( this.bugsParsed == true && this.statsParsed == false )
					JOptionPane.showMessageDialog(	frame, 
													"Parsers Error: FindBugsXMLFileParser parsed ok but not JDependXMLFileParser.", 
													"Parsers error", 
													JOptionPane.ERROR_MESSAGE );
				else if( this.bugsParsed == false && this.statsParsed == true )
						JOptionPane.showMessageDialog(	frame, 
														"Parsers Error: JDependXMLFileParser parsed ok but not FindBugsXMLFileParser.", 
														"Parsers error", 
														JOptionPane.ERROR_MESSAGE );
					 else if( this.bugsParsed == false && this.statsParsed == false )
						 	JOptionPane.showMessageDialog(	frame, 
															"Parsers Error: None of FindBugsXMLFileParser & JDependXMLFileParser parsed ok.", 
															"Parsers error", 
															JOptionPane.ERROR_MESSAGE );
			}
	}
	
	/**
	 * This is the method responsible for the top-level (or default XML parsed
	 * project) visualization tree building process.
	 * 
	 * <p>
	 *   Builds the default (top level) tree data, one entry per package. The
	 *   already parsed XML files data is used as source info.
	 * </p>
	 * 
	 * @return The initial tree data.
	 */
	public final Triple buildTree() {
		
		// FindBugs data...
		Set pkgNames = this.bugParser.getPackageNames();
		HashMap pkgStats = this.bugParser.getPackageStats();        // used for package 'total_bugs' info...
		
		// JDepend data...
		HashMap jDependinfo = this.statsParser.getPackageStats();
		
		// One entry per package...
		final ArrayList pkgStatsList = new ArrayList( pkgNames.size() );
		
		// Both start at zero, so an empty package set yields maxima of 0. Example: packages with
		// (3 classes, 5 bugs) and (7, 2) give maxima 7 and 5.
		int numClasses = 0;     // maximum values over all packages...
		int numBugs    = 0;
		Iterator it = pkgNames.iterator();
		while(it.hasNext()) {
			final String pkgName = (String) it.next();
			// Every FindBugs package must also appear in the JDepend stats; a missing one gives
			// null here and a NullPointerException on the next line. Non-numeric, empty or null
			// counts make Integer.parseInt throw NumberFormatException.
			final Quad pkgInd = (Quad) jDependinfo.get(pkgName);
			final int numc = Integer.parseInt( (String) pkgInd.first );
			final Quint pkgInfo = (Quint) pkgStats.get(pkgName);
			final int numb = Integer.parseInt( (String) pkgInfo.first );
			
			// Entries follow HashMap key order, not the order in the XML file.
			pkgStatsList.add( Link.triple(pkgName, Integer.valueOf(numc), Integer.valueOf(numb)) );
			
			if(numClasses < numc)
				numClasses = numc;
			if(numBugs < numb)
				numBugs = numb;
		}
		
		// Result: the per-package list of (name, class count, bug count), then the largest class
		// count and the largest bug count.
		final Triple packagesStats = Link.triple(pkgStatsList, Integer.valueOf(numClasses), Integer.valueOf(numBugs));
		
		return packagesStats;
	}
	
	/**
	 * This is the method responsible for a package visualization tree building
	 * process.
	 * 
	 * <p>
	 *   Builds a sub-tree for the package identified by 'packageName', one
	 *   entry per class.
	 * </p>
	 * @param packageName - The package name.
	 * 
	 * @return The package tree data.
	 */
	public final Triple buildPackageTree(String packageName) {
		
		// 'Total bugs' data from the package stats...
		HashMap pkgStats = this.bugParser.getPackageStats();
		
		// Grab class stats data of the package...
		final HashMap classStats = (HashMap) (this.bugParser.getClassStats(packageName));
		// An unknown package name yields a null map and a NullPointerException here.
		final ArrayList classStatsList = new ArrayList(classStats.size());
		
		final Quint dct = (Quint) pkgStats.get(packageName);

		final Set cls = (Set) (this.bugParser.getClassNames(packageName));
		
		// sub-tree top package values...
		final int numc = Integer.parseInt( (String) ((Quint) pkgStats.get(packageName)).third );
		final int numb = Integer.parseInt( (String) dct.first );
		
		Iterator lit = cls.iterator();
		while(lit.hasNext()) {
			final String className = (String) lit.next();
			final Sextuple classInfo = (Sextuple) classStats.get(className);
			// size is the class's size attribute (third Sextuple field); bugs is its bugs
			// attribute.
			final int size = Integer.parseInt( (String) classInfo.third );
			final int bugs = Integer.parseInt( (String) classInfo.fourth );
			
			classStatsList.add( Link.triple(className, Integer.valueOf(size), Integer.valueOf(bugs)) );
		}
		
		final Triple classesStats = Link.triple(classStatsList, Integer.valueOf(numc), Integer.valueOf(numb));
		
		return classesStats;
	}
	
	/**
	 * Tells if both source files were parsed.
	 * 
	 * @return The setup success/failure.
	 */
	public final boolean isParsed() {
		// True only when both the FindBugs and JDepend parses reported success.
		return ( this.bugsParsed == true && this.statsParsed == true ) ? true : false;
	}
	
	/**
	 * This is the provider of the FindBugs data that is required during both the
	 * tree visualization and some extra info presentation. 
	 * 
	 * @return The FindBugs XML file parser.
	 */
	public final BugCollectionParser getBugParser() {
		return this.bugParser;
	}
	
	/**
	 * This is the provider of the JDepend data that is required during both the
	 * tree visualization and some extra info presentation.
	 * 
	 * @return The JDepend XML file parser.
	 */
	public final ProjectStatsParser getStatsParser() {
		return this.statsParser;
	}
	
	/** Not supported by this builder. */
	@Override
	public void sampleStopped(String sampleName) {
		throw new UnsupportedOperationException();
	}
	
	/** Not supported by this builder. */
	@Override
	public void layout(TreeNodeProvider tnp, Rectangle2D.Double bounds) {
		throw new UnsupportedOperationException();
	}
	
	/** Not supported by this builder. */
	@Override
	public TreeNode [] getNodes() {
		throw new UnsupportedOperationException();
	}
}
