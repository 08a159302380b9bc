// Stand-in for the missing net.genefront.piecemaker package (no registry serves it): only what Disperse calls.
package net.genefront.piecemaker.tasks;

import net.genefront.piecemaker.model.FragmentSet;
import net.genefront.piecemaker.model.PieceMakerProject;
import net.genefront.piecemaker.model.SelectorTarget;
import net.genefront.piecemaker.model.impl.PieceMakerDataFactory;
import net.genefront.piecemaker.ops.CombinationSelector;
import net.genefront.piecemaker.ops.SuccessCalculator;
import net.sf.apptools.task.AbstractTask;

/**
 * Tries every combination of exactly cuts reactions (stepwise: of 1 up to cuts, stopping at the
 * first size where every target succeeds) and keeps the one with most successes, then most
 * covered bases.
 */
public class DefaultReactionCombinationSelectTask extends AbstractTask {
	private final FragmentSet[][] sets;
	private final int cuts;
	private final PieceMakerProject project;
	private final CombinationSelector selector;
	private final SuccessCalculator calculator;
	private boolean stepWise = true;
	private int[] best;

	public DefaultReactionCombinationSelectTask(FragmentSet[][] sets, int cuts, PieceMakerProject project, CombinationSelector selector, SuccessCalculator calculator) {
		super("Selecting reactions", 0, -1, 0, null);
		this.sets = sets;
		this.cuts = cuts;
		this.project = project;
		this.selector = selector;
		this.calculator = calculator;
	}

	public void setStepWise(boolean stepWise) {
		this.stepWise = stepWise;
	}

	/** The indices of the best reactions, or null when there is no combination. */
	public int[] getBest() {
		return best;
	}

	public void run() {
		int n = project.getReactionCount(), tried = 0, bestSuccesses = -1, bestCovered = -1;
		best = null;
		maxProgress = 0;
		for (int size = stepWise ? 1 : cuts; size <= Math.min(cuts, n); size++) {
			long count = 1;
			for (int i = 0; i < size; i++) {
				count = count * (n - i) / (i + 1);
			}
			maxProgress += count;
		}
		for (int size = stepWise ? 1 : cuts; size <= cuts && size <= n && bestSuccesses < sets.length; size++) {
			int[] c = new int[size];
			for (int i = 0; i < size; i++) {
				c[i] = i;
			}
			for (int i = 0; i >= 0; ) {
				int successes = 0, covered = 0;
				for (int t = 0; t < sets.length; t++) {
					SelectorTarget target = project.getTarget(t);
					FragmentSet[] row = new FragmentSet[size];
					for (int j = 0; j < size; j++) {
						row[j] = sets[t][c[j]];
					}
					successes += calculator != null && calculator.isSuccess(target, row) ? 1 : 0;
					covered += selector.getCoveredBaseCount(target, PieceMakerDataFactory.createPooledMutableFragmentSet(row, target).getAllFragments());
				}
				if (successes > bestSuccesses || successes == bestSuccesses && covered > bestCovered) {
					best = c.clone();
					bestSuccesses = successes;
					bestCovered = covered;
				}
				setProgress(++tried);
				// next combination in lexical order
				for (i = size - 1; i >= 0 && c[i] == n - size + i; i--) {
				}
				if (i >= 0) {
					c[i]++;
					for (int j = i + 1; j < size; j++) {
						c[j] = c[j - 1] + 1;
					}
				}
			}
		}
		setCompleted();
	}
}
