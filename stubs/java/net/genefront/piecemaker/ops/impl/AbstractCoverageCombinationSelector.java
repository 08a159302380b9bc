// Stand-in for the missing net.genefront.piecemaker package (no registry serves it): only what Disperse calls.
package net.genefront.piecemaker.ops.impl;

import net.genefront.piecemaker.ops.CombinationSelector;
import net.genefront.piecemaker.ops.CoverageCalculator;

public abstract class AbstractCoverageCombinationSelector implements CombinationSelector {
	private final CoverageCalculator coverageCalculator = new DefaultCoverageCalculator();

	public CoverageCalculator getCoverageCalculator() {
		return coverageCalculator;
	}
}
