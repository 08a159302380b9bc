// Stand-in for the missing org.moltools package (no registry serves it): only what Disperse calls.
package org.moltools.lib.seq;

/** Parses one line of a sequence table into a sequence made by the builder. */
public interface SequenceFormatter<T> {
	T parseSequence(String line, SequenceBuilder<T> builder) throws SequenceFormatException;
}
