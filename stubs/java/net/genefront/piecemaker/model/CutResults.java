// Stand-in for the missing net.genefront.piecemaker package (no registry serves it): only what Disperse calls.
package net.genefront.piecemaker.model;

/** The fragment sets of a digest, one for each target and reaction. */
public class CutResults {
	private final MutableFragmentSet[][] sets;

	public CutResults(int reactionCount, int targetCount) {
		sets = new MutableFragmentSet[targetCount][reactionCount];
	}

	public int getTargetCount() {
		return sets.length;
	}

	public void setSet(int reaction, int target, MutableFragmentSet set) {
		sets[target][reaction] = set;
	}

	/** The sets by [target][reaction]. */
	public MutableFragmentSet[][] getSets() {
		return sets;
	}
}
