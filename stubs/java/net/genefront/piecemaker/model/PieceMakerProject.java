// Stand-in for the missing net.genefront.piecemaker package (no registry serves it): only what Disperse calls.
package net.genefront.piecemaker.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.genefront.piecemaker.ops.SuccessCalculator;
import net.genefront.piecemaker.restriction.RestrictionReaction;

/**
 * A design: targets, reactions, the fragment sets of the digest (all and accepted, by [target]
 * [reaction]) and a combination of reactions with their sets.
 */
public class PieceMakerProject {
	private List<SelectorTarget> targets = new ArrayList<SelectorTarget>();
	private List<RestrictionReaction> reactions = new ArrayList<RestrictionReaction>();
	private MutableFragmentSet[][] allSets, acceptedSets;
	private List<RestrictionReaction> combinationReactions = new ArrayList<RestrictionReaction>();
	// one array a reaction of the combination, indexed by target
	private List<FragmentSet[]> combinationSets = new ArrayList<FragmentSet[]>();
	private SuccessCalculator successCalculator;

	public void setTargets(Collection<SelectorTarget> targets) {
		this.targets = new ArrayList<SelectorTarget>(targets);
	}

	public List<SelectorTarget> getTargetList() {
		return targets;
	}

	public int getTargetCount() {
		return targets.size();
	}

	public SelectorTarget getTarget(int i) {
		return targets.get(i);
	}

	public SelectorTarget getTargetByID(String id) {
		for (SelectorTarget t : targets) {
			if (t.getID().equals(id)) {
				return t;
			}
		}
		return null;
	}

	public SelectorTarget getSequenceByID(String id) {
		return getTargetByID(id);
	}

	public void setReactions(List<RestrictionReaction> reactions) {
		this.reactions = reactions;
	}

	public List<RestrictionReaction> getReactions() {
		return reactions;
	}

	public int getReactionCount() {
		return reactions.size();
	}

	public RestrictionReaction getReaction(int i) {
		return reactions.get(i);
	}

	public void setSuccessCalculator(SuccessCalculator successCalculator) {
		this.successCalculator = successCalculator;
	}

	public SuccessCalculator getSuccessCalculator() {
		return successCalculator;
	}

	/** Takes the digest and makes an empty accepted set for each of its sets. */
	public void setAllResults(CutResults results) {
		allSets = results.getSets();
		acceptedSets = new MutableFragmentSet[targets.size()][reactions.size()];
		for (MutableFragmentSet[] row : acceptedSets) {
			for (int r = 0; r < row.length; r++) {
				row[r] = new MutableFragmentSet();
			}
		}
		clearCombination();
	}

	public MutableFragmentSet[][] getAllFragmentSets() {
		return allSets;
	}

	public MutableFragmentSet[][] getAcceptedFragmentSets() {
		return acceptedSets;
	}

	public void clearCombination() {
		combinationReactions.clear();
		combinationSets.clear();
	}

	/** Adds reaction r with its accepted sets to the combination. */
	public void addToCombination(int r) {
		FragmentSet[] column = new FragmentSet[targets.size()];
		for (int t = 0; t < column.length; t++) {
			column[t] = acceptedSets[t][r];
		}
		combinationReactions.add(reactions.get(r));
		combinationSets.add(column);
	}

	/** Sets the combination to the reactions and their sets, one array a reaction by target. */
	public void setCombination(List<RestrictionReaction> reactions, List<FragmentSet[]> sets) {
		combinationReactions = new ArrayList<RestrictionReaction>(reactions);
		combinationSets = new ArrayList<FragmentSet[]>(sets);
	}

	public int getCombinationReactionCount() {
		return combinationReactions.size();
	}

	public RestrictionReaction getCombinationReaction(int i) {
		return combinationReactions.get(i);
	}

	/** The combination's own set objects by [target][reaction]. */
	public MutableFragmentSet[][] getCombinationArray() {
		MutableFragmentSet[][] array = new MutableFragmentSet[targets.size()][combinationSets.size()];
		for (int t = 0; t < array.length; t++) {
			for (int r = 0; r < array[t].length; r++) {
				array[t][r] = (MutableFragmentSet) combinationSets.get(r)[t];
			}
		}
		return array;
	}

	/** The number of targets that the combination makes a success; 0 without a calculator. */
	public int getSuccesses() {
		int successes = 0;
		MutableFragmentSet[][] array = getCombinationArray();
		for (int t = 0; successCalculator != null && t < array.length; t++) {
			if (successCalculator.isSuccess(targets.get(t), array[t])) {
				successes++;
			}
		}
		return successes;
	}
}
