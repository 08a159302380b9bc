/*
 * Checks that substitutions from a variation file are written into target sequences as IUPAC
 * codes, both through the AddSubstitutions tool run in its own JVM and through VariationUtils
 * called directly. Each variation row gives the positions flanking the changed bases. In these
 * cases a variation counts as a substitution when its alleles have equal length and no gap, and
 * not when it is an insertion, a deletion or has alleles of unequal length.
 */
package edu.stanford.disperse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.StringReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import net.genefront.piecemaker.model.SelectorTarget;
import net.genefront.piecemaker.variation.Variation;
import net.genefront.piecemaker.variation.VariationUtils;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AddSubstitutionsTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Test
	public void writesTargetsWithTheSubstitutionsInside() throws Exception {
		File targets = Tools.write(dir.getRoot(), "t", "#first\n#second\n"
				+ "T\tchr1\t101\t110\t3\t8\tACGTACGTAC\n"
				+ "U\tchr2\t101\t110\t3\t8\tACGTACGTAC\n");
		File variations = Tools.write(dir.getRoot(), "v", "#ID\tparentID\tup\tdown\talleles\n"
				+ "snp\tchr1\t101\t103\tC/T\n" // base 102
				+ "mnp\tchr1\t104\t107\tAC/GT\n" // bases 105..106
				+ "ins\tchr1\t107\t108\t-/AT\n"
				+ "edge\tchr1\t109\t112\tAC/GT\n"); // runs past the end of T
		File out = new File(dir.getRoot(), "o");
		Tools result = Tools.run(AddSubstitutions.class, "-t", targets.getPath(), "-v", variations.getPath(), "-o", out.getPath());
		assertEquals(result.output, 0, result.exitCode);
		// Three of the four rows count: the insertion is left out, while the edge row is counted
		// but changes nothing in T.
		assertTrue(result.output.contains("Using 3 substitutions"));
		List<String> lines = FileUtils.readLines(out, Charset.defaultCharset());
		assertEquals("#first", lines.get(0));
		assertEquals("#second", lines.get(1));
		// Base 102 is C under C/T, so Y; bases 105 and 106 are A and C under AC/GT, so R (A/G) and
		// Y (C/T); the edge row's bases 110 and 111 fall past T's end, and base 110 stays C.
		assertEquals("T\tchr1\t101\t110\t3\t8\tAYGTRYGTAC", lines.get(2));
		// U on chr2 has no variation and passes through unchanged.
		assertEquals("U\tchr2\t101\t110\t3\t8\tACGTACGTAC", lines.get(3));
	}

	@Test
	public void unreadableVariationFileIsAnError() throws Exception {
		File targets = Tools.write(dir.getRoot(), "t", "T\tchr1\t101\t110\t3\t8\tACGTACGTAC\n");
		Tools result = Tools.run(AddSubstitutions.class, "-t", targets.getPath(), "-v", "missing");
		assertEquals(1, result.exitCode);
		assertTrue(result.output.contains("Variation file does not exist: "));
	}

	@Test
	public void substitutionsAndTheirCodes() throws Exception {
		List<Variation> vars = new ArrayList<Variation>(VariationUtils.readVariations(new StringReader(
				"a\tc\t10\t12\tA/C/G\nb\tc\t11\t13\tT/N\nc\tc\t12\t14\tA/-\nd\tc\t12\t14\tA/GT\ne\tc\t12\t13\t-/A\n")));
		assertTrue(VariationUtils.isSubstitution(vars.get(0)));
		assertFalse(VariationUtils.isSubstitution(vars.get(2)));
		assertFalse(VariationUtils.isSubstitution(vars.get(3)));
		assertFalse(VariationUtils.isSubstitution(vars.get(4)));
		SelectorTarget target = new FilterVariations().readTargets(Tools.write(dir.getRoot(), "t", "T\tc\t9\t14\t1\t6\tAAAAAA\n")).iterator().next();
		// Target T starts at 9, so a (10..12) hits base 11, the third letter, where A/C/G gives V,
		// and b (11..13) hits base 12, where T/N gives N.
		assertEquals("AAVNAA", VariationUtils.addSubstitutions(target, vars.subList(0, 2)));
	}
}
