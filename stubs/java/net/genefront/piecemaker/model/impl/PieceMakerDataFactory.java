// Stand-in for the missing net.genefront.piecemaker package (no registry serves it): only what Disperse calls.
package net.genefront.piecemaker.model.impl;

import java.util.Collection;

import net.genefront.piecemaker.model.FragmentSet;
import net.genefront.piecemaker.model.MutableFragmentSet;
import net.genefront.piecemaker.model.SelectorTarget;
import net.genefront.piecemaker.model.TargetFragment;
import net.genefront.piecemaker.utils.PropertyUtils;

public class PieceMakerDataFactory {

	/** One set of the fragments of the target found in any of the sets. */
	public static MutableFragmentSet createPooledMutableFragmentSet(FragmentSet[] sets, SelectorTarget target) {
		MutableFragmentSet pool = new MutableFragmentSet();
		for (FragmentSet set : sets) {
			for (TargetFragment f : set.getAllFragments()) {
				if (f.getParentID().equals(target.getID())) {
					pool.add(f);
				}
			}
		}
		return pool;
	}

	/** A set of the fragments, each given the target ID, reaction name and enzyme names. */
	public static MutableFragmentSet createFragmentSetWithProperties(String targetID, String reactionName, String[] enzymeNames, Collection<TargetFragment> fragments) {
		for (TargetFragment f : fragments) {
			f.getPropertySet().put(PropertyUtils.TARGET_ID, targetID);
			f.getPropertySet().put(PropertyUtils.REACTION_NAME, reactionName);
			f.getPropertySet().put(PropertyUtils.ENZYME_NAMES, enzymeNames);
		}
		return new MutableFragmentSet(fragments);
	}

	public static MutableFragmentSet copyFragmentSet(MutableFragmentSet set) {
		return new MutableFragmentSet(set);
	}
}
