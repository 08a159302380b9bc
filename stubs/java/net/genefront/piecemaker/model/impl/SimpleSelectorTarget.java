// Stand-in for the missing net.genefront.piecemaker package (no registry serves it): only what Disperse calls.
package net.genefront.piecemaker.model.impl;

import net.genefront.piecemaker.model.SelectorTarget;

import org.moltools.design.properties.PropertySet;
import org.moltools.lib.seq.SequenceBuilder;

public class SimpleSelectorTarget implements SelectorTarget {
	public static final byte TYPE_DNA = 1;

	public static final SequenceBuilder<SelectorTarget> defaultBuilder = new SequenceBuilder<SelectorTarget>() {
		public SelectorTarget build(String id, String parentID, int start, int end, String seq, PropertySet properties) {
			return new SimpleSelectorTarget(id, parentID, start, end, seq, properties);
		}
	};

	private final String id, parentID, seq;
	private final int start, end;
	private final PropertySet properties;

	public SimpleSelectorTarget(String id, String parentID, int start, int end, String seq, PropertySet properties) {
		this.id = id;
		this.parentID = parentID;
		this.start = start;
		this.end = end;
		this.seq = seq;
		this.properties = properties;
	}

	public String getID() {
		return id;
	}

	public String getParentID() {
		return parentID;
	}

	public int getStart() {
		return start;
	}

	public int getEnd() {
		return end;
	}

	public int length() {
		return seq.length();
	}

	public byte getPolarity() {
		return 1;
	}

	public byte getType() {
		return TYPE_DNA;
	}

	public PropertySet getPropertySet() {
		return properties;
	}

	public String seqString() {
		return seq;
	}
}
