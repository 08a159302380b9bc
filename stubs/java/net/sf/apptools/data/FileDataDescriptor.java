// Stand-in for the missing net.sf.apptools workbench host (no registry serves it): a plain host that lets Disperse run.
package net.sf.apptools.data;

/** A file; its value is a java.io.File, null when none is given. */
public class FileDataDescriptor extends DataDescriptor {
	private final boolean required;

	public FileDataDescriptor(String name, String description, String key, boolean required) {
		super(name, description, key);
		this.required = required;
	}

	public boolean isRequired() {
		return required;
	}
}
