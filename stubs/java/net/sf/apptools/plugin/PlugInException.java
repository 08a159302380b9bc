// Stand-in for the missing net.sf.apptools workbench host (no registry serves it): a plain host that lets Disperse run.
package net.sf.apptools.plugin;

public class PlugInException extends Exception {
	public PlugInException(String message) {
		super(message);
	}
}
