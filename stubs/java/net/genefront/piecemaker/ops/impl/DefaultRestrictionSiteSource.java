// Stand-in for the missing net.genefront.piecemaker package (no registry serves it): only what Disperse calls.
package net.genefront.piecemaker.ops.impl;

import java.util.SortedSet;
import java.util.TreeSet;

import net.genefront.piecemaker.restriction.RestrictionReaction;

import org.moltools.lib.seq.utils.NucleotideSequenceHandler;

/** Finds where a reaction's enzymes cut. Only plain bases match a site, so an IUPAC code blocks it. */
public class DefaultRestrictionSiteSource {

	/** The 0-based positions that the top strand is cut before, sites read on both strands. */
	public SortedSet<Integer> getCutPositions(String seq, RestrictionReaction reaction) {
		SortedSet<Integer> cuts = new TreeSet<Integer>();
		for (String site : reaction.getSites()) {
			int cut = site.indexOf('^');
			String plain = site.replace("^", "");
			String reverse = NucleotideSequenceHandler.reverseComplement(plain);
			for (int i = seq.indexOf(plain); i >= 0; i = seq.indexOf(plain, i + 1)) {
				cuts.add(i + cut);
			}
			for (int i = seq.indexOf(reverse); i >= 0 && !reverse.equals(plain); i = seq.indexOf(reverse, i + 1)) {
				cuts.add(i + plain.length() - cut);
			}
		}
		return cuts;
	}
}
