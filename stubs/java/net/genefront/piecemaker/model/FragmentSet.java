// Stand-in for the missing net.genefront.piecemaker package (no registry serves it): only what Disperse calls.
package net.genefront.piecemaker.model;

import java.util.Collection;
import java.util.Iterator;

public interface FragmentSet {
	Iterator<TargetFragment> iterator();
	int size();
	Collection<TargetFragment> getAllFragments();
}
