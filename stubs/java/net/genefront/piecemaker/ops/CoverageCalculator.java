// Stand-in for the missing net.genefront.piecemaker package (no registry serves it): only what Disperse calls.
package net.genefront.piecemaker.ops;

import java.util.Collection;

import net.genefront.piecemaker.model.SelectorTarget;
import net.genefront.piecemaker.model.TargetFragment;

public interface CoverageCalculator {
	/** The coverage depth at each base of the target, index 0 being base 1. */
	int[] getCoverage(SelectorTarget target, Collection<TargetFragment> fragments);
}
