// Stand-in for the missing org.moltools package (no registry serves it): only what Disperse calls.
package org.moltools.design.predicates;

import java.util.Collection;
import java.util.HashSet;

import org.apache.commons.collections.Predicate;
import org.moltools.lib.seq.NucleotideSequence;

/** Accepts the sequences whose ID is not one of the given IDs. */
public class ExcludeIDsPredicate implements Predicate {
	private final Collection<String> ids;

	public ExcludeIDsPredicate(Collection<String> ids) {
		this.ids = new HashSet<String>(ids);
	}

	public boolean evaluate(Object object) {
		return !ids.contains(((NucleotideSequence) object).getID());
	}
}
