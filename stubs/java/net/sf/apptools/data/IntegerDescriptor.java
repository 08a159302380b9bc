// Stand-in for the missing net.sf.apptools workbench host (no registry serves it): a plain host that lets Disperse run.
package net.sf.apptools.data;

/** A whole number from min to max; its value is an Integer. */
public class IntegerDescriptor extends DataDescriptor {
	private final int min, max;

	public IntegerDescriptor(String name, String description, String key, int min, int max) {
		super(name, description, key);
		this.min = min;
		this.max = max;
	}

	public int getMin() {
		return min;
	}

	public int getMax() {
		return max;
	}
}
