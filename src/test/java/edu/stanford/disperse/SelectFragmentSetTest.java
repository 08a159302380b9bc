/*
 * Tests selection of fragment subsets: the SelectFragmentSet tool run in its own JVM on fragments
 * PieceMaker designed or on rows written by hand, then the greedy selector, coverage maps and
 * region helpers on one small target T at chr1 1001..1020 with region 5..16. In these rows the
 * flap trims the start of a plus fragment and the end of a minus one, and only the remaining bases
 * count as covered.
 */
package edu.stanford.disperse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.StringReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.genefront.piecemaker.io.PieceMakerIOUtils;
import net.genefront.piecemaker.model.PieceMakerProject;
import net.genefront.piecemaker.model.SelectorTarget;
import net.genefront.piecemaker.model.TargetFragment;
import net.genefront.piecemaker.ops.impl.DefaultCoverageCalculator;
import net.genefront.piecemaker.ops.impl.GreedyFragmentSubSetSelector;
import net.genefront.piecemaker.utils.CoverageUtils;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.moltools.lib.seq.Region;
import org.moltools.lib.seq.impl.SimpleRegion;
import org.moltools.lib.seq.utils.NucleotideSequenceHandler;
import org.moltools.lib.seq.utils.RegionUtils;

public class SelectFragmentSetTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Test
	public void selectsSubsetsOverIterations() throws Exception {
		File targets = Tools.write(dir.getRoot(), "t", Tools.targets());
		Tools.write(dir.getRoot(), "reactions.txt", "MseI T^TAA\nNlaIII CATG^\n");
		File settings = Tools.write(dir.getRoot(), "s", Tools.SETTINGS);
		File frags = new File(dir.getRoot(), "f"), out = new File(dir.getRoot(), "o");
		assertEquals(0, Tools.run(PieceMaker.class, "-t", targets.getPath(), "-s", settings.getPath(), "-o", frags.getPath()).exitCode);
		Tools result = Tools.run(SelectFragmentSet.class, "-t", targets.getPath(), "-s", settings.getPath(), "-f", frags.getPath(), "-o", out.getPath());
		assertEquals(result.output, 0, result.exitCode);
		// Eight fragments from the PieceMaker run, between them covering both 100-base regions.
		assertTrue(result.output.contains("Loaded 8 fragments covering 200 of 200 bases"));
		assertTrue(result.output.contains("Done. Selected 4 fragments covering 200 of 200 bases in ROI"));
		// the second pass may not take a fragment without flap whose opposite strand was taken
		assertTrue(result.output.contains("Done. Selected 2 fragments covering 200 of 200 bases in ROI"));
		// Depth 2 reaches only 100 bases, which matches a second subset made of T2 fragments
		// alone.
		assertTrue(result.output.contains("Selected fragments cover 200 of 200 bases at depth >= 1\nSelected fragments cover 100 of 200 bases at depth >= 2"));

		// Every subset starts with this header, so the split gives an empty piece before the first
		// one plus one block per iteration.
		String[] blocks = FileUtils.readFileToString(out, Charset.defaultCharset()).split("#Fragment subset selection\n");
		assertEquals(3, blocks.length);
		List<String> first = ids(blocks[1]), second = ids(blocks[2]);
		assertEquals(4, first.size());
		assertTrue(second.contains("T2|NlaIII|+|141-260"));
		for (String id : second) {
			assertTrue(id, !first.contains(id) && id.startsWith("T2"));
		}

		// without -o the subsets go to standard output, and the summaries after them still show
		Tools console = Tools.run(SelectFragmentSet.class, "-t", targets.getPath(), "-s", settings.getPath(), "-f", frags.getPath());
		assertTrue(console.output, console.output.contains("Completed.\nSelected fragments cover 200 of 200 bases at depth >= 1"));
	}

	@Test
	public void theSameFragmentWithASmallerFlapReplacesTheEarlierPick() throws Exception {
		// T2 overlaps T1; both hold chr1 1061..1090 as a fragment, T2's with the smaller flap
		String chr1 = Tools.filler(150).toString();
		// T1 starts at 1001, so its region 61..90 is chr1 1061..1090; T2 starts at 1051, so its
		// 11..40 is the same span, and its sequence continues the same filler.
		File targets = Tools.write(dir.getRoot(), "t", "T1\tchr1\t1001\t1100\t61\t90\t" + chr1.substring(0, 100) + "\n"
				+ "T2\tchr1\t1051\t1150\t11\t40\t" + chr1.substring(50) + "\n");
		File frags = Tools.write(dir.getRoot(), "f", "T1|MseI|+|61-90\tT1\tMseI\t+\t61\t90\t5\t-\n"
				+ "T2|MseI|+|11-40\tT2\tMseI\t+\t11\t40\t2\t-\n");
		File settings = Tools.write(dir.getRoot(), "s", Tools.SETTINGS), out = new File(dir.getRoot(), "o");
		Tools result = Tools.run(SelectFragmentSet.class, "-t", targets.getPath(), "-s", settings.getPath(), "-f", frags.getPath(), "-o", out.getPath());
		assertEquals(result.output, 0, result.exitCode);
		// Only T2's copy, with flap 2, stays; T1's, with flap 5, is dropped.
		assertEquals(Arrays.asList("T2|MseI|+|11-40"), ids(FileUtils.readFileToString(out, Charset.defaultCharset())));
	}

	private static List<String> ids(String block) {
		List<String> ids = new ArrayList<String>();
		for (String row : block.split("\n")) {
			if (!row.startsWith("#")) {
				ids.add(row.split("\t")[0]);
			}
		}
		return ids;
	}

	@Test
	public void withoutFragmentFileGivesParseErrorAndHelp() throws Exception {
		Tools result = Tools.run(SelectFragmentSet.class, "-t", "t", "-s", "s");
		// A command-line parse error prints the help and still exits with 0.
		assertEquals(0, result.exitCode);
		assertTrue(result.output.contains("Error parsing command line"));
		assertTrue(result.output.contains("Missing required option: f"));
		assertTrue(result.output.contains("usage: selectfrags"));
	}

	private List<TargetFragment> fragments(PieceMakerProject project, String rows) throws Exception {
		// Every call writes the same target to file t and replaces the project's targets with it.
		project.setTargets(new SelectFragmentSet().readTargets(Tools.write(dir.getRoot(), "t", "T\tchr1\t1001\t1020\t5\t16\tACGTACGTACGTACGTACGT\n")));
		return new ArrayList<TargetFragment>(PieceMakerIOUtils.getFragments(new StringReader(rows), project));
	}

	@Test
	public void greedyCoverTakesTheLargestGainFirst() throws Exception {
		PieceMakerProject project = new PieceMakerProject();
		List<TargetFragment> f = fragments(project, "a\tT\tR\t+\t1\t9\t0\t-\nb\tT\tR\t+\t8\t14\t0\t-\n"
				+ "c\tT\tR\t-\t4\t20\t2\t-\nd\tT\tR\t+\t15\t20\t0\t-\n");
		// Covered region bases after flaps: a gives 5..9 (5), b gives 8..14 (7), c gives 4..18, so
		// all of 5..16 (12), and d gives 15..16 (2); c is taken first and leaves nothing to gain,
		// so it is picked alone.
		Collection<TargetFragment> subset = new GreedyFragmentSubSetSelector().selectSubSet(project.getTarget(0), f,
				Arrays.<Region>asList(new SimpleRegion(5, 16)));
		assertEquals(Arrays.asList(f.get(2)), subset);
	}

	@Test
	public void coverageAndNonCoverageAtADepth() throws Exception {
		PieceMakerProject project = new PieceMakerProject();
		List<TargetFragment> f = fragments(project, "a\tT\tR\t+\t1\t10\t2\t-\nb\tT\tR\t-\t6\t20\t3\t-\n");
		List<SelectorTarget> targets = project.getTargetList();
		DefaultCoverageCalculator calc = new DefaultCoverageCalculator();
		// a (1..10, flap 2) counts 3..10 and b (minus 6..20, flap 3) counts 6..17; they overlap on
		// 6..10, the five bases that reach depth 2.
		Map<String, List<Region>> covered = CoverageUtils.createCoverageMapInTargetCoords(targets, f, 2, calc);
		assertEquals(Collections.singletonMap("T", Arrays.<Region>asList(new SimpleRegion(6, 10))), covered);
		Map<String, List<Region>> open = CoverageUtils.createNonCoverageMapInTargetCoords(targets, f, 2, calc);
		// The rest of region 5..16 stays below depth 2: base 5 and 11..16.
		assertEquals(Arrays.<Region>asList(new SimpleRegion(5, 5), new SimpleRegion(11, 16)), open.get("T"));
		assertEquals(5, CoverageUtils.getTotalRegionSize(covered));
		// Region 5..16 holds 12 bases.
		assertEquals(12, CoverageUtils.getTotalROISize(targets));
	}

	@Test
	public void regionsMergeAndIntersect() {
		List<Region> regions = new ArrayList<Region>();
		for (Region r : Arrays.asList(new SimpleRegion(10, 20), new SimpleRegion(30, 40), new SimpleRegion(21, 25), new SimpleRegion(1, 3), new SimpleRegion(24, 31))) {
			RegionUtils.addRegionWithMerge(regions, r);
		}
		// 21..25 touches 10..20 and merges into 10..25; 24..31 then bridges that to 30..40, while
		// 1..3 stays apart across the gap 4..9; the result is kept sorted.
		assertEquals(Arrays.<Region>asList(new SimpleRegion(1, 3), new SimpleRegion(10, 40)), regions);
		assertEquals(new SimpleRegion(15, 20), RegionUtils.intersection(new SimpleRegion(10, 20), new SimpleRegion(15, 30)));
		// Adjacent regions that share no base intersect to null.
		assertNull(RegionUtils.intersection(new SimpleRegion(10, 20), new SimpleRegion(21, 30)));
	}

	@Test
	public void parentRegionOnBothStrands() throws Exception {
		PieceMakerProject project = new PieceMakerProject();
		List<TargetFragment> f = fragments(project, "p\tT\tR\t+\t3\t12\t0\t-\nm\tT\tR\t-\t3\t12\t0\t-\n");
		SelectorTarget t = project.getTarget(0);
		// Target coordinates map onto the parent by the target's start at 1001.
		assertEquals(new SimpleRegion(1005, 1008), NucleotideSequenceHandler.getParentRegion(t, new SimpleRegion(5, 8)));
		Region flapless = new SimpleRegion(3, 10);
		// Fragment coordinates count from the strand's 5' end: plus p starts at 3, so 3..10
		// becomes 5..12; minus m starts at 12 reading down, so 3..10 becomes 10 down to 3.
		assertEquals(new SimpleRegion(5, 12), NucleotideSequenceHandler.getParentRegion(f.get(0), flapless));
		assertEquals(new SimpleRegion(3, 10), NucleotideSequenceHandler.getParentRegion(f.get(1), flapless));
		// m's sequence is the reverse complement of target bases 3..12, which are GTACGTACGT.
		assertEquals("ACGTACGTAC", f.get(1).seqString());
	}
}
