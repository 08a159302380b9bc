// Stand-in for the missing net.genefront.piecemaker package (no registry serves it): only what Disperse calls.
package net.genefront.piecemaker.tasks;

import net.genefront.piecemaker.model.FragmentSet;
import net.genefront.piecemaker.model.MutableFragmentSet;
import net.genefront.piecemaker.model.PieceMakerProject;
import net.genefront.piecemaker.model.TargetFragment;
import net.sf.apptools.task.AbstractTask;
import net.genefront.piecemaker.ops.FragmentFilter;

import org.apache.commons.collections.Predicate;

/** Fills each accepted set with the fragments of its set that the filter (if any) accepts. */
public class ThreadPoolFragmentSelectionTask extends AbstractTask {
	private final FragmentSet[][] sets;
	private final MutableFragmentSet[][] accepted;
	private final FragmentFilter filter;
	private final PieceMakerProject project;

	public ThreadPoolFragmentSelectionTask(FragmentSet[][] sets, MutableFragmentSet[][] accepted, FragmentFilter filter, PieceMakerProject project) {
		super("Selecting fragments", 0, sets.length, 0, null);
		this.sets = sets;
		this.accepted = accepted;
		this.filter = filter;
		this.project = project;
	}

	public void run() {
		for (int t = 0; t < sets.length; t++) {
			Predicate predicate = filter == null ? null : filter.getFragmentPredicate(project.getTarget(t));
			for (int r = 0; r < sets[t].length; r++) {
				accepted[t][r].clear();
				for (TargetFragment f : sets[t][r].getAllFragments()) {
					if (predicate == null || predicate.evaluate(f)) {
						accepted[t][r].add(f);
					}
				}
			}
			setProgress(t + 1);
		}
		setCompleted();
	}
}
