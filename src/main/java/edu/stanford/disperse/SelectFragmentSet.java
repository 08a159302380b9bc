/*
 * Command-line tool that loads targets, settings and candidate fragments, then picks a covering
 * subset of fragments in one or more rounds. Fragments are grouped by target and reaction name
 * into a result grid on a project. A thread-pool task accepts sets from that grid, and every
 * reaction joins the combination. Each round runs the configured subset selector against the
 * regions that earlier rounds left uncovered. It then drops duplicate picks that share a parent
 * region, writes the picks and prunes the pool for the next round. Coverage figures go to standard
 * output throughout.
 */
package edu.stanford.disperse;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.Reader;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import net.genefront.piecemaker.io.PieceMakerIOUtils;
import net.genefront.piecemaker.model.CutResults;
import net.genefront.piecemaker.model.FragmentSet;
import net.genefront.piecemaker.model.MutableFragmentSet;
import net.genefront.piecemaker.model.PieceMakerProject;
import net.genefront.piecemaker.model.SelectorTarget;
import net.genefront.piecemaker.model.TargetFragment;
import net.genefront.piecemaker.model.impl.PieceMakerDataFactory;
import net.genefront.piecemaker.ops.CombinationSelector;
import net.genefront.piecemaker.ops.CoverageCalculator;
import net.genefront.piecemaker.ops.FragmentFilter;
import net.genefront.piecemaker.ops.FragmentSubSetSelector;
import net.genefront.piecemaker.ops.impl.AbstractCoverageCombinationSelector;
import net.genefront.piecemaker.ops.impl.DefaultCoverageCalculator;
import net.genefront.piecemaker.restriction.RestrictionReaction;
import net.genefront.piecemaker.tasks.DefaultFragmentSubSetSelectTask;
import net.genefront.piecemaker.tasks.ThreadPoolFragmentSelectionTask;
import net.genefront.piecemaker.utils.CoverageUtils;
import net.genefront.piecemaker.utils.PropertyUtils;
import net.genefront.piecemaker.utils.SettingsUtils;
import net.sf.apptools.task.Task;

import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Predicate;
import org.apache.commons.collections.Transformer;
import org.apache.commons.collections.functors.AndPredicate;
import org.apache.commons.collections.functors.EqualPredicate;
import org.apache.commons.collections.functors.TransformedPredicate;
import org.apache.commons.collections.functors.TruePredicate;
import org.apache.commons.io.output.CloseShieldOutputStream;
import org.moltools.design.predicates.ExcludeIDsPredicate;
import org.moltools.design.transformers.PropertyTransformer;
import org.moltools.lib.seq.Region;
import org.moltools.lib.seq.impl.SimpleRegion;
import org.moltools.lib.seq.utils.NucleotideSequenceHandler;
import org.moltools.lib.seq.utils.RegionUtils;
import org.moltools.lib.utils.IDExtractor;

/**
 * Runs under the command name "selectfrags" with target, settings, fragment and output options;
 * all work happens in main.
 */
public class SelectFragmentSet extends RunTarget {

	protected PrintWriter reportWriter;

	/**
	 * Marks only the fragment option as required here; the target and settings options come from
	 * the base class, and main still checks all three itself.
	 */
	protected static Options createOptions() {
		Options options = new Options();
		options.addOption(targetOption);
		options.addOption(settingsOption);
		Option fragmentOption = new Option(FRAGMENT_FILE_OPTION, true, "Fragment file");
		fragmentOption.setRequired(true);
		options.addOption(fragmentOption);
		options.addOption(OUTPUT_FILE_OPTION, true, "Output file");
		options.addOption(helpOption);
		return options;
	}

	public SelectFragmentSet() {
		super("selectfrags", createOptions());
	}

	/**
	 * Each missing option or unreadable input file prints an error and exits with status 1, and so
	 * does any exception thrown later, which the outer catch reports.
	 */
	@SuppressWarnings( { "rawtypes", "unchecked" })
	public static void main(String[] args) {
		NumberFormat nf = NumberFormat.getNumberInstance();
		nf.setMinimumFractionDigits(2);
		nf.setMaximumFractionDigits(2);
		try {
			SelectFragmentSet runner = new SelectFragmentSet();
			if (runner.parseCommandLine(args)) {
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
				if (!runner.commandLine.hasOption(FRAGMENT_FILE_OPTION)) {
					error("No fragment file specified");
					runner.printHelp();
					System.exit(1);
				}
				File outputfile = null;
				if (runner.commandLine.hasOption(OUTPUT_FILE_OPTION)) {
					outputfile = new File(runner.commandLine.getOptionValue(OUTPUT_FILE_OPTION));
				}
				File targetfile = new File(runner.commandLine
						.getOptionValue(TARGET_FILE_OPTION));
				File settingsfile = new File(runner.commandLine
						.getOptionValue(SETTINGS_FILE_OPTION));
				File fragmentfile = new File(runner.commandLine
						.getOptionValue(FRAGMENT_FILE_OPTION));
				if (!targetfile.canRead()) {
					error("Target file does not exist: "
							+ targetfile.getAbsolutePath());
					System.exit(1);
				}
				if (!settingsfile.canRead()) {
					error("Settings file does not exist: "
							+ settingsfile.getAbsolutePath());
					System.exit(1);
				}
				if (!fragmentfile.canRead()) {
					error("Fragment file does not exist: "
							+ fragmentfile.getAbsolutePath());
					System.exit(1);
				}
				// Checks only that the output file's parent directory is writable, not the file
				// itself.
				if (outputfile != null
						&& !outputfile.getAbsoluteFile().getParentFile()
								.canWrite()) {
					error("Output file cannot be written: "
							+ outputfile.getAbsolutePath());
					System.exit(1);
				}

				// Closing the writer leaves standard output open for the summaries that follow.
				PrintWriter outputWriter = outputfile == null ? new PrintWriter(
						CloseShieldOutputStream.wrap(System.out))
						: new PrintWriter(new FileWriter(outputfile));

				PieceMakerProject project = new PieceMakerProject();

				project.setTargets(runner.readTargets(targetfile));
				int targetcount = project.getTargetCount();

				Properties p = new Properties();
				FileInputStream settingsIn = new FileInputStream(settingsfile);
				p.load(settingsIn);
				settingsIn.close();
				Map<String, String> vars = SettingsUtils.getVariables(p);

				// Defaults to one round; a non-numeric value throws NumberFormatException, which
				// ends the run with status 1. A value of 0 skips the selection loop, so no
				// fragment blocks are written.
				int iterations = 1;
				if (p.containsKey("piecemaker.selectionIterations")) {
					iterations = Integer.parseInt(p
							.getProperty("piecemaker.selectionIterations"));
				}

				FragmentSubSetSelector fss = SettingsUtils
						.getFragmentSubSetSelector(p, vars);

				System.out.println("Loading fragments from "
						+ fragmentfile.getName());
				Reader fragreader = new FileReader(fragmentfile);
				Collection<TargetFragment> fragments = PieceMakerIOUtils
						.getFragments(fragreader, project);
				fragreader.close();
				int fragcount = fragments.size();

				// Collects the distinct reaction names; HashSet order is arbitrary, so nameList
				// fixes one order that becomes the reaction index r used for the rest of the run.
				Set<String> names = new HashSet<String>();
				for (Iterator<TargetFragment> fragmentIterator = fragments
						.iterator(); fragmentIterator.hasNext();) {
					TargetFragment fragment = fragmentIterator.next();
					String rname = PropertyUtils.getReactionName(fragment);
					names.add(rname);
				}
				List<String> nameList = new ArrayList<String>(names);

				System.out.println("Sorting fragments");
				// Builds the grid one reaction-by-target cell at a time, scanning the full
				// fragment collection once per cell. For example, 3 targets and 2 reaction names
				// give 6 scans.
				CutResults fragmentSets = new CutResults(names.size(), project
						.getTargetCount());
				for (int t = 0; t < fragmentSets.getTargetCount(); t++) {

					SelectorTarget target = project.getTarget(t);

					for (int r = 0; r < nameList.size(); r++) {

						String reactionname = nameList.get(r);

						// A fragment lands in a cell only if its piecemaker.targetID property
						// equals this target's ID and its piecemaker.reactionName equals this
						// reaction name.
						Predicate targetpred = new TransformedPredicate(
								new PropertyTransformer("piecemaker.targetID"),
								new EqualPredicate(target.getID()));
						Predicate reactionpred = new TransformedPredicate(
								new PropertyTransformer(
										"piecemaker.reactionName"),
								new EqualPredicate(reactionname));
						Predicate predicate = AndPredicate.getInstance(
								targetpred, reactionpred);

						Collection pairfrags = CollectionUtils.select(
								fragments, predicate);

						// The reaction name is split on "/" to give the list of enzymes passed
						// along with the set.
						MutableFragmentSet set = PieceMakerDataFactory
								.createFragmentSetWithProperties(target.getID(),
										reactionname, reactionname.split("/"),
										pairfrags);
						fragmentSets.setSet(r, t, set);

					}

				}
				// Gives the project one reaction entry per name, in nameList order, so reaction
				// index r matches row r of the grid.
				project.setReactions(new ArrayList<RestrictionReaction>(
						CollectionUtils.collect(nameList, new Transformer() {
							public Object transform(Object input) {
								return null;
							}
						})));
				project.setAllResults(fragmentSets);

				// Accepts every fragment for every target, so the thread-pool task filters nothing
				// out.
				FragmentFilter filter = new FragmentFilter() {
					public Predicate getFragmentPredicate(SelectorTarget st) {
						return TruePredicate.getInstance();
					}
				};

				Task selector = new ThreadPoolFragmentSelectionTask(project
						.getAllFragmentSets(), project.getAcceptedFragmentSets(),
						filter, project);
				selector.run();

				List<RestrictionReaction> combinationReactions = new ArrayList<RestrictionReaction>();
				// Adds every reaction to the combination, so the subset selector can draw from all
				// of them.
				for (int r = 0; r < project.getReactionCount(); r++) {
					project.addToCombination(r);
					combinationReactions.add(project.getReaction(r));
				}
				int reactioncount = project.getCombinationReactionCount();

				int coverageLevel = iterations;

				CombinationSelector combselector = SettingsUtils
						.getCombinationSelector(p, vars);
				// Throws ClassCastException, and so exits with status 1, if the configured
				// combination selector is not an AbstractCoverageCombinationSelector. Its
				// calculator judges what still needs coverage, while the default calculator does
				// the reporting.
				CoverageCalculator projectCoverageCalculator = ((AbstractCoverageCombinationSelector) combselector)
						.getCoverageCalculator();
				CoverageCalculator defaultCoverageCalculator = new DefaultCoverageCalculator();

				// copySets holds a copy of each set taken before a round's selection runs; after
				// the round, the copies are filtered and used to refill currentSets. currentSets
				// is the project's own [target][reaction] array, so clearing and refilling its
				// sets changes what the next round selects from.
				MutableFragmentSet[][] copySets = new MutableFragmentSet[targetcount][project
						.getCombinationReactionCount()];
				MutableFragmentSet[][] currentSets = project
						.getCombinationArray();
				// Indexed by target, this holds every fragment met so far in any round, whether or
				// not it was kept; the duplicate check below searches it.
				Collection<TargetFragment>[] allFragments = new Collection[targetcount];
				for (int index = 0; index < allFragments.length; index++) {
					allFragments[index] = new HashSet<TargetFragment>();
				}

				int roisize = CoverageUtils.getTotalROISize(project
						.getTargetList());
				// totCoverage is the number of bases the whole loaded fragment collection covers
				// at depth 1. It is the baseline that each round's coverage is checked against.
				Map<String, List<Region>> coveredRegionMap = CoverageUtils
						.createCoverageMapInTargetCoords(project
								.getTargetList(), fragments, 1, // Minimum
																// coverage depth
																// 1
								defaultCoverageCalculator);
				int totCoverage = CoverageUtils
						.getTotalRegionSize(coveredRegionMap);
				System.out.println("Loaded " + fragcount + " fragments covering "
						+ totCoverage + " of " + roisize + " bases");

				List<TargetFragment> allselectedfragments = new ArrayList<TargetFragment>();

				// Each round selects fragments, checks them for duplicates, reports coverage,
				// appends one block to the output and prunes the pool.
				for (int iteration = 0; iteration < iterations; iteration++) {

					List<FragmentSet[]> combinationResults = new ArrayList<FragmentSet[]>();

					// Takes the snapshot and transposes the [target][reaction] sets into a list
					// indexed by reaction that holds arrays indexed by target. The list entry for
					// reaction j is created while targetIdx is 0, so every target row must have
					// the same reaction count.
					for (int targetIdx = 0; targetIdx < copySets.length; targetIdx++) {
						for (int j = 0; j < copySets[targetIdx].length; j++) {
							if (targetIdx == 0) {
								combinationResults
										.add(new MutableFragmentSet[targetcount]);
							}
							copySets[targetIdx][j] = PieceMakerDataFactory
									.copyFragmentSet(currentSets[targetIdx][j]);
							combinationResults.get(j)[targetIdx] = currentSets[targetIdx][j];
						}
					}

					// Limits selection to the regions that the picks from earlier rounds do not
					// cover at depth coverageLevel, as judged by the selector's calculator.
					Map<String, List<Region>> targetRegionMap = CoverageUtils
							.createNonCoverageMapInTargetCoords(project
									.getTargetList(), allselectedfragments,
									coverageLevel, projectCoverageCalculator);

					System.out.println("Selecting fragment subset for "
							+ targetcount + " targets and " + reactioncount
							+ " reactions");

					project.setCombination(combinationReactions,
							combinationResults);

					DefaultFragmentSubSetSelectTask task = new DefaultFragmentSubSetSelectTask(
							project, targetRegionMap, fss);

					task.run();

					// After the task runs, the combination array holds this round's chosen sets,
					// indexed [target][reaction].
					FragmentSet[][] sets = project.getCombinationArray();

					List selectedfragments = new ArrayList();

					for (int t = 0; t < sets.length; t++) {

						SelectorTarget target = project.getTarget(t);

						for (int enzyme = 0; enzyme < sets[t].length; enzyme++) {

							FragmentSet set = sets[t][enzyme];
							for (Iterator setIterator = set.iterator(); setIterator
									.hasNext();) {
								TargetFragment tf = (TargetFragment) setIterator
										.next();

								// Looks in every target's seen set for a fragment on the same
								// parent, strand, enzyme and parent region. If the flap positions
								// are equal, the new fragment is dropped. If the new flap is
								// smaller, the new fragment replaces the old one, which is also
								// removed from this and earlier iterations' picks. If the new flap
								// is larger, the new fragment is dropped.
								boolean add = true;
								// Stops at the first target whose seen set makes the fragment
								// unwanted; a replacement keeps the search going through the
								// remaining targets.
								for (int ot = 0; ot < allFragments.length; ot++) {
									Collection<TargetFragment> frags = allFragments[ot];
									final SelectorTarget othertarget = project
											.getTarget(ot);

									// Matches a fragment on the same parent with the
									// same strand, enzyme and parent region
									Predicate predicate = new Predicate() {
										public boolean evaluate(Object object) {
											TargetFragment other = (TargetFragment) object;
											if (!othertarget.getParentID()
													.equals(target.getParentID()))
												return false;
											if (other.getPolarity() != tf
													.getPolarity())
												return false;

											// The enzyme is the second "|"-separated field of each
											// fragment ID; an ID with no "|" throws
											// ArrayIndexOutOfBoundsException here.
											String enz1 = tf.getID().split(
													"\\|")[1];
											String enz2 = other.getID().split(
													"\\|")[1];
											if (!enz1.equals(enz2))
												return false;

											// Compares positions on the shared parent sequence, so
											// the same stretch reached through two different
											// targets still counts as a match.
											Region tfregionOnParent = PropertyUtils
													.getRegionInParent(target,
															tf);
											Region otherregionOnParent = PropertyUtils
													.getRegionInParent(
															othertarget, other);
											if (tfregionOnParent.getStart() != otherregionOnParent
													.getStart())
												return false;
											if (tfregionOnParent.getEnd() != otherregionOnParent
													.getEnd())
												return false;
											return true;
										}
									};

									TargetFragment other = (TargetFragment) CollectionUtils
											.find(frags, predicate);
									if (other != null) {
										int otherflap = PropertyUtils
												.getEndoPosition(other);
										int tfflap = PropertyUtils
												.getEndoPosition(tf);
										// Smaller flap wins. For example, a seen fragment with
										// flap 8 is replaced by a new one with flap 5, and it is
										// removed from the seen set, from every earlier pick and
										// from this round's picks.
										if (otherflap == tfflap) {
											add = false;
										} else if (tfflap < otherflap) {
											add = true;
											frags.remove(other);
											allselectedfragments.remove(other);
											selectedfragments.remove(other);
										} else {
											add = false;
										}
									}

									if (!add)
										break;
								}
								if (add)
									selectedfragments.add(tf);
								// The fragment is recorded as seen for its own target even when it
								// was dropped, so later fragments are still compared against it.
								allFragments[t].add(tf);
							}
						}
					}

					// Coverage is measured over the picks from all rounds so far, while the count
					// printed is this round's picks only.
					allselectedfragments.addAll(selectedfragments);
					Map<String, List<Region>> coveredMap = CoverageUtils
							.createCoverageMapInTargetCoords(project
									.getTargetList(), allselectedfragments, 1,
									defaultCoverageCalculator);
					int coveredBasesInROI = CoverageUtils
							.getTotalRegionSize(coveredMap);
					System.out.println("Done. Selected "
							+ selectedfragments.size()
							+ " fragments covering " + coveredBasesInROI
							+ " of " + roisize + " bases in ROI");

					// Merges each pick's flap-trimmed span into per-parent region lists, so the
					// total counts every covered base once, inside the region of interest or
					// outside it.
					Map<String, List<Region>> regionMap = new HashMap<String, List<Region>>();
					for (Iterator tfIterator = allselectedfragments.iterator(); tfIterator
							.hasNext();) {

						TargetFragment tf = (TargetFragment) tfIterator.next();

						SelectorTarget target = project.getSequenceByID(tf
								.getParentID());

						String pID = target.getParentID();
						List<Region> regionsByParent = regionMap.get(pID);
						if (regionsByParent == null) {
							regionsByParent = new ArrayList<Region>();
							regionMap.put(pID, regionsByParent);
						}
						int flappos = PropertyUtils.getEndoPosition(tf);
						int start = tf.getStart();
						int end = tf.getEnd();
						// Trims the flap from the 5' side of the strand. For example, start 100,
						// end 200 and flap 10 give 110–200 on the plus strand (polarity 1) and
						// 100–190 otherwise.
						Region onTarget = tf.getPolarity() == 1 ? new SimpleRegion(
								start + flappos, end)
								: new SimpleRegion(start, end - flappos);
						Region onParent = NucleotideSequenceHandler
								.getParentRegion(target, onTarget);
						RegionUtils.addRegionWithMerge(regionsByParent,
								onParent);
					}
					int allCovered = CoverageUtils.getTotalRegionSize(regionMap);
					// Share of all covered bases that fall in the region of interest; for example,
					// 450 in-ROI bases out of 500 covered prints "90.00".
					String percentInROI = nf
							.format(100.0 * coveredBasesInROI
									/ allCovered);
					System.out.println("Selected fragments cover a total of "
							+ allCovered + " bases (" + percentInROI
							+ " % in ROI)");

					// Fires when the picks so far cover fewer bases than the full collection did.
					// For each target whose regions differ, it prints the target region and then
					// the loaded fragments and the picks whose flap-trimmed span overlaps it.
					if (coveredBasesInROI < totCoverage) {
						System.out
								.println("Error in fragment selection. Coverage less than optimal: "
										+ coveredBasesInROI
										+ "<"
										+ totCoverage);

						for (String key : coveredRegionMap.keySet()) {
							List<Region> allRegs = coveredRegionMap.get(key);
							List<Region> selRegs = coveredMap.get(key);
							if (!RegionUtils.equal(allRegs, selRegs)) {
								System.out.println(key + "\t" + allRegs + "\t"
										+ selRegs);
								SelectorTarget target = project
										.getTargetByID(key);
								String parentID = target.getParentID();
								Region targetregiononparent = NucleotideSequenceHandler
										.getParentRegion(target,
												PropertyUtils
														.getTargetRegion(target));
								System.out.println("Target region: "
										+ parentID + ": "
										+ targetregiononparent);
								System.out.println("All fragments:");
								for (Iterator frags = fragments.iterator(); frags
										.hasNext();) {
									TargetFragment tf = (TargetFragment) frags
											.next();
									SelectorTarget thistarget = project
											.getTargetByID(tf.getParentID());
									String parentID2 = thistarget
											.getParentID();
									Region tfonparent = NucleotideSequenceHandler
											.getParentRegion(thistarget, tf);
									// In fragment coordinates, the covered part runs from just
									// past the flap to the fragment's end; flap 0 gives 1 to
									// length.
									Region coveredontf = new SimpleRegion(
											Math
													.max(
															1,
															PropertyUtils
																	.getEndoPosition(tf) + 1),
											tf.length());
									Region coveredonthistarget = NucleotideSequenceHandler
											.getParentRegion(tf, coveredontf);
									Region coveredonparent = NucleotideSequenceHandler
											.getParentRegion(thistarget,
													coveredonthistarget);
									if (parentID.equals(parentID2)
											&& RegionUtils.intersection(
													targetregiononparent,
													coveredonparent) != null) {
										System.out.println(tfonparent + "\t"
												+ coveredonparent + ": " + tf);
									}
								}
								System.out.println("Selected fragments:");
								for (Iterator frags = allselectedfragments
										.iterator(); frags.hasNext();) {
									TargetFragment tf = (TargetFragment) frags
											.next();
									SelectorTarget thistarget = project
											.getTargetByID(tf.getParentID());
									String parentID2 = thistarget
											.getParentID();
									Region tfonparent = NucleotideSequenceHandler
											.getParentRegion(thistarget, tf);
									Region coveredontf = new SimpleRegion(
											Math
													.max(
															1,
															PropertyUtils
																	.getEndoPosition(tf) + 1),
											tf.length());
									Region coveredonthistarget = NucleotideSequenceHandler
											.getParentRegion(tf, coveredontf);
									Region coveredonparent = NucleotideSequenceHandler
											.getParentRegion(thistarget,
													coveredonthistarget);
									if (parentID.equals(parentID2)
											&& RegionUtils.intersection(
													targetregiononparent,
													coveredonparent) != null) {
										System.out.println(tfonparent + "\t"
												+ coveredonparent + ": " + tf);
									}
								}
							}
						}
					}

					if (outputfile != null)
						System.out.println("Writing selected fragments to "
								+ outputfile.getAbsolutePath());

					// Each round appends its own header and its own picks to the same writer, so
					// the output holds one block per round.
					outputWriter.println("#Fragment subset selection");
					outputWriter.println("#"
							+ new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z")
									.format(new Date(System
											.currentTimeMillis())));
					outputWriter.println("#Using " + fss.getClass());
					PieceMakerIOUtils.putFragmentsWithSequence(outputWriter,
							selectedfragments, project.getTargetList(), null);

					// The next round's pool is filtered by a predicate built from this round's
					// pick IDs together with the strand check below.
					Collection<String> ids = CollectionUtils.collect(
							selectedfragments, IDExtractor.getInstance());
					Predicate excludeIdPredicate = new ExcludeIDsPredicate(ids);

					// Rejects a fragment without flap if its opposite-strand
					// counterpart was selected without flap too
					Predicate oppositePredicate = new Predicate() {
						// A fragment with a flap above 0 always passes. Otherwise its ID is
						// switched between "|+|" and "|-|", and it fails only if that
						// opposite-strand ID was picked this round with a flap below 1.
						public boolean evaluate(Object object) {
							TargetFragment tf = (TargetFragment) object;
							if (PropertyUtils.getEndoPosition(tf) > 0)
								return true;
							String id = tf.getID();
							if (id.contains("|+|")) {
								id = id.replace("|+|", "|-|");
							} else {
								id = id.replace("|-|", "|+|");
							}
							TargetFragment opposite = (TargetFragment) CollectionUtils
									.find(
											selectedfragments,
											new TransformedPredicate(
													IDExtractor.getInstance(),
													EqualPredicate
															.getInstance(id)));
							if (opposite == null)
								return true;
							else if (PropertyUtils.getEndoPosition(opposite) < 1)
								return false;
							else
								return true;
						}
					};
					Predicate predicate = new AndPredicate(excludeIdPredicate,
							oppositePredicate);

					// Refills each copy with the fragments that pass the filter, then overwrites
					// the project's set with them, so the next round selects from the pruned
					// pre-selection pool.
					for (int t = 0; t < sets.length; t++) {
						for (int enzyme = 0; enzyme < sets[t].length; enzyme++) {
							MutableFragmentSet set = copySets[t][enzyme];
							Collection<TargetFragment> tfs = new HashSet<TargetFragment>(
									set.getAllFragments());
							set.clear();
							set.addAll(CollectionUtils.select(tfs, predicate));

							currentSets[t][enzyme].clear();
							currentSets[t][enzyme].addAll(set.getAllFragments());
						}
					}

				}

				// When no output file was given, closing the writer flushes it but leaves standard
				// output open.
				outputWriter.close();
				System.out.println("Completed.");

				// Reports how many bases all picks cover at each depth from 1 up to the round
				// count; with 3 rounds, that is depths 1, 2 and 3.
				for (int depth = 1; depth <= coverageLevel; depth++) {
					coveredRegionMap = CoverageUtils
							.createCoverageMapInTargetCoords(project
									.getTargetList(), allselectedfragments,
									depth, defaultCoverageCalculator);
					int allFragsCoverage = CoverageUtils
							.getTotalRegionSize(coveredRegionMap);
					System.out.println("Selected fragments cover "
							+ allFragsCoverage + " of " + roisize
							+ " bases at depth >= " + depth);
				}

			}
		} catch (Exception ex) {
			// Any exception, including file, parse, cast and index errors, is reported with its
			// message and ends the run with status 1.
			error(ex.getMessage(), ex);
			System.exit(1);
		}
	}
}
