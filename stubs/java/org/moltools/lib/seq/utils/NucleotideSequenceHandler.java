// Stand-in for the missing org.moltools package (no registry serves it): only what Disperse calls.
package org.moltools.lib.seq.utils;

import org.moltools.lib.seq.NucleotideSequence;
import org.moltools.lib.seq.Region;
import org.moltools.lib.seq.impl.SimpleRegion;

public class NucleotideSequenceHandler {

	/** Maps a region in the sequence's own coordinates (1 = its 5' base) onto its parent. */
	public static Region getParentRegion(NucleotideSequence seq, Region r) {
		if (seq.getPolarity() < 0) {
			return new SimpleRegion(seq.getEnd() - r.getEnd() + 1, seq.getEnd() - r.getStart() + 1);
		}
		return new SimpleRegion(seq.getStart() + r.getStart() - 1, seq.getStart() + r.getEnd() - 1);
	}

	public static String reverseComplement(String seq) {
		StringBuilder sb = new StringBuilder();
		for (int i = seq.length() - 1; i >= 0; i--) {
			char c = seq.charAt(i);
			int k = "ACGTRYKMBVDH".indexOf(c);
			sb.append(k < 0 ? c : "TGCAYRMKVBHD".charAt(k));
		}
		return sb.toString();
	}
}
