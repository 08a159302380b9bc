// Stand-in for the missing net.genefront.piecemaker package (no registry serves it): only what Disperse calls.
package net.genefront.piecemaker.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;

/** A fragment set in the order the fragments were added. */
public class MutableFragmentSet extends LinkedHashSet<TargetFragment> implements FragmentSet {

	public MutableFragmentSet() {
	}

	public MutableFragmentSet(Collection<TargetFragment> fragments) {
		super(fragments);
	}

	/** A copy of the fragments, so that the set can be changed while the copy is read. */
	public Collection<TargetFragment> getAllFragments() {
		return new ArrayList<TargetFragment>(this);
	}
}
