// Stand-in for the missing net.genefront.piecemaker package (no registry serves it): only what Disperse calls.
package net.genefront.piecemaker.ops.impl;

import java.util.Collection;

import net.genefront.piecemaker.model.SelectorTarget;
import net.genefront.piecemaker.model.TargetFragment;
import net.genefront.piecemaker.ops.CoverageCalculator;
import net.genefront.piecemaker.utils.CoverageUtils;

import org.moltools.lib.seq.Region;

/** Counts, at each base of the target, the target's fragments whose covered part holds it. */
public class DefaultCoverageCalculator implements CoverageCalculator {

	public int[] getCoverage(SelectorTarget target, Collection<TargetFragment> fragments) {
		int[] depth = new int[target.length()];
		for (TargetFragment f : fragments) {
			if (f.getParentID().equals(target.getID())) {
				Region r = CoverageUtils.getCoveredRegion(f);
				for (int p = Math.max(1, r.getStart()); p <= Math.min(depth.length, r.getEnd()); p++) {
					depth[p - 1]++;
				}
			}
		}
		return depth;
	}
}
