// Stand-in for the missing net.sf.apptools workbench host (no registry serves it): a plain host that lets Disperse run.
package net.sf.apptools.ui;

import java.awt.Component;

import net.sf.apptools.Platform;
import net.sf.apptools.plugin.PlugInException;

/** A plug-in with a component that the workbench shows. */
public interface UIActivePlugIn {
	void setup(Platform platform) throws PlugInException;
	Component createFunctionalityUI();
	boolean teardown();
}
