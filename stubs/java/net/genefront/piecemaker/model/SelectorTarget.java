// Stand-in for the missing net.genefront.piecemaker package (no registry serves it): only what Disperse calls.
package net.genefront.piecemaker.model;

import org.moltools.lib.seq.NucleotideSequence;

/**
 * A target: a stretch of a chromosome (its parent), plus strand, whose target region is to be
 * covered by fragments.
 */
public interface SelectorTarget extends NucleotideSequence {
	byte getType();
}
