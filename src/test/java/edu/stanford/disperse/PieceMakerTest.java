/*
 * Tests fragment design, first through the PieceMaker tool run in its own JVM on Tools.targets(),
 * then through the digest, flap, filter and coverage classes called directly on small targets. The
 * report holds one block per reaction count tried, and fragments are written one per row as ID,
 * target, reaction, strand, start, end, flap and sequence. Only bases past a fragment's flap count
 * toward covering its target's region.
 */
package edu.stanford.disperse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import net.genefront.piecemaker.model.FragmentSet;
import net.genefront.piecemaker.model.MutableFragmentSet;
import net.genefront.piecemaker.model.SelectorTarget;
import net.genefront.piecemaker.model.TargetFragment;
import net.genefront.piecemaker.ops.EndoPositionCalculator;
import net.genefront.piecemaker.ops.SuccessCalculator;
import net.genefront.piecemaker.ops.impl.CoverageCombinationSelector;
import net.genefront.piecemaker.ops.impl.DefaultFragmentGenerator;
import net.genefront.piecemaker.ops.impl.DefaultRestrictionSiteSource;
import net.genefront.piecemaker.restriction.RestrictionReaction;
import net.genefront.piecemaker.utils.PropertyUtils;
import net.genefront.piecemaker.utils.SettingsUtils;

import org.apache.commons.collections.Predicate;
import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.moltools.lib.seq.utils.NucleotideSequenceHandler;

public class PieceMakerTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Test
	public void designsFragmentsAndReportsCoverage() throws Exception {
		File targets = Tools.write(dir.getRoot(), "t", Tools.targets());
		// Written beside the settings file, which names it only as reactions.txt; each line gives
		// a name and a site with ^ at the cut, and the line starting with # is passed over.
		Tools.write(dir.getRoot(), "reactions.txt", "# one a line\nMseI T^TAA\nNlaIII CATG^\n");
		File settings = Tools.write(dir.getRoot(), "s", Tools.SETTINGS);
		File frags = new File(dir.getRoot(), "f"), report = new File(dir.getRoot(), "r");
		Tools result = Tools.run(PieceMaker.class, "-t", targets.getPath(), "-s", settings.getPath(), "-o", frags.getPath(), "-r", report.getPath());
		assertEquals(result.output, 0, result.exitCode);
		assertTrue(result.output.contains("Covering 2 of 2 targets completely (100.00%)"));

		// MseI alone covers T1 only; with NlaIII both succeed, so no third pass is tried
		String text = FileUtils.readFileToString(report, Charset.defaultCharset());
		assertTrue(text.contains("REACTION_COUNT\t1\nREACTION\tMseI\nSUCCESSES\t1\n"));
		// Alone, MseI cuts T2 at 50 and 150, so its one inner fragment 51..150 covers only
		// 101..150 of the 101..200 region; NlaIII adds 141..260, which covers the rest.
		assertTrue(text.contains("TARGET\tT2\tFAILURE\t100\t2\t50\n"));
		assertTrue(text.contains("REACTION_COUNT\t2\nREACTION\tMseI\nREACTION\tNlaIII\nSUCCESSES\t2\n"));
		assertTrue(text.contains("TARGET\tT2\tSUCCESS\t100\t4\t100\n"));
		assertFalse(text.contains("REACTION_COUNT\t3"));

		// end fragments dropped, no cut at TTRA; sequences as on the target; flaps skip the R
		List<SelectorTarget> ts = new ArrayList<SelectorTarget>(new PieceMaker().readTargets(targets));
		List<String> ids = new ArrayList<String>();
		for (String row : Tools.rows(frags)) {
			String[] f = row.split("\t");
			ids.add(f[0] + " " + f[6]);
			// Target order follows the file, T1 then T2; positions are 1-based and inclusive,
			// hence substring(start - 1, end), and minus-strand rows hold the reverse complement.
			String seq = ts.get(f[1].equals("T1") ? 0 : 1).seqString().substring(Integer.parseInt(f[4]) - 1, Integer.parseInt(f[5]));
			assertEquals(row, f[3].equals("+") ? seq : NucleotideSequenceHandler.reverseComplement(seq), f[7]);
		}
		Collections.sort(ids);
		// T2's R at 143 is the third base of 141-260 on plus and the eighth of 51-150 read down
		// from 150, so flaps 3 and 8 start the probe just past it.
		assertEquals(Arrays.asList("T1|MseI|+|151-250 0", "T1|MseI|+|51-150 0", "T1|MseI|-|151-250 0", "T1|MseI|-|51-150 0",
				"T2|MseI|+|51-150 0", "T2|MseI|-|51-150 8", "T2|NlaIII|+|141-260 3", "T2|NlaIII|-|141-260 0"), ids);

		// the same reactions as XML give the same fragments
		Tools.write(dir.getRoot(), "r.xml", "<reactions><reaction><enzyme name='MseI' site='T^TAA'/></reaction>"
				+ "<reaction><enzyme name='NlaIII' site='CATG^'/></reaction></reactions>");
		File xmlSettings = Tools.write(dir.getRoot(), "x", Tools.SETTINGS.replace("reactions.txt", "r.xml"));
		File xmlFrags = new File(dir.getRoot(), "xf");
		assertEquals(0, Tools.run(PieceMaker.class, "-t", targets.getPath(), "-s", xmlSettings.getPath(), "-o", xmlFrags.getPath()).exitCode);
		assertEquals(Tools.rows(frags), Tools.rows(xmlFrags));

		// without -o every pass goes to standard output, and the messages after it still show
		Tools console = Tools.run(PieceMaker.class, "-t", targets.getPath(), "-s", settings.getPath());
		assertTrue(console.output, console.output.contains("T2|NlaIII|+|141-260") && console.output.contains("Covering 2 of 2 targets completely"));
	}

	/** A success calculator of another type, as the settings may name one: a target with a fragment succeeds. */
	public static class AnyFragment implements SuccessCalculator {
		/**
		 * Succeeds as soon as any fragment set for the target is non-empty, whatever it covers.
		 */
		public boolean isSuccess(SelectorTarget target, FragmentSet[] sets) {
			for (FragmentSet set : sets) {
				if (set.size() > 0) {
					return true;
				}
			}
			return false;
		}
	}

	@Test
	public void anotherSuccessCalculatorIsReportedWithTheSelectorsCoverage() throws Exception {
		File targets = Tools.write(dir.getRoot(), "t", Tools.targets());
		Tools.write(dir.getRoot(), "reactions.txt", "MseI T^TAA\nNlaIII CATG^\n");
		File settings = Tools.write(dir.getRoot(), "s", Tools.SETTINGS + "piecemaker.successCalculator=" + AnyFragment.class.getName() + "\n");
		File report = new File(dir.getRoot(), "r");
		Tools result = Tools.run(PieceMaker.class, "-t", targets.getPath(), "-s", settings.getPath(), "-o", new File(dir.getRoot(), "f").getPath(), "-r", report.getPath());
		assertEquals(result.output, 0, result.exitCode);
		String text = FileUtils.readFileToString(report, Charset.defaultCharset());
		// With this calculator T2 already succeeds in the MseI pass although its fragment covers
		// half the region, and the report keeps the same figures that the default run gives as
		// FAILURE.
		assertTrue(text, text.contains("SUCCESSES\t2\n") && text.contains("TARGET\tT2\tSUCCESS\t100\t2\t50\n"));
	}

	@Test
	public void settingsWithoutReactionFileAreAnError() throws Exception {
		File targets = Tools.write(dir.getRoot(), "t", Tools.targets());
		File settings = Tools.write(dir.getRoot(), "s", "piecemaker.strands=3\n");
		Tools result = Tools.run(PieceMaker.class, "-t", targets.getPath(), "-s", settings.getPath());
		assertEquals(1, result.exitCode);
		assertTrue(result.output.contains("Settings file must contain a piecemaker.reactionFile entry"));
	}

	private SelectorTarget target(String seq, int regionStart, int regionEnd) throws Exception {
		// Builds one target spanning chr1 1..length with the given region; the file name comes
		// from the sequence hash, so targets with different sequences in one test normally get
		// separate files.
		String row = "T\tchr1\t1\t" + seq.length() + "\t" + regionStart + "\t" + regionEnd + "\t" + seq + "\n";
		return new PieceMaker().readTargets(Tools.write(dir.getRoot(), "t" + seq.hashCode(), row)).iterator().next();
	}

	private List<String> digest(SelectorTarget t, boolean discard, int strands) {
		RestrictionReaction r = new RestrictionReaction(Collections.singletonMap("MseI", "T^TAA"));
		List<String> ids = new ArrayList<String>();
		// strands is 1 for plus only, 2 for minus only and 3 for both, as the digest test shows.
		for (TargetFragment f : new DefaultFragmentGenerator(discard, new DefaultRestrictionSiteSource()).generateFragments(t, r, (byte) strands, null)) {
			ids.add(f.getID());
		}
		return ids;
	}

	@Test
	public void digestCutsAtSitesAndDropsEndFragments() throws Exception {
		SelectorTarget t = target("GGTTAAGGGTTAAGGGTTRAGGTTAAGG", 1, 28);
		// TTAA starts at 3, 10 and 23, and T^TAA cuts just after each start, giving 1-3, 4-10,
		// 11-23 and 24-28; TTRA at 17 is not cut.
		assertEquals(Arrays.asList("T|MseI|+|1-3", "T|MseI|+|4-10", "T|MseI|+|11-23", "T|MseI|+|24-28"), digest(t, false, 1));
		// With discard the end pieces 1-3 and 24-28 go, and strands 2 keeps the minus strand only;
		// strands 3 gives both strands of the two inner pieces.
		assertEquals(Arrays.asList("T|MseI|-|4-10", "T|MseI|-|11-23"), digest(t, true, 2));
		assertEquals(4, digest(t, true, 3).size());
		// a site that is not its own reverse complement is read on both strands
		RestrictionReaction r = new RestrictionReaction(Collections.singletonMap("X", "GA^TG"));
		assertEquals("[3, 9]", new DefaultRestrictionSiteSource().getCutPositions("GGATGAACATCC", r).toString());
	}

	@Test
	public void flapSkipsCodesAndFilterBoundsIt() throws Exception {
		Properties p = new Properties();
		p.setProperty("L", "3");
		// ${L} is resolved from the property L through getVariables, so the probe is 3 bases long.
		p.setProperty("piecemaker.flap.probeLength", "${L}");
		p.setProperty("piecemaker.filter.maxFlap", "3");
		EndoPositionCalculator flap = SettingsUtils.getEndoPositionCalculator(p, SettingsUtils.getVariables(p));
		SelectorTarget t = target("ACGTACRTGCANNAC", 1, 15);
		TargetFragment plus = new TargetFragment(t, "R", (byte) 1, 1, 15);
		TargetFragment late = new TargetFragment(t, "R", (byte) 1, 5, 15);
		TargetFragment minus = new TargetFragment(t, "R", (byte) -1, 5, 15);
		TargetFragment none = new TargetFragment(t, "R", (byte) 1, 11, 15);
		// The flap is the offset from the fragment's 5' end to the first 3-base window without a
		// code: late (5..15) skips A, C and R to start at 8; minus reads down from 15 past the Ns
		// at 13 and 12 to 11, offset 4; none (11..15) has an N in every window, so -1.
		assertEquals(0, flap.getEndoPosition(plus));
		assertEquals(3, flap.getEndoPosition(late));
		assertEquals(4, flap.getEndoPosition(minus));
		assertEquals(-1, flap.getEndoPosition(none));
		Predicate filter = SettingsUtils.getFragmentFilter(p, SettingsUtils.getVariables(p)).getFragmentPredicate(t);
		for (TargetFragment f : Arrays.asList(plus, late, minus, none)) {
			f.getPropertySet().put(PropertyUtils.ENDO_POSITION, flap.getEndoPosition(f));
		}
		// maxFlap 3 keeps flaps 0 and 3, and rejects 4 and the -1 of a fragment with no probe
		// site.
		assertEquals(Arrays.asList(true, true, false, false), Arrays.asList(filter.evaluate(plus), filter.evaluate(late), filter.evaluate(minus), filter.evaluate(none)));
		// No prefilter keys are set, so there is no prefilter.
		assertEquals(null, SettingsUtils.getPreFilter(p, SettingsUtils.getVariables(p)));
	}

	@Test
	public void successNeedsTheWholeRegionCoveredWithoutFlaps() throws Exception {
		SelectorTarget t = target("ACGTACGTACGTACGTACGT", 5, 16);
		TargetFragment left = new TargetFragment(t, "R", (byte) -1, 1, 10);
		TargetFragment right = new TargetFragment(t, "R", (byte) 1, 10, 20);
		left.getPropertySet().put(PropertyUtils.ENDO_POSITION, 0);
		right.getPropertySet().put(PropertyUtils.ENDO_POSITION, 2);
		CoverageCombinationSelector selector = new CoverageCombinationSelector();
		Collection<TargetFragment> both = Arrays.asList(left, right);
		// Only bases past the flap count: left (minus, flap 0) gives 5..10 and right (plus, flap
		// 2) gives 12..16, so 6 + 5 = 11, with base 11 missing.
		assertEquals(11, selector.getCoveredBaseCount(t, both));
		assertFalse(selector.isSuccess(t, new MutableFragmentSet[] {new MutableFragmentSet(both)}));
		right.getPropertySet().put(PropertyUtils.ENDO_POSITION, 1);
		// Flap 1 brings base 11 in, and coverage is pooled across the two sets.
		assertTrue(selector.isSuccess(t, new MutableFragmentSet[] {new MutableFragmentSet(Arrays.asList(left)), new MutableFragmentSet(Arrays.asList(right))}));
	}
}
