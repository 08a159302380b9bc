// Stand-in for the missing org.moltools package (no registry serves it): only what Disperse calls.
package org.moltools.design.transformers;

import org.apache.commons.collections.Transformer;
import org.moltools.lib.seq.NucleotideSequence;

/** Transforms a sequence into the value of one of its properties. */
public class PropertyTransformer implements Transformer {
	private final String key;

	public PropertyTransformer(String key) {
		this.key = key;
	}

	public Object transform(Object input) {
		return ((NucleotideSequence) input).getPropertySet().get(key);
	}
}
