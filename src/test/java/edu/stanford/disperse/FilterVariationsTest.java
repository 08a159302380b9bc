/*
 * Runs the FilterVariations tool in its own JVM and checks that it keeps only those master-file
 * variations that touch a target from Tools.targets(), and that a missing target option fails with
 * a usage text and a log entry.
 */
package edu.stanford.disperse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FilterVariationsTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Test
	public void keepsTheRecordsThatOverlapATarget() throws Exception {
		File targets = Tools.write(dir.getRoot(), "t", Tools.targets());
		// The flanking positions are exclusive: first (1000..1002) is base 1001, T1's first;
		// beside is base 1301, just past T1's end at 1300; before is base 1000; the insertion lies
		// between 2299 and 2300, inside T2.
		File master = Tools.write(dir.getRoot(), "m", "#ID\tparentID\tup\tdown\talleles\n"
				+ "first\tchr1\t1000\t1002\tA/G\n" // SNP on the first base of T1
				+ "inside\tchr1\t2149\t2152\tAC/GT\n"
				+ "insertion\tchr1\t2299\t2300\t-/AT\n"
				+ "beside\tchr1\t1300\t1302\tA/G\n" // one base past T1
				+ "before\tchr1\t999\t1001\tA/G\n"
				+ "other\tchr2\t1099\t1101\tA/G\n");
		File out = new File(dir.getRoot(), "v");
		Tools result = Tools.run(FilterVariations.class, "-t", targets.getPath(), "-m", master.getPath(), "-v", out.getPath());
		assertEquals(result.output, 0, result.exitCode);
		assertTrue(result.output.contains("Filtering for 2 regions"));
		List<String> ids = new ArrayList<String>();
		for (String row : Tools.rows(out)) {
			ids.add(row.split("\t")[0]);
		}
		assertEquals(Arrays.asList("first", "inside", "insertion"), ids);
	}

	@Test
	public void missingTargetOptionIsReportedAndLogged() throws Exception {
		Tools result = Tools.run(FilterVariations.class, "-m", "master");
		assertEquals(1, result.exitCode);
		assertTrue(result.output.contains("No target file specified"));
		assertTrue(result.output.contains("usage: filtervars"));
		// The log file is read from the working directory the tool was started in.
		assertTrue(FileUtils.readFileToString(new File("disperse_java.log"), Charset.defaultCharset()).contains("ERROR piecemaker-cli - No target file specified"));
	}
}
