// Stand-in for the missing org.moltools package (no registry serves it): only what Disperse calls.
package org.moltools.lib.seq.alphabet;

/** A base of a nucleotide sequence. */
public class Nucleotide {
}
