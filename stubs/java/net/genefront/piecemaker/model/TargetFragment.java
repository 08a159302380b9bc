// Stand-in for the missing net.genefront.piecemaker package (no registry serves it): only what Disperse calls.
package net.genefront.piecemaker.model;

import net.genefront.piecemaker.utils.PropertyUtils;

import org.moltools.design.properties.PropertySet;
import org.moltools.lib.seq.NucleotideSequence;
import org.moltools.lib.seq.utils.NucleotideSequenceHandler;

/**
 * A restriction fragment of a target: start..end in target coordinates, on the plus (1) or minus
 * (-1) strand. Its ID is targetID|reaction|strand|start-end.
 */
public class TargetFragment implements NucleotideSequence {
	private final SelectorTarget target;
	private final String id;
	private final byte polarity;
	private final int start, end;
	private final PropertySet properties = new PropertySet();

	public TargetFragment(SelectorTarget target, String reactionName, byte polarity, int start, int end) {
		this.target = target;
		this.polarity = polarity;
		this.start = start;
		this.end = end;
		this.id = target.getID() + "|" + reactionName + "|" + (polarity < 0 ? "-" : "+") + "|" + start + "-" + end;
		properties.put(PropertyUtils.TARGET_ID, target.getID());
		properties.put(PropertyUtils.REACTION_NAME, reactionName);
	}

	public String getID() {
		return id;
	}

	/** The ID of the target the fragment lies on. */
	public String getParentID() {
		return target.getID();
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

	public byte getPolarity() {
		return polarity;
	}

	public PropertySet getPropertySet() {
		return properties;
	}

	/** The bases 5' to 3' on the fragment's own strand. */
	public String seqString() {
		String seq = target.seqString().substring(start - 1, end);
		return polarity < 0 ? NucleotideSequenceHandler.reverseComplement(seq) : seq;
	}

	public String toString() {
		return id;
	}
}
