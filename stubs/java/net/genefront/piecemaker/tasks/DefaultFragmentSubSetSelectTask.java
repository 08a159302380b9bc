// Stand-in for the missing net.genefront.piecemaker package (no registry serves it): only what Disperse calls.
package net.genefront.piecemaker.tasks;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.genefront.piecemaker.model.MutableFragmentSet;
import net.genefront.piecemaker.model.PieceMakerProject;
import net.genefront.piecemaker.model.SelectorTarget;
import net.genefront.piecemaker.model.TargetFragment;
import net.genefront.piecemaker.model.impl.PieceMakerDataFactory;
import net.genefront.piecemaker.ops.FragmentSubSetSelector;
import net.sf.apptools.task.AbstractTask;

import org.moltools.lib.seq.Region;

/** Reduces, in place, the project's combination sets of each target to a subset covering its regions. */
public class DefaultFragmentSubSetSelectTask extends AbstractTask {
	private final PieceMakerProject project;
	private final Map<String, List<Region>> regions;
	private final FragmentSubSetSelector selector;

	public DefaultFragmentSubSetSelectTask(PieceMakerProject project, Map<String, List<Region>> regions, FragmentSubSetSelector selector) {
		super("Selecting fragment subset", 0, project.getTargetCount(), 0, null);
		this.project = project;
		this.regions = regions;
		this.selector = selector;
	}

	public void run() {
		MutableFragmentSet[][] sets = project.getCombinationArray();
		for (int t = 0; t < sets.length; t++) {
			SelectorTarget target = project.getTarget(t);
			Set<TargetFragment> subset = new HashSet<TargetFragment>(selector.selectSubSet(target,
					PieceMakerDataFactory.createPooledMutableFragmentSet(sets[t], target).getAllFragments(), regions.get(target.getID())));
			for (MutableFragmentSet set : sets[t]) {
				set.retainAll(subset);
			}
			setProgress(t + 1);
		}
		setCompleted();
	}
}
