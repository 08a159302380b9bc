// Stand-in for the missing net.sf.apptools workbench host (no registry serves it): a plain host that lets Disperse run.
package net.sf.apptools.actions;

/** Actions shown as a menu at a path such as Disperse/Run; lower priorities come first. */
public class ActionSet {
	private final UserAction[] actions;
	private final String path;
	private final Object owner;
	private final int priority;

	public ActionSet(UserAction[] actions, String path, Object owner, int priority) {
		this.actions = actions;
		this.path = path;
		this.owner = owner;
		this.priority = priority;
	}

	public UserAction[] getActions() {
		return actions;
	}

	public String getPath() {
		return path;
	}

	public Object getOwner() {
		return owner;
	}

	public int getPriority() {
		return priority;
	}
}
