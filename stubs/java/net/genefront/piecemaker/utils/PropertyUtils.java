// Stand-in for the missing net.genefront.piecemaker package (no registry serves it): only what Disperse calls.
package net.genefront.piecemaker.utils;

import net.genefront.piecemaker.model.SelectorTarget;
import net.genefront.piecemaker.model.TargetFragment;

import org.moltools.lib.seq.Region;
import org.moltools.lib.seq.utils.NucleotideSequenceHandler;

public class PropertyUtils {
	public static final String TARGET_ID = "piecemaker.targetID";
	public static final String REACTION_NAME = "piecemaker.reactionName";
	public static final String ENZYME_NAMES = "piecemaker.enzymeNames";
	public static final String ENDO_POSITION = "piecemaker.endoPosition";
	public static final String TARGET_REGION = "piecemaker.targetRegion";

	/** The region to cover, in target coordinates. */
	public static Region getTargetRegion(SelectorTarget target) {
		return (Region) target.getPropertySet().get(TARGET_REGION);
	}

	public static String getReactionName(TargetFragment fragment) {
		return (String) fragment.getPropertySet().get(REACTION_NAME);
	}

	/** The number of 5' bases the flap endonuclease removes; -1 when no flap was found. */
	public static int getEndoPosition(TargetFragment fragment) {
		Integer endo = (Integer) fragment.getPropertySet().get(ENDO_POSITION);
		return endo == null ? -1 : endo;
	}

	/** The fragment's place on the target's parent. */
	public static Region getRegionInParent(SelectorTarget target, TargetFragment fragment) {
		return NucleotideSequenceHandler.getParentRegion(target, fragment);
	}
}
