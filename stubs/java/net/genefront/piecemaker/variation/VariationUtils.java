// Stand-in for the missing net.genefront.piecemaker package (no registry serves it): only what Disperse calls.
package net.genefront.piecemaker.variation;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.genefront.piecemaker.model.SelectorTarget;

import org.apache.commons.collections.Predicate;

/** Variation files: ID, parentID, up, down, alleles (A/G, - for none), tab-separated; # starts a comment. */
public class VariationUtils {
	// IUPAC codes indexed by base bits A=1, C=2, G=4, T=8
	private static final String IUPAC = "-ACMGRSVTWYHKDBN";

	/** Copies the comment lines and the records (split at tabs) that the predicate accepts. */
	public static void filterVariationRecords(Reader in, Writer out, Predicate predicate) throws IOException {
		BufferedReader br = new BufferedReader(in);
		PrintWriter pw = new PrintWriter(out);
		for (String line; (line = br.readLine()) != null; ) {
			if (line.startsWith("#") || line.trim().length() > 0 && predicate.evaluate(line.split("\t"))) {
				pw.println(line);
			}
		}
		pw.flush();
		br.close();
	}

	public static Collection<Variation> readVariations(Reader in) throws IOException {
		List<Variation> variations = new ArrayList<Variation>();
		BufferedReader br = new BufferedReader(in);
		for (String line; (line = br.readLine()) != null; ) {
			String[] f = line.split("\t");
			if (!line.startsWith("#") && f.length >= 5) {
				variations.add(new Variation(f[1], Integer.parseInt(f[2]), Integer.parseInt(f[3]), f[4].trim().split("/")));
			}
		}
		br.close();
		return variations;
	}

	/** No allele is - and every allele is as long as the bases between up and down. */
	public static boolean isSubstitution(Variation v) {
		int length = v.getReferenceDownstreamPosition() - v.getReferenceUpstreamPosition() - 1;
		for (String allele : v.getAlleles()) {
			if (allele.contains("-") || allele.length() != length) {
				return false;
			}
		}
		return true;
	}

	/** The target's sequence with the IUPAC code of the alleles (N where none fits) at each substituted base. */
	public static String addSubstitutions(SelectorTarget target, Collection<Variation> substitutions) {
		char[] seq = target.seqString().toCharArray();
		int[] bits = new int[seq.length];
		for (Variation v : substitutions) {
			for (String allele : v.getAlleles()) {
				for (int i = 0; i < allele.length(); i++) {
					int pos = v.getReferenceUpstreamPosition() + 1 + i - target.getStart();
					int base = "ACGT".indexOf(Character.toUpperCase(allele.charAt(i)));
					if (pos >= 0 && pos < seq.length) {
						bits[pos] |= base < 0 ? 15 : 1 << base;
					}
				}
			}
		}
		for (int i = 0; i < seq.length; i++) {
			if (bits[i] != 0) {
				seq[i] = IUPAC.charAt(bits[i]);
			}
		}
		return new String(seq);
	}
}
