// Stand-in for the missing net.genefront.piecemaker package (no registry serves it): only what Disperse calls.
package net.genefront.piecemaker.io;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.genefront.piecemaker.restriction.RestrictionReaction;

/** One reaction a line: enzyme name and site pairs, split by white space, e.g. MseI T^TAA NlaIII CATG^. */
public class TextRestrictionReactionIO {

	public List<RestrictionReaction> readReactions(Reader in) throws IOException {
		List<RestrictionReaction> reactions = new ArrayList<RestrictionReaction>();
		BufferedReader br = new BufferedReader(in);
		for (String line; (line = br.readLine()) != null; ) {
			String[] f = line.trim().split("\\s+");
			if (line.startsWith("#") || f.length < 2) {
				continue;
			}
			Map<String, String> enzymes = new LinkedHashMap<String, String>();
			for (int i = 0; i + 1 < f.length; i += 2) {
				enzymes.put(f[i], f[i + 1].toUpperCase());
			}
			reactions.add(new RestrictionReaction(enzymes));
		}
		return reactions;
	}
}
