// Stand-in for the missing net.genefront.piecemaker package (no registry serves it): only what Disperse calls.
package net.genefront.piecemaker.ops;

import net.genefront.piecemaker.model.SelectorTarget;

import org.apache.commons.collections.Predicate;

public interface FragmentFilter {
	/** A predicate that accepts the wanted fragments of the target. */
	Predicate getFragmentPredicate(SelectorTarget st);
}
