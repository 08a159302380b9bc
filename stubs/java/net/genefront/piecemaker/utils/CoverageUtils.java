// Stand-in for the missing net.genefront.piecemaker package (no registry serves it): only what Disperse calls.
package net.genefront.piecemaker.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.genefront.piecemaker.model.SelectorTarget;
import net.genefront.piecemaker.model.TargetFragment;
import net.genefront.piecemaker.ops.CoverageCalculator;

import org.moltools.lib.seq.Region;
import org.moltools.lib.seq.impl.SimpleRegion;
import org.moltools.lib.seq.utils.NucleotideSequenceHandler;
import org.moltools.lib.seq.utils.RegionUtils;

/** Coverage maps: target ID to regions of the target region, in target coordinates. */
public class CoverageUtils {

	public static int getTotalROISize(List<SelectorTarget> targets) {
		int size = 0;
		for (SelectorTarget t : targets) {
			size += PropertyUtils.getTargetRegion(t).length();
		}
		return size;
	}

	/** The parts of each target region covered at least depth times. */
	public static Map<String, List<Region>> createCoverageMapInTargetCoords(List<SelectorTarget> targets, Collection<TargetFragment> fragments, int depth, CoverageCalculator calculator) {
		return createMap(targets, fragments, depth, calculator, true);
	}

	/** The parts of each target region covered fewer than depth times. */
	public static Map<String, List<Region>> createNonCoverageMapInTargetCoords(List<SelectorTarget> targets, Collection<TargetFragment> fragments, int depth, CoverageCalculator calculator) {
		return createMap(targets, fragments, depth, calculator, false);
	}

	private static Map<String, List<Region>> createMap(List<SelectorTarget> targets, Collection<TargetFragment> fragments, int depth, CoverageCalculator calculator, boolean covered) {
		Map<String, List<Region>> map = new LinkedHashMap<String, List<Region>>();
		for (SelectorTarget t : targets) {
			int[] coverage = calculator.getCoverage(t, fragments);
			Region roi = PropertyUtils.getTargetRegion(t);
			List<Region> regions = new ArrayList<Region>();
			for (int p = roi.getStart(); p <= roi.getEnd(); p++) {
				if ((coverage[p - 1] >= depth) == covered) {
					RegionUtils.addRegionWithMerge(regions, new SimpleRegion(p, p));
				}
			}
			map.put(t.getID(), regions);
		}
		return map;
	}

	public static int getTotalRegionSize(Map<String, List<Region>> map) {
		int size = 0;
		for (List<Region> regions : map.values()) {
			for (Region r : regions) {
				size += r.length();
			}
		}
		return size;
	}

	/** The bases a fragment covers, all but the flap, in target coordinates. */
	public static Region getCoveredRegion(TargetFragment f) {
		return NucleotideSequenceHandler.getParentRegion(f, new SimpleRegion(Math.max(1, PropertyUtils.getEndoPosition(f) + 1), f.length()));
	}
}
