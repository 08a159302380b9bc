// Stand-in for the missing net.genefront.piecemaker package (no registry serves it): only what Disperse calls.
package net.genefront.piecemaker.ops;

import java.util.Collection;

import net.genefront.piecemaker.model.SelectorTarget;
import net.genefront.piecemaker.model.TargetFragment;

/** Scores the fragments of a reaction combination on a target: the more covered bases, the better. */
public interface CombinationSelector {
	int getCoveredBaseCount(SelectorTarget target, Collection<TargetFragment> fragments);
}
