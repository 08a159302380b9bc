/*
 * Command-line design run: loads targets and a settings properties file, and builds the configured
 * filters, flap finder, combination selector and success calculator from the settings. It then
 * digests every target with the restriction reactions, finds cleavage positions, keeps accepted
 * fragments and searches for the best combination of reactions. The steps share one
 * PieceMakerProject that each task reads and fills in turn, so generation, flap finding and
 * selection must run before the combination loop. Each pass of that loop writes the chosen
 * fragments and appends tab-separated lines to an optional report file through report().
 */
package edu.stanford.disperse;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import net.genefront.piecemaker.PieceMakerPlugIn;
import net.genefront.piecemaker.io.PieceMakerIOUtils;
import net.genefront.piecemaker.io.TextRestrictionReactionIO;
import net.genefront.piecemaker.io.XMLRestrictionReactionIO;
import net.genefront.piecemaker.model.CutResults;
import net.genefront.piecemaker.model.FragmentSet;
import net.genefront.piecemaker.model.PieceMakerProject;
import net.genefront.piecemaker.model.SelectorTarget;
import net.genefront.piecemaker.model.TargetFragment;
import net.genefront.piecemaker.model.impl.PieceMakerDataFactory;
import net.genefront.piecemaker.ops.CombinationSelector;
import net.genefront.piecemaker.ops.EndoPositionCalculator;
import net.genefront.piecemaker.ops.FragmentFilter;
import net.genefront.piecemaker.ops.FragmentGenerator;
import net.genefront.piecemaker.ops.SuccessCalculator;
import net.genefront.piecemaker.ops.impl.DefaultFragmentGenerator;
import net.genefront.piecemaker.ops.impl.DefaultRestrictionSiteSource;
import net.genefront.piecemaker.restriction.RestrictionReaction;
import net.genefront.piecemaker.tasks.DefaultReactionCombinationSelectTask;
import net.genefront.piecemaker.tasks.ThreadPoolFindEndoPositionTask;
import net.genefront.piecemaker.tasks.ThreadPoolFragmentGeneratorTask;
import net.genefront.piecemaker.tasks.ThreadPoolFragmentSelectionTask;
import net.genefront.piecemaker.utils.PropertyUtils;
import net.genefront.piecemaker.utils.SettingsUtils;
import net.sf.apptools.task.ProgressListener;
import net.sf.apptools.task.ProgressModel;
import net.sf.apptools.task.Task;

import org.apache.commons.cli.Options;
import org.apache.commons.io.output.CloseShieldOutputStream;

public class PieceMaker extends RunTarget {

	/**
	 * Short option for the optional report file; without it report() writes nothing.
	 */
	private static final String REPORT_FILE_OPTION = "r";

	/**
	 * Set once in main before the first report line; null means no report is kept.
	 */
	protected PrintWriter reportWriter;
	
	protected static Options createOptions() {
		Options options = new Options();

		options.addOption(targetOption);
		options.addOption(settingsOption);
		options.addOption(OUTPUT_FILE_OPTION, true, "Output file");
		options.addOption(REPORT_FILE_OPTION, true, "Report file");
		options.addOption(helpOption);

		return options;
	}

	public PieceMaker() {
		super("piecemaker", createOptions());
	}

	/**
	 * Every failed check calls System.exit(1); exceptions thrown later, including the
	 * UnsupportedOperationExceptions for a missing flap finder or selector, land in the outer
	 * catch and exit the same way.
	 */
	public static void main(String[] args) {

		try {

			PieceMaker runner = new PieceMaker();
			if (runner.parseCommandLine(args)) {
				
				// check command line options

				if (!runner.commandLine.hasOption(TARGET_FILE_OPTION)) {
					error("No target file specified");
					runner.printHelp();
					System.exit(1);
				}
				if (!runner.commandLine.hasOption(SETTINGS_FILE_OPTION)) {
					error("No settings file specified");
					runner.printHelp();
					System.exit(1);
				}
				File reportfile = null;
				if (runner.commandLine.hasOption(REPORT_FILE_OPTION)) {
					reportfile = new File(runner.commandLine.getOptionValue(REPORT_FILE_OPTION));
				}				
				File outputfile = null;
				if (runner.commandLine.hasOption(OUTPUT_FILE_OPTION)) {
					outputfile = new File(runner.commandLine.getOptionValue(OUTPUT_FILE_OPTION));
				}
				
				File targetfile = new File(runner.commandLine.getOptionValue(TARGET_FILE_OPTION));
				File settingsfile = new File(runner.commandLine.getOptionValue(SETTINGS_FILE_OPTION));

				// check input files

				if (!targetfile.canRead()) {
					error("Target file does not exist: " + targetfile.getAbsolutePath());
					System.exit(1);
				}
				if (!settingsfile.canRead()) {
					error("Settings file does not exist: " + settingsfile.getAbsolutePath());
					System.exit(1);
				}
				if (outputfile != null && !outputfile.getAbsoluteFile().getParentFile().canWrite()) {
					error("Output file can not be written: " + outputfile.getAbsolutePath());
					System.exit(1);
				}
				if (reportfile != null && !reportfile.getAbsoluteFile().getParentFile().canWrite()) {
					error("Report file can not be written: " + reportfile.getAbsolutePath());
					System.exit(1);
				}
				
				// Without a report file the writer stays null, and report() silently drops every
				// line. Each line is flushed, so a run that fails keeps the report up to there.
				runner.reportWriter = reportfile == null ? null : new PrintWriter(new FileWriter(reportfile), true);
				runner.report("#PieceMaker report file");
				
				// startTime is also the base of every TIME line, which reports milliseconds
				// elapsed since here, so the values grow from pass to pass.
				Date startTime = new Date();
				runner.report("START\t" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z").format(startTime));
				
				PieceMakerProject project = new PieceMakerProject();
				
				// read target sequences
				System.out.println("Loading targets from " + targetfile.getName());
				project.setTargets(runner.readTargets(targetfile));
				System.out.println("Loaded " + project.getTargetCount() + " targets");
				runner.report("TARGET_COUNT\t" + project.getTargetCount());
				
				// read settings
				Properties props = new Properties();
				FileInputStream settingsIn = new FileInputStream(settingsfile);
				props.load(settingsIn);
				settingsIn.close();
				
				// The variables collected from the properties expand values both in the settings
				// log below and in the component factories.
				Map<String, String> vars = SettingsUtils.getVariables(props);
				//  reaction file location
				String reactionFileName = props.getProperty("piecemaker.reactionFile");
				
				// Defaults when a key is missing: strands 3, discard end fragments true, at most 3
				// reactions, no stepwise output files, stepwise search on. A malformed number
				// throws and ends the run through the outer catch.
				byte strandOption = Byte.parseByte(props.getProperty("piecemaker.strands","3"));
				boolean discard = Boolean.valueOf(props.getProperty("piecemaker.discardEndFragments", "true"));
				int maxReactionCount = Integer.parseInt(props.getProperty("piecemaker.maxReactions", "3"));
				boolean stepwiseOutput = Boolean.valueOf(props.getProperty("piecemaker.stepwiseOutput", "false"));
				boolean stepwise = Boolean.valueOf(props.getProperty("piecemaker.stepwise", "true"));
				
				if (reactionFileName == null) {
					error("Settings file must contain a piecemaker.reactionFile entry");
					System.exit(1);
				}
				File reactionFile = new File(reactionFileName);
				
				// reaction file might be relative to settings file
				if (!reactionFile.getAbsolutePath().equals(reactionFile.getPath())) {
					reactionFile = new File(settingsfile.getAbsoluteFile().getParent() + "/" + reactionFile.getPath());
				}
				
				if (!reactionFile.canRead()) {
					error("Reaction file does not exist or cannot be read: " + reactionFile.getAbsolutePath());
					System.exit(1);
				}
				
				runner.report("[SETTINGS]");
				// Keys are sorted so the console and the report list the piecemaker.* settings in
				// a stable order; other keys are skipped.
				List<String> keys = new ArrayList();
				for(Object key : props.keySet()) {
					keys.add(key.toString());
				}
				Collections.sort(keys);
				for(String key : keys) {
					if (key.startsWith("piecemaker.")) {
						String value = (String) props.get(key);
						String parsed = SettingsUtils.parseValueString(value, vars);
						System.out.println(key + ": " + parsed);
						runner.report(key +": " + parsed);
					}
				}

				// create progress listener
				ProgressListener pl = new ProgressListener() {

					@Override
					public void taskCompleted(ProgressModel source) {}

					@Override
					public void taskAborted(ProgressModel source) {}

					@Override
					public void statusChanged(ProgressModel source, int level, String status) {}

					@Override
					public void progressChanged(ProgressModel source, int newProgress) {
						if (newProgress % 1000 == 0) {
							System.out.println(newProgress + "/" + source.getMaxProgress());
						}
					}
				};

				// get prefilter
				FragmentFilter prefilter = null;
				// Each factory failure exits at once; a null prefilter or fragment filter is
				// passed on as is, while a missing flap finder or selector is fatal below.
				try {
					prefilter = SettingsUtils.getPreFilter(props, vars);
				} catch (Exception e) {
					error("Error configuring the pre filter: " + e.getMessage(), e);
					System.exit(1);
				}
				
				// get flap finder
				EndoPositionCalculator flapFinder = null;
				try {
					flapFinder = SettingsUtils.getEndoPositionCalculator(props, vars);
				} catch (Exception e) {
					error("Error configuring the flap finder: " + e.getMessage(), e);
					System.exit(1);
				}
				if (flapFinder == null) {
					throw new UnsupportedOperationException("No flap finder was specified");
				}
				
				// get fragment filter
				FragmentFilter filter = null;
				try {
					filter = SettingsUtils.getFragmentFilter(props, vars);
				} catch (Exception e) {
					error("Error configuring the fragment filter: " + e.getMessage(), e);
					System.exit(1);
				}
				
				// get fragment combination selector
				CombinationSelector selector = null;
				try {
					selector = SettingsUtils.getCombinationSelector(props, vars);
				} catch (Exception e) {
					error("Error configuring the combination selector: " + e.getMessage(), e);
					System.exit(1);
				}
				if (selector == null) {
					throw new UnsupportedOperationException("No combination selector was specified");
				}
				
				// get success calculator
				SuccessCalculator calculator = null;
				try {
					calculator = SettingsUtils.getSuccessCalculator(props, vars);
				} catch (Exception e) {
					error("Error configuring the success calculator: " + e.getMessage(), e);
					System.exit(1);
				}
				// A selector that also implements SuccessCalculator doubles as the calculator when
				// none is configured.
				if (calculator == null && selector instanceof SuccessCalculator) {
					calculator = (SuccessCalculator) selector;
				}
				if (calculator == null) {
					System.err.println("WARNING: No success calculator specified. This may results in too many evaluations of reaction combinations.");
				}
				project.setSuccessCalculator(calculator);
				
				runner.report("[RUN]");
				
				// read restriction sites
				FileReader in = new FileReader(reactionFile);
				List<RestrictionReaction> reactions;
				// The parser is chosen by file suffix alone: names ending in .xml use the XML
				// reader, all others the text reader.
				if (reactionFile.getName().endsWith(".xml")) {
					reactions = new XMLRestrictionReactionIO().readReactions(in);
				} else {
					reactions = new TextRestrictionReactionIO().readReactions(in);
				}
				in.close();
				project.setReactions(reactions);
				// An empty reaction list is reported but the run continues.
				if (reactions.isEmpty()) {
					error("No reactions found in " + reactionFile.getAbsolutePath());
				}
				System.out.println("Loaded " + project.getReactionCount() + " reactions");
				runner.report("REACTION_COUNT\t" + project.getReactionCount());
				
				// run fragment generator
				System.out.println("Digesting");

				// Digestion fills the project's all-fragment sets; flap finding then works on
				// those sets, and selection copies what the filter accepts into the accepted sets
				// that the combination search uses.
				FragmentGenerator fg = new DefaultFragmentGenerator(discard, new DefaultRestrictionSiteSource());
				ThreadPoolFragmentGeneratorTask cutter = new ThreadPoolFragmentGeneratorTask(
					project.getTargetList(),
					project.getReactions(),
					strandOption, fg, prefilter, project);
				cutter.addListener(pl);
				cutter.run();
				CutResults res = cutter.getResults();
				project.setAllResults(res);

				System.out.println("Done");

				int allFragCount = PieceMakerPlugIn.countFragments(project.getAllFragmentSets());
				runner.report("ALL_FRAGMENTS\t" + allFragCount);

				// run flap finder
				System.out.println("Finding flap cleavage positions");
				
				Task finder = new ThreadPoolFindEndoPositionTask(
					project.getAllFragmentSets(), project, flapFinder
				);
				finder.addListener(pl);
				finder.run();

				System.out.println("Done");

				// run fragment selection
				System.out.println("Selecting fragments");
				
				Task selectionTask = new ThreadPoolFragmentSelectionTask(
					project.getAllFragmentSets(),
					project.getAcceptedFragmentSets(),
					filter, project
				);
				selectionTask.addListener(pl);
				selectionTask.run();

				System.out.println("Done");

				int accFragCount = PieceMakerPlugIn.countFragments(project.getAcceptedFragmentSets());
				runner.report("ACCEPTED_FRAGMENTS\t" + accFragCount);
				
				System.out.println("Selecting optimal combination of at most " + maxReactionCount + " reactions");

				// With stepwise search the loop tries 1, 2, ... up to maxReactionCount reactions,
				// e.g. 1, 2, 3 for the default; otherwise it runs a single pass with
				// maxReactionCount. It stops early once every target succeeds.
				int cuts = 1;
				if (!stepwise) {
					cuts = maxReactionCount;
				}
				for(; cuts <= maxReactionCount; cuts++) {

					// Each pass starts from a cleared combination so reactions picked by an
					// earlier pass do not carry over.
					project.clearCombination();
					
					DefaultReactionCombinationSelectTask selectorTask = new DefaultReactionCombinationSelectTask(
						project.getAcceptedFragmentSets(), cuts, project,
						selector, project.getSuccessCalculator());
					// Stepping across reaction counts is handled by the enclosing loop, so the
					// task's own stepwise mode is switched off.
					selectorTask.setStepWise(false);
					selectorTask.addListener(pl);
					
					selectorTask.run();
					
					int[] best = selectorTask.getBest();
					// A null best leaves the cleared combination as it is, and the count prints as
					// None.
					if (best != null) {
						for(int i = 0; i < best.length; i++) {
							project.addToCombination(best[i]);
							System.out.println("  Selected " + project.getReaction(best[i]).getName());
						}
					}
					System.out.println("Number of selected reactions: " +  (best == null ? "None" : String.valueOf(best.length)));
					
					// report on optimum
					int rCount = project.getCombinationReactionCount();
					runner.report("REACTION_COUNT\t" + rCount);
					for(int i = 0; i < rCount; i++) {
						runner.report("REACTION\t" + project.getCombinationReaction(i).getName());
					}
					
					runner.report("SUCCESSES\t" + project.getSuccesses());
					
					int selFragCount = PieceMakerPlugIn.countFragments(project.getCombinationArray());
					runner.report("COMBINATION_FRAGMENTS\t" + selFragCount);
					
					System.out.println("Outputting resulting fragments");

					// get fragments corresponding to optimum
					FragmentSet[][] sets = project.getCombinationArray();
					List<TargetFragment> fragments = new Vector();

					for(int t = 0; t < sets.length; t++) {
						for(int enzyme = 0; enzyme < sets[t].length; enzyme++) {
							FragmentSet set = sets[t][enzyme];
							Iterator<TargetFragment> i = set.iterator();
							while(i.hasNext()) {
								TargetFragment tf = i.next();
								fragments.add(tf);
							}
						}
					}	
					
					// The output file is overwritten on every pass, so it ends up holding the last
					// pass. Stepwise output also keeps each pass as <output>_<cuts>. Closing the
					// writer leaves standard output open for the messages and passes that follow.
					PrintWriter outputWriter = outputfile == null ?
							new PrintWriter(CloseShieldOutputStream.wrap(System.out)) :
							new PrintWriter(new FileWriter(outputfile));
					PieceMakerIOUtils.putFragmentsWithSequence(
							outputWriter, fragments, project.getTargetList(),
							"Design results " + new Date());
					outputWriter.close();
					
					if (stepwiseOutput && outputfile != null) {
						// Per-pass copy named after the output path plus the reaction count, e.g.
						// results.txt_2 for the pass with two reactions.
						Writer stepwiseoutputwriter = new FileWriter(new File(outputfile.getAbsolutePath() + "_" + cuts));
						PieceMakerIOUtils.putFragmentsWithSequence(
								stepwiseoutputwriter, fragments, project.getTargetList(),
								"Design results " + new Date());
						stepwiseoutputwriter.close();
					}

					System.out.println("Done");
					
					runner.report("TIME\t" + (System.currentTimeMillis() - startTime.getTime()));
					
					System.out.println("Generating report data");
					int succCount = 0;
					int allsize = 0;
					int allcovered = 0;
					SuccessCalculator sc = project.getSuccessCalculator();
					// Row i of the combination array is paired with target i; the sets of all
					// chosen reactions are pooled to count fragments and covered bases.
					for(int i = 0; i < project.getTargetCount(); i++) {
						SelectorTarget t = project.getTarget(i);
						FragmentSet[] setArray = project.getCombinationArray()[i];
						FragmentSet fs = PieceMakerDataFactory.createPooledMutableFragmentSet(setArray, t);
						boolean success = false;
						// Without a calculator no target counts as a success and its status is
						// UNDEFINED, so succCount stays 0.
						if (sc != null && sc.isSuccess(t, setArray)) {
							success = true;
							succCount++;
						}
						int targetSize = PropertyUtils.getTargetRegion(t).length();
						// Covered bases are counted by the combination selector, as in the search,
						// whatever success calculator there is.
						int covered = selector.getCoveredBaseCount(t, fs.getAllFragments());
						allsize += targetSize; allcovered += covered;

						StringBuffer targetline = new StringBuffer();
						targetline.append("TARGET\t" + t.getID() + "\t");
						targetline.append(sc == null? "UNDEFINED" : (success? "SUCCESS" : "FAILURE"));
						targetline.append("\t" + targetSize);
						targetline.append("\t" + fs.size());
						targetline.append("\t" + covered);
						runner.report(targetline.toString());
					}
					
					// Summary line: successes over target count, then total target size,
					// combination fragment count and total covered bases.
					StringBuffer targetline = new StringBuffer();
					targetline.append("ALL\t");
					targetline.append(succCount + "/" + project.getTargetCount() + "\t");
					targetline.append("\t" + allsize);
					targetline.append("\t" + selFragCount);
					targetline.append("\t" + allcovered);
					runner.report(targetline.toString());
					
					// Two fixed decimals, so 3 of 4 targets prints as 75.00%, with symbol
					// placement following the default locale.
					NumberFormat nf = NumberFormat.getPercentInstance();
					nf.setMaximumFractionDigits(2);
					nf.setMinimumFractionDigits(2);
					
					System.out.println("Generated " + selFragCount + " fragments");
					System.out.println("Covering " + succCount + " of " + project.getTargetCount() + " targets completely (" + nf.format(((double)succCount) / project.getTargetCount()) + ")");
					System.out.println("Covering " + allcovered + " of " + allsize + " bases (" + nf.format(((double)allcovered) / allsize) + ")");
					// The stop test uses the project's own success count, not succCount computed
					// above.
					if (project.getSuccesses() == project.getTargetCount()) {
						// stop iterating if we have 100%
						break;
					}
				}
							
				if (runner.reportWriter != null) {
					runner.reportWriter.flush();
				}
			}
			
			// Also reached when parsing failed or help was shown, in which case the writer was
			// never opened and stays null.
			if (runner.reportWriter != null) {
				runner.reportWriter.close();
			}

		} catch (Exception ex) {
			error(ex.getMessage(), ex);
			System.exit(1);
		}
	}

	/**
	 * Drops the line when no report file was given; the autoflush writer from main writes each
	 * line out at once.
	 */
	protected void report(String line) {
		if (reportWriter != null){
			reportWriter.println(line);
		}
	}

}
