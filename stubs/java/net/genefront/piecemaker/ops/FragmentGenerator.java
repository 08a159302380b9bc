// Stand-in for the missing net.genefront.piecemaker package (no registry serves it): only what Disperse calls.
package net.genefront.piecemaker.ops;

import net.genefront.piecemaker.model.MutableFragmentSet;
import net.genefront.piecemaker.model.SelectorTarget;
import net.genefront.piecemaker.restriction.RestrictionReaction;

import org.apache.commons.collections.Predicate;

public interface FragmentGenerator {
	/** Strands: 1 plus, 2 minus, 3 both. Fragments that the filter (if any) rejects are left out. */
	MutableFragmentSet generateFragments(SelectorTarget target, RestrictionReaction reaction, byte strands, Predicate filter);
}
