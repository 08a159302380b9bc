/*
 * Command-line tool that copies, from a master variation file, only the records that overlap one
 * of the regions in a target file. main checks the options and files, reads the targets through
 * RunTarget.readTargets and groups their start/end ranges by parent ID with createFilterMap. It
 * then hands a RecordInRegionsPredicate over that map to VariationUtils.filterVariationRecords,
 * which streams the master file to the chosen writer. Any failed check or exception ends the
 * process with status 1.
 */
package edu.stanford.disperse;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.Writer;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import net.genefront.piecemaker.model.SelectorTarget;
import net.genefront.piecemaker.variation.VariationUtils;

import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.collections.Predicate;
import org.moltools.lib.seq.Region;
import org.moltools.lib.seq.impl.SimpleRegion;

public class FilterVariations extends RunTarget {

	/**
	 * Short option name for the required master variation file; the target, output and help
	 * options come from RunTarget.
	 */
	public static final String MASTER_FILE_OPTION = "m";

	protected static Options createOptions() {
		Options options = new Options();
		
		Option masterOption = new Option(MASTER_FILE_OPTION, true, "Path to master variation file");
		masterOption.setArgName("master file");

		// The target, variation and help Option objects are shared static instances defined in
		// RunTarget.
		options.addOption(targetOption);
		options.addOption(masterOption);
		options.addOption(variationOption);
		options.addOption(helpOption);
		
		return options;
	}

	public FilterVariations() {
		super("filtervars", createOptions());
	}
	
	public static void main(String[] args) {
		try {
			RunTarget runner = new FilterVariations();
			if (runner.parseCommandLine(args)) {
				
				// check command line params
				if (!runner.commandLine.hasOption(TARGET_FILE_OPTION)) {
					error("No target file specified");
					runner.printHelp();
					System.exit(1);
				}
				if (!runner.commandLine.hasOption(MASTER_FILE_OPTION)) {
					error("No master variation file specified");
					runner.printHelp();
					System.exit(1);
				}
				File filteredfile = null;
				// Without -v, filteredfile stays null and the kept records go to standard output.
				if (runner.commandLine.hasOption(VARIATION_FILE_OPTION)) {
					filteredfile = new File(runner.commandLine.getOptionValue(VARIATION_FILE_OPTION));
				}
				
				File targetfile = new File(runner.commandLine.getOptionValue(TARGET_FILE_OPTION));
				File masterfile = new File(runner.commandLine.getOptionValue(MASTER_FILE_OPTION));

				// check files
				if (!targetfile.canRead()) {
					error("Target file does not exist: " + targetfile.getAbsolutePath());
					System.exit(1);
				}
				if (!masterfile.canRead()) {
					error("Master variation file does not exist: " + masterfile.getAbsolutePath());
					System.exit(1);
				}
				// Only the parent directory is checked for write access; getAbsoluteFile makes
				// sure a bare file name still has a parent.
				if (filteredfile != null && !filteredfile.getAbsoluteFile().getParentFile().canWrite()) {
					error("Variation output file can not be written: " + filteredfile.getAbsolutePath());
					System.exit(1);
				}
				
				// read targets
				Collection<SelectorTarget> targets = runner.readTargets(targetfile);
				// Without a variation file the records go to standard output, so the messages go
				// to standard error.
				PrintStream messages = filteredfile != null ? System.out : System.err;
				
				messages.println("Filtering variations from " + masterfile.getAbsolutePath());
				messages.println("Filtering for " + targets.size() + " regions from " + targetfile.getAbsolutePath());
				messages.println("Creating filter");
				
				// create filter map
				Map<String, Collection<? extends Region>> filterMap = new HashMap(createFilterMap(targets));
				Predicate recordPredicate = new RecordInRegionsPredicate(filterMap);

				messages.println("Filtering");
				Writer writer = filteredfile != null ? new FileWriter(filteredfile) : new OutputStreamWriter(System.out);
				VariationUtils.filterVariationRecords(new FileReader(masterfile), writer, recordPredicate);
				writer.close();
				
				messages.println("Completed");		
			}
		} catch (Exception exp) {
			error(exp.getMessage(), exp);
			System.exit(1);
		}
	}
	
	/**
	 * Builds a map from parent ID to a set of regions, creating the set the first time a parent ID
	 * is seen, so targets with the same parent ID land in one set. An empty target collection
	 * gives an empty map, which makes the predicate reject every record.
	 */
	static Map<String, Collection<Region>> createFilterMap(Collection<SelectorTarget> targets) {
		Map<String, Collection<Region>> filterMap = new HashMap();
		for(Iterator<SelectorTarget> i = targets.iterator(); i.hasNext(); ) {
			SelectorTarget target = i.next();
			String parentID = target.getParentID();
			int start = target.getStart();
			int end = target.getEnd();
			
			Collection<Region> regions = filterMap.get(parentID);
			if (regions == null) {
				regions = new HashSet();
				filterMap.put(parentID, regions);
			}
			Region r = new SimpleRegion(start, end);
			regions.add(r);
		}		
		return filterMap;
	}
	
	/**
	 * Accepts a record when its range overlaps any region registered for its parent ID.
	 */
	static class RecordInRegionsPredicate implements Predicate {

		private Map<String, Collection<? extends Region>> filterMap;
		public RecordInRegionsPredicate(Map<String, Collection<? extends Region>> filterMap) {
			this.filterMap = filterMap;
		}
		
		public boolean evaluate(Object object) {
			// Records arrive as String[] with the parent ID at index 1 and the start and end at
			// indexes 2 and 3; a non-numeric position throws NumberFormatException.
			String[] record = (String[]) object;
			Collection<? extends Region> regions = filterMap.get(record[1]);
			// Records on a parent ID that no target names are dropped without parsing their
			// positions.
			if (regions == null) {
				return false;
			} else {
				int low = Integer.parseInt(record[2]);
				int high = Integer.parseInt(record[3]);
				for(Iterator<? extends Region> i = regions.iterator(); i.hasNext(); ) {
					Region r = i.next();
					// accept records overlapping the region
					if (low < r.getEnd() && high > r.getStart()) {
						return true;
					}
				}
				return false;
			}
		}
		
	}
	
}
