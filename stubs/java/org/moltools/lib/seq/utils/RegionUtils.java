// Stand-in for the missing org.moltools package (no registry serves it): only what Disperse calls.
package org.moltools.lib.seq.utils;

import java.util.List;

import org.moltools.lib.seq.Region;
import org.moltools.lib.seq.impl.SimpleRegion;

public class RegionUtils {

	/** Adds the region to a list kept sorted, merging it with the regions it overlaps or touches. */
	public static void addRegionWithMerge(List<Region> regions, Region r) {
		int start = r.getStart(), end = r.getEnd(), i = 0;
		while (i < regions.size() && regions.get(i).getEnd() < start - 1) {
			i++;
		}
		while (i < regions.size() && regions.get(i).getStart() <= end + 1) {
			Region o = regions.remove(i);
			start = Math.min(start, o.getStart());
			end = Math.max(end, o.getEnd());
		}
		regions.add(i, new SimpleRegion(start, end));
	}

	public static boolean equal(List<Region> a, List<Region> b) {
		return a == null ? b == null : a.equals(b);
	}

	/** The overlap of the two regions, or null when they do not overlap. */
	public static Region intersection(Region a, Region b) {
		int start = Math.max(a.getStart(), b.getStart()), end = Math.min(a.getEnd(), b.getEnd());
		return start <= end ? new SimpleRegion(start, end) : null;
	}
}
