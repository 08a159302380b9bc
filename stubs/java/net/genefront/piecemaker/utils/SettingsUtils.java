// Stand-in for the missing net.genefront.piecemaker package (no registry serves it): only what Disperse calls.
package net.genefront.piecemaker.utils;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import net.genefront.piecemaker.model.SelectorTarget;
import net.genefront.piecemaker.model.TargetFragment;
import net.genefront.piecemaker.ops.CombinationSelector;
import net.genefront.piecemaker.ops.EndoPositionCalculator;
import net.genefront.piecemaker.ops.FragmentFilter;
import net.genefront.piecemaker.ops.FragmentSubSetSelector;
import net.genefront.piecemaker.ops.SuccessCalculator;

import org.apache.commons.collections.Predicate;

/**
 * Design parts made from the settings. ${name} in a value stands for property name. Each getter
 * returns null when the settings hold none of its keys.
 */
public class SettingsUtils {

	public static Map<String, String> getVariables(Properties props) {
		Map<String, String> vars = new HashMap<String, String>();
		for (String name : props.stringPropertyNames()) {
			vars.put(name, props.getProperty(name));
		}
		return vars;
	}

	public static String parseValueString(String value, Map<String, String> vars) {
		for (Map.Entry<String, String> var : vars.entrySet()) {
			value = value.replace("${" + var.getKey() + "}", var.getValue());
		}
		return value;
	}

	private static String get(Properties props, Map<String, String> vars, String key) {
		String value = props.getProperty(key);
		return value == null ? null : parseValueString(value, vars).trim();
	}

	/** An instance of the class that the key names. */
	private static Object create(Properties props, Map<String, String> vars, String key) throws Exception {
		String name = get(props, vars, key);
		return name == null ? null : Class.forName(name).newInstance();
	}

	/** Keeps fragments of piecemaker.prefilter.minLength to piecemaker.prefilter.maxLength bases. */
	public static FragmentFilter getPreFilter(Properties props, Map<String, String> vars) {
		String min = get(props, vars, "piecemaker.prefilter.minLength");
		String max = get(props, vars, "piecemaker.prefilter.maxLength");
		if (min == null && max == null) {
			return null;
		}
		final int low = min == null ? 0 : Integer.parseInt(min);
		final int high = max == null ? Integer.MAX_VALUE : Integer.parseInt(max);
		return new FragmentFilter() {
			public Predicate getFragmentPredicate(SelectorTarget st) {
				return new Predicate() {
					public boolean evaluate(Object object) {
						int length = ((TargetFragment) object).length();
						return length >= low && length <= high;
					}
				};
			}
		};
	}

	/**
	 * The flap is the smallest k >= 0 such that bases k+1..k+L are plain A/C/G/T, L being
	 * piecemaker.flap.probeLength, so that the probe never sits on a SNP.
	 */
	public static EndoPositionCalculator getEndoPositionCalculator(Properties props, Map<String, String> vars) {
		String probeLength = get(props, vars, "piecemaker.flap.probeLength");
		if (probeLength == null) {
			return null;
		}
		final int length = Integer.parseInt(probeLength);
		return new EndoPositionCalculator() {
			public int getEndoPosition(TargetFragment fragment) {
				String seq = fragment.seqString();
				int run = 0;
				for (int i = 0; i < seq.length(); i++) {
					run = "ACGT".indexOf(seq.charAt(i)) < 0 ? 0 : run + 1;
					if (run == length) {
						return i + 1 - length;
					}
				}
				return -1;
			}
		};
	}

	/** Keeps fragments with a flap of at most piecemaker.filter.maxFlap bases. */
	public static FragmentFilter getFragmentFilter(Properties props, Map<String, String> vars) {
		String maxFlap = get(props, vars, "piecemaker.filter.maxFlap");
		if (maxFlap == null) {
			return null;
		}
		final int max = Integer.parseInt(maxFlap);
		return new FragmentFilter() {
			public Predicate getFragmentPredicate(SelectorTarget st) {
				return new Predicate() {
					public boolean evaluate(Object object) {
						int endo = PropertyUtils.getEndoPosition((TargetFragment) object);
						return endo >= 0 && endo <= max;
					}
				};
			}
		};
	}

	public static CombinationSelector getCombinationSelector(Properties props, Map<String, String> vars) throws Exception {
		return (CombinationSelector) create(props, vars, "piecemaker.combinationSelector");
	}

	public static SuccessCalculator getSuccessCalculator(Properties props, Map<String, String> vars) throws Exception {
		return (SuccessCalculator) create(props, vars, "piecemaker.successCalculator");
	}

	public static FragmentSubSetSelector getFragmentSubSetSelector(Properties props, Map<String, String> vars) throws Exception {
		return (FragmentSubSetSelector) create(props, vars, "piecemaker.subSetSelector");
	}
}
