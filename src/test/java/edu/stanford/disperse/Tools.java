package edu.stanford.disperse;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

/**
 * Runs a tool the way the README and the pipeline do, in a JVM of its own (the tools call
 * System.exit), with the test classes on the class path for settings that name one of them, and
 * writes the small files the tests make.
 */
class Tools {
	int exitCode;
	String output;

	static Tools run(Class<?> tool, String... args) throws Exception {
		List<String> command = new ArrayList<String>(Arrays.asList("java", "-cp", "target/classes" + File.pathSeparator + "target/test-classes" + File.pathSeparator + "target/lib/*", tool.getName()));
		command.addAll(Arrays.asList(args));
		Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
		Tools result = new Tools();
		result.output = IOUtils.toString(p.getInputStream(), Charset.defaultCharset());
		result.exitCode = p.waitFor();
		return result;
	}

	static File write(File dir, String name, String text) throws IOException {
		File f = new File(dir, name);
		FileWriter w = new FileWriter(f);
		w.write(text);
		w.close();
		return f;
	}

	static List<String> rows(File f) throws IOException {
		List<String> rows = new ArrayList<String>();
		for (String line : FileUtils.readLines(f, Charset.defaultCharset())) {
			if (!line.startsWith("#")) {
				rows.add(line);
			}
		}
		return rows;
	}

	/** Two targets on chr1 with region 101..200: T1 cut by MseI at 50, 150, 250 (and not at a
	 * site that holds an IUPAC code); T2 by MseI at 50, 150 and NlaIII at 140, 260, with an R at 143. */
	static String targets() {
		StringBuilder t1 = filler(300), t2 = filler(300);
		for (int cut : new int[] {50, 150, 250}) {
			t1.replace(cut - 1, cut + 3, "TTAA");
		}
		t1.replace(199, 203, "TTRA");
		t2.replace(49, 53, "TTAA").replace(149, 153, "TTAA").replace(136, 140, "CATG").replace(256, 260, "CATG").setCharAt(142, 'R');
		return "#ID\tparentID\tstart\tend\tregionStart\tregionEnd\tsequence\n"
				+ "T1\tchr1\t1001\t1300\t101\t200\t" + t1 + "\nT2\tchr1\t2001\t2300\t101\t200\t" + t2 + "\n";
	}

	/** Bases with no T, so no site of MseI (TTAA) or NlaIII (CATG). */
	static StringBuilder filler(int length) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < length; i++) {
			sb.append("ACGGCAGC".charAt(i % 8));
		}
		return sb;
	}

	static final String SETTINGS = "piecemaker.reactionFile=reactions.txt\npiecemaker.maxReactions=3\n"
			+ "piecemaker.prefilter.minLength=40\npiecemaker.flap.probeLength=20\npiecemaker.filter.maxFlap=20\n"
			+ "piecemaker.combinationSelector=net.genefront.piecemaker.ops.impl.CoverageCombinationSelector\n"
			+ "piecemaker.subSetSelector=net.genefront.piecemaker.ops.impl.GreedyFragmentSubSetSelector\n"
			+ "piecemaker.selectionIterations=2\n";
}
