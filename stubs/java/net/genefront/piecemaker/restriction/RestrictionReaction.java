// Stand-in for the missing net.genefront.piecemaker package (no registry serves it): only what Disperse calls.
package net.genefront.piecemaker.restriction;

import java.util.Collection;
import java.util.Map;

/** A digest with one or more enzymes, each with a site that holds ^ at the top-strand cut. */
public class RestrictionReaction {
	private final Map<String, String> sitesByEnzyme;

	/** The enzymes' names and sites, in their order. */
	public RestrictionReaction(Map<String, String> sitesByEnzyme) {
		this.sitesByEnzyme = sitesByEnzyme;
	}

	/** The enzyme names joined by /. */
	public String getName() {
		StringBuilder name = new StringBuilder();
		for (String enzyme : sitesByEnzyme.keySet()) {
			name.append(name.length() == 0 ? "" : "/").append(enzyme);
		}
		return name.toString();
	}

	public Collection<String> getSites() {
		return sitesByEnzyme.values();
	}
}
