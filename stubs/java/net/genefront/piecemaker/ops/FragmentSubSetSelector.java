// Stand-in for the missing net.genefront.piecemaker package (no registry serves it): only what Disperse calls.
package net.genefront.piecemaker.ops;

import java.util.Collection;
import java.util.List;

import net.genefront.piecemaker.model.SelectorTarget;
import net.genefront.piecemaker.model.TargetFragment;

import org.moltools.lib.seq.Region;

public interface FragmentSubSetSelector {
	/** A small subset of the fragments that covers the regions (target coordinates). */
	Collection<TargetFragment> selectSubSet(SelectorTarget target, Collection<TargetFragment> fragments, List<Region> regions);
}
