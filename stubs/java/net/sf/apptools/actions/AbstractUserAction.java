// Stand-in for the missing net.sf.apptools workbench host (no registry serves it): a plain host that lets Disperse run.
package net.sf.apptools.actions;

public abstract class AbstractUserAction implements UserAction {
	private final String name, description;

	public AbstractUserAction(String name, String description) {
		this.name = name;
		this.description = description;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}
}
