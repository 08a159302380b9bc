// Stand-in for the missing org.moltools package (no registry serves it): only what Disperse calls.
package org.moltools.lib.seq;

/** A 1-based, inclusive stretch of positions. */
public interface Region {
	int getStart();
	int getEnd();
	int length();
}
