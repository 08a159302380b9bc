// Stand-in for the missing net.genefront.piecemaker package (no registry serves it): only what Disperse calls.
package net.genefront.piecemaker.tasks;

import java.util.List;

import net.genefront.piecemaker.model.CutResults;
import net.genefront.piecemaker.model.PieceMakerProject;
import net.genefront.piecemaker.model.SelectorTarget;
import net.genefront.piecemaker.ops.FragmentFilter;
import net.genefront.piecemaker.ops.FragmentGenerator;
import net.genefront.piecemaker.restriction.RestrictionReaction;
import net.sf.apptools.task.AbstractTask;

import org.apache.commons.collections.Predicate;

/** Digests every target with every reaction; the pre-filter, if any, drops fragments as they are made. */
public class ThreadPoolFragmentGeneratorTask extends AbstractTask {
	private final List<SelectorTarget> targets;
	private final List<RestrictionReaction> reactions;
	private final byte strands;
	private final FragmentGenerator generator;
	private final FragmentFilter prefilter;
	private CutResults results;

	public ThreadPoolFragmentGeneratorTask(List<SelectorTarget> targets, List<RestrictionReaction> reactions, byte strands, FragmentGenerator generator, FragmentFilter prefilter, PieceMakerProject project) {
		super("Digesting", 0, targets.size() * reactions.size(), 0, null);
		this.targets = targets;
		this.reactions = reactions;
		this.strands = strands;
		this.generator = generator;
		this.prefilter = prefilter;
	}

	public void run() {
		results = new CutResults(reactions.size(), targets.size());
		for (int t = 0; t < targets.size(); t++) {
			Predicate filter = prefilter == null ? null : prefilter.getFragmentPredicate(targets.get(t));
			for (int r = 0; r < reactions.size(); r++) {
				results.setSet(r, t, generator.generateFragments(targets.get(t), reactions.get(r), strands, filter));
				setProgress(t * reactions.size() + r + 1);
			}
		}
		setCompleted();
	}

	public CutResults getResults() {
		return results;
	}
}
