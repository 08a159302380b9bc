// Stand-in for the missing net.sf.apptools workbench host (no registry serves it): a plain host that lets Disperse run.
package net.sf.apptools.actions;

public interface UserAction {
	String getName();
	String getDescription();
	void execute();
}
