// Stand-in for the missing org.moltools package (no registry serves it): only what Disperse calls.
package org.moltools.lib.seq;

public class SequenceFormatException extends Exception {
	public SequenceFormatException(String message) {
		super(message);
	}
}
