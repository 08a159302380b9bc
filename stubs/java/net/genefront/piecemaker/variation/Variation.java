// Stand-in for the missing net.genefront.piecemaker package (no registry serves it): only what Disperse calls.
package net.genefront.piecemaker.variation;

/** A variation between reference positions up and down, e.g. a SNP at p: p-1, p+1; alleles reference first. */
public class Variation {
	private final String parentID;
	private final int up, down;
	private final String[] alleles;

	public Variation(String parentID, int up, int down, String[] alleles) {
		this.parentID = parentID;
		this.up = up;
		this.down = down;
		this.alleles = alleles;
	}

	public String getParentID() {
		return parentID;
	}

	public int getReferenceUpstreamPosition() {
		return up;
	}

	public int getReferenceDownstreamPosition() {
		return down;
	}

	public String[] getAlleles() {
		return alleles;
	}
}
