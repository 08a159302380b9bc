// Stand-in for the missing net.genefront.piecemaker package (no registry serves it): only what Disperse calls.
package net.genefront.piecemaker.io;

import java.io.PrintWriter;

import net.genefront.piecemaker.model.SelectorTarget;
import net.genefront.piecemaker.utils.PropertyUtils;

import org.moltools.design.properties.PropertySet;
import org.moltools.lib.seq.Region;
import org.moltools.lib.seq.SequenceBuilder;
import org.moltools.lib.seq.SequenceFormatException;
import org.moltools.lib.seq.SequenceFormatter;
import org.moltools.lib.seq.impl.SimpleRegion;

/**
 * The target table: ID, parentID, start, end, regionStart, regionEnd, sequence, tab-separated.
 * The region is in target coordinates.
 */
public class TargetTextTableFormatter implements SequenceFormatter<SelectorTarget> {

	public SelectorTarget parseSequence(String line, SequenceBuilder<SelectorTarget> builder) throws SequenceFormatException {
		String[] f = line.split("\t");
		if (f.length < 7) {
			throw new SequenceFormatException("Target row needs 7 tab-separated fields: " + line);
		}
		try {
			PropertySet properties = new PropertySet();
			properties.put(PropertyUtils.TARGET_REGION, new SimpleRegion(Integer.parseInt(f[4].trim()), Integer.parseInt(f[5].trim())));
			return builder.build(f[0], f[1], Integer.parseInt(f[2].trim()), Integer.parseInt(f[3].trim()), f[6].trim(), properties);
		} catch (NumberFormatException e) {
			throw new SequenceFormatException("Target row has a position that is not a number: " + line);
		}
	}

	public void writeSequence(PrintWriter out, SelectorTarget target) {
		Region r = PropertyUtils.getTargetRegion(target);
		out.println(target.getID() + "\t" + target.getParentID() + "\t" + target.getStart() + "\t" + target.getEnd()
				+ "\t" + r.getStart() + "\t" + r.getEnd() + "\t" + target.seqString());
	}
}
