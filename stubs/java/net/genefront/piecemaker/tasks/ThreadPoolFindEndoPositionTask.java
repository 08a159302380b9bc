// Stand-in for the missing net.genefront.piecemaker package (no registry serves it): only what Disperse calls.
package net.genefront.piecemaker.tasks;

import net.genefront.piecemaker.model.FragmentSet;
import net.genefront.piecemaker.model.PieceMakerProject;
import net.genefront.piecemaker.model.TargetFragment;
import net.genefront.piecemaker.ops.EndoPositionCalculator;
import net.genefront.piecemaker.utils.PropertyUtils;
import net.sf.apptools.task.AbstractTask;

/** Keeps the flap (endo) position of every fragment in its properties. */
public class ThreadPoolFindEndoPositionTask extends AbstractTask {
	private final FragmentSet[][] sets;
	private final EndoPositionCalculator calculator;

	public ThreadPoolFindEndoPositionTask(FragmentSet[][] sets, PieceMakerProject project, EndoPositionCalculator calculator) {
		super("Finding flap positions", 0, sets.length, 0, null);
		this.sets = sets;
		this.calculator = calculator;
	}

	public void run() {
		for (int t = 0; t < sets.length; t++) {
			for (FragmentSet set : sets[t]) {
				for (TargetFragment f : set.getAllFragments()) {
					f.getPropertySet().put(PropertyUtils.ENDO_POSITION, calculator.getEndoPosition(f));
				}
			}
			setProgress(t + 1);
		}
		setCompleted();
	}
}
