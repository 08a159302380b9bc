// Stand-in for the missing net.genefront.piecemaker package (no registry serves it): only what Disperse calls.
package net.genefront.piecemaker.ops.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.genefront.piecemaker.model.SelectorTarget;
import net.genefront.piecemaker.model.TargetFragment;
import net.genefront.piecemaker.ops.FragmentSubSetSelector;
import net.genefront.piecemaker.utils.CoverageUtils;

import org.moltools.lib.seq.Region;

/** Takes, again and again, the fragment that adds most uncovered bases of the regions. */
public class GreedyFragmentSubSetSelector implements FragmentSubSetSelector {

	public Collection<TargetFragment> selectSubSet(SelectorTarget target, Collection<TargetFragment> fragments, List<Region> regions) {
		Set<Integer> uncovered = new HashSet<Integer>();
		for (Region r : regions) {
			for (int p = r.getStart(); p <= r.getEnd(); p++) {
				uncovered.add(p);
			}
		}
		List<TargetFragment> candidates = new ArrayList<TargetFragment>(fragments);
		List<TargetFragment> selected = new ArrayList<TargetFragment>();
		while (true) {
			TargetFragment best = null;
			int bestGain = 0;
			for (TargetFragment f : candidates) {
				Region r = CoverageUtils.getCoveredRegion(f);
				int gain = 0;
				for (int p = r.getStart(); p <= r.getEnd(); p++) {
					gain += uncovered.contains(p) ? 1 : 0;
				}
				if (gain > bestGain) {
					best = f;
					bestGain = gain;
				}
			}
			if (best == null) {
				return selected;
			}
			selected.add(best);
			candidates.remove(best);
			Region r = CoverageUtils.getCoveredRegion(best);
			for (int p = r.getStart(); p <= r.getEnd(); p++) {
				uncovered.remove(p);
			}
		}
	}
}
