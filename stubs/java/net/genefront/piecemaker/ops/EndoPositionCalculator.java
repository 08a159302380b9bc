// Stand-in for the missing net.genefront.piecemaker package (no registry serves it): only what Disperse calls.
package net.genefront.piecemaker.ops;

import net.genefront.piecemaker.model.TargetFragment;

public interface EndoPositionCalculator {
	/** How many 5' bases a flap endonuclease removes from the fragment; -1 when none fits. */
	int getEndoPosition(TargetFragment fragment);
}
