// Stand-in for the missing net.sf.apptools workbench host (no registry serves it): a plain host that lets Disperse run.
package net.sf.apptools.data;

/** A yes or no; its value is a Boolean. */
public class BooleanDescriptor extends DataDescriptor {

	public BooleanDescriptor(String name, String description, String key) {
		super(name, description, key);
	}
}
