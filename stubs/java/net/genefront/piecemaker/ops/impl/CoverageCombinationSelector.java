// Stand-in for the missing net.genefront.piecemaker package (no registry serves it): only what Disperse calls.
package net.genefront.piecemaker.ops.impl;

import java.util.Collection;
import java.util.Collections;

import net.genefront.piecemaker.model.FragmentSet;
import net.genefront.piecemaker.model.SelectorTarget;
import net.genefront.piecemaker.model.TargetFragment;
import net.genefront.piecemaker.model.impl.PieceMakerDataFactory;
import net.genefront.piecemaker.ops.SuccessCalculator;
import net.genefront.piecemaker.utils.CoverageUtils;
import net.genefront.piecemaker.utils.PropertyUtils;

/** Counts the covered bases of the target region; a target succeeds when all of them are covered. */
public class CoverageCombinationSelector extends AbstractCoverageCombinationSelector implements SuccessCalculator {

	public int getCoveredBaseCount(SelectorTarget target, Collection<TargetFragment> fragments) {
		return CoverageUtils.getTotalRegionSize(CoverageUtils.createCoverageMapInTargetCoords(
				Collections.singletonList(target), fragments, 1, getCoverageCalculator()));
	}

	public boolean isSuccess(SelectorTarget target, FragmentSet[] sets) {
		Collection<TargetFragment> fragments = PieceMakerDataFactory.createPooledMutableFragmentSet(sets, target).getAllFragments();
		return getCoveredBaseCount(target, fragments) == PropertyUtils.getTargetRegion(target).length();
	}
}
