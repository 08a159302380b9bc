// Stand-in for the missing org.moltools package (no registry serves it): only what Disperse calls.
package org.moltools.lib.seq.impl;

import org.moltools.lib.seq.Region;

public class SimpleRegion implements Region {
	private final int start, end;

	public SimpleRegion(int start, int end) {
		this.start = start;
		this.end = end;
	}

	public int getStart() {
		return start;
	}

	public int getEnd() {
		return end;
	}

	public int length() {
		return end - start + 1;
	}

	public boolean equals(Object o) {
		return o instanceof Region && ((Region) o).getStart() == start && ((Region) o).getEnd() == end;
	}

	public int hashCode() {
		return start * 31 + end;
	}

	public String toString() {
		return start + ".." + end;
	}
}
