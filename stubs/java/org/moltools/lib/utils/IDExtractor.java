// Stand-in for the missing org.moltools package (no registry serves it): only what Disperse calls.
package org.moltools.lib.utils;

import org.apache.commons.collections.Transformer;
import org.moltools.lib.seq.NucleotideSequence;

/** Transforms a sequence into its ID. */
public class IDExtractor implements Transformer {
	private static final IDExtractor instance = new IDExtractor();

	public static IDExtractor getInstance() {
		return instance;
	}

	public Object transform(Object input) {
		return ((NucleotideSequence) input).getID();
	}
}
