// Stand-in for the missing net.genefront.piecemaker package (no registry serves it): only what Disperse calls.
package net.genefront.piecemaker.io;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.genefront.piecemaker.model.PieceMakerProject;
import net.genefront.piecemaker.model.SelectorTarget;
import net.genefront.piecemaker.model.TargetFragment;
import net.genefront.piecemaker.utils.PropertyUtils;

/**
 * The fragment table: an optional #comment line, then ID, targetID, reaction, strand, start, end,
 * endoPosition and sequence, tab-separated.
 */
public class PieceMakerIOUtils {

	public static void putFragmentsWithSequence(Writer out, Collection<TargetFragment> fragments, List<SelectorTarget> targets, String comment) {
		PrintWriter pw = new PrintWriter(out);
		if (comment != null) {
			pw.println("#" + comment);
		}
		for (TargetFragment f : fragments) {
			pw.println(f.getID() + "\t" + f.getParentID() + "\t" + PropertyUtils.getReactionName(f) + "\t" + (f.getPolarity() < 0 ? "-" : "+")
					+ "\t" + f.getStart() + "\t" + f.getEnd() + "\t" + PropertyUtils.getEndoPosition(f) + "\t" + f.seqString());
		}
		pw.flush();
	}

	/** Reads the fragments of the project's targets. */
	public static Collection<TargetFragment> getFragments(Reader in, PieceMakerProject project) throws IOException {
		List<TargetFragment> fragments = new ArrayList<TargetFragment>();
		BufferedReader br = new BufferedReader(in);
		for (String line; (line = br.readLine()) != null; ) {
			if (line.trim().length() == 0 || line.startsWith("#")) {
				continue;
			}
			String[] f = line.split("\t");
			SelectorTarget target = project.getTargetByID(f[1]);
			if (target == null) {
				throw new IOException("Fragment " + f[0] + " is on an unknown target: " + f[1]);
			}
			TargetFragment fragment = new TargetFragment(target, f[2], (byte) (f[3].equals("-") ? -1 : 1), Integer.parseInt(f[4]), Integer.parseInt(f[5]));
			fragment.getPropertySet().put(PropertyUtils.ENDO_POSITION, Integer.valueOf(f[6]));
			fragments.add(fragment);
		}
		return fragments;
	}
}
