// Stand-in for the missing net.genefront.piecemaker package (no registry serves it): only what Disperse calls.
package net.genefront.piecemaker.ops.impl;

import java.util.ArrayList;
import java.util.List;

import net.genefront.piecemaker.model.MutableFragmentSet;
import net.genefront.piecemaker.model.SelectorTarget;
import net.genefront.piecemaker.model.TargetFragment;
import net.genefront.piecemaker.ops.FragmentGenerator;
import net.genefront.piecemaker.restriction.RestrictionReaction;

import org.apache.commons.collections.Predicate;

/** Cuts a target at every site of the reaction; fragments lie between neighbouring cuts. */
public class DefaultFragmentGenerator implements FragmentGenerator {
	private final boolean discardEndFragments;
	private final DefaultRestrictionSiteSource siteSource;

	public DefaultFragmentGenerator(boolean discardEndFragments, DefaultRestrictionSiteSource siteSource) {
		this.discardEndFragments = discardEndFragments;
		this.siteSource = siteSource;
	}

	public MutableFragmentSet generateFragments(SelectorTarget target, RestrictionReaction reaction, byte strands, Predicate filter) {
		String seq = target.seqString();
		List<Integer> bounds = new ArrayList<Integer>();
		bounds.add(0);
		for (int cut : siteSource.getCutPositions(seq, reaction)) {
			if (cut > 0 && cut < seq.length()) {
				bounds.add(cut);
			}
		}
		bounds.add(seq.length());
		MutableFragmentSet set = new MutableFragmentSet();
		for (int i = 0; i + 1 < bounds.size(); i++) {
			// an end fragment touches an end of the target
			if (discardEndFragments && (i == 0 || i + 2 == bounds.size())) {
				continue;
			}
			for (byte polarity = 1; polarity >= -1; polarity -= 2) {
				if ((strands & (polarity > 0 ? 1 : 2)) != 0) {
					TargetFragment f = new TargetFragment(target, reaction.getName(), polarity, bounds.get(i) + 1, bounds.get(i + 1));
					if (filter == null || filter.evaluate(f)) {
						set.add(f);
					}
				}
			}
		}
		return set;
	}
}
