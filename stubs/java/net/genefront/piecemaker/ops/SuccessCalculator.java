// Stand-in for the missing net.genefront.piecemaker package (no registry serves it): only what Disperse calls.
package net.genefront.piecemaker.ops;

import net.genefront.piecemaker.model.FragmentSet;
import net.genefront.piecemaker.model.SelectorTarget;

public interface SuccessCalculator {
	boolean isSuccess(SelectorTarget target, FragmentSet[] sets);
}
