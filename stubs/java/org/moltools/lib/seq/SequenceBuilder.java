// Stand-in for the missing org.moltools package (no registry serves it): only what Disperse calls.
package org.moltools.lib.seq;

import org.moltools.design.properties.PropertySet;

public interface SequenceBuilder<T> {
	T build(String id, String parentID, int start, int end, String seq, PropertySet properties);
}
