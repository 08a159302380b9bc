// Stand-in for the missing org.moltools package (no registry serves it): only what Disperse calls.
package org.moltools.lib.seq;

import org.moltools.design.properties.PropertySet;

/**
 * A sequence placed at start..end on its parent, on the plus (1) or minus (-1) strand.
 */
public interface NucleotideSequence extends Region {
	String getID();
	String getParentID();
	byte getPolarity();
	PropertySet getPropertySet();
	String seqString();
}
