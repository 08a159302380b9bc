// Stand-in for the missing net.sf.apptools workbench host (no registry serves it): a plain host that lets Disperse run.
package net.sf.apptools.data;

/** Describes one value of a form: its label, tip and the key it is held under. */
public abstract class DataDescriptor {
	private final String name, description, key;

	protected DataDescriptor(String name, String description, String key) {
		this.name = name;
		this.description = description;
		this.key = key;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getKey() {
		return key;
	}
}
