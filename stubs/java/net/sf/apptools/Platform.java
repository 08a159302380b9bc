// Stand-in for the missing net.sf.apptools workbench host (no registry serves it): a plain host that lets Disperse run.
package net.sf.apptools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.apptools.actions.ActionSet;
import net.sf.apptools.plugin.PlugInException;
import net.sf.apptools.task.Task;
import net.sf.apptools.ui.UIActivePlugIn;
import net.sf.apptools.ui.swing.SwingWorkbenchUI;

/** The host: its plug-ins, their action sets (shown as menus) and their background tasks. */
public class Platform {
	private final SwingWorkbenchUI ui;
	private final List<Object> plugIns = new ArrayList<Object>();
	private final List<ActionSet> actionSets = new ArrayList<ActionSet>();
	private final Map<Task, Thread> tasks = new HashMap<Task, Thread>();

	public Platform(SwingWorkbenchUI ui) {
		this.ui = ui;
		plugIns.add(ui);
	}

	/** Opens the workbench and activates the plug-in classes named. */
	public static void main(String[] args) throws Exception {
		Platform platform = new Platform(new SwingWorkbenchUI());
		platform.ui.show(platform);
		for (String name : args) {
			platform.activatePlugIn(Class.forName(name));
		}
	}

	public SwingWorkbenchUI getUI() {
		return ui;
	}

	/** The active plug-in of the type, or null. */
	public Object getPlugInInstance(Class<?> type) {
		for (Object plugIn : plugIns) {
			if (type.isInstance(plugIn)) {
				return plugIn;
			}
		}
		return null;
	}

	public void activatePlugIn(Class<?> type) throws PlugInException {
		UIActivePlugIn plugIn;
		try {
			plugIn = (UIActivePlugIn) type.newInstance();
		} catch (Exception e) {
			throw new PlugInException("Cannot start plug-in " + type.getName() + ": " + e);
		}
		plugIns.add(plugIn);
		plugIn.setup(this);
		ui.addComponent(type.getSimpleName(), plugIn.createFunctionalityUI());
	}

	public void addActionSet(ActionSet set) {
		actionSets.add(set);
		ui.showActionSets(actionSets);
	}

	public void removeActionSets(Object owner) {
		for (Iterator<ActionSet> i = actionSets.iterator(); i.hasNext(); ) {
			if (i.next().getOwner() == owner) {
				i.remove();
			}
		}
		ui.showActionSets(actionSets);
	}

	/** Shows the message; the cause, if any, goes to standard error. */
	public void handleError(String message, Throwable cause) {
		if (cause != null) {
			cause.printStackTrace();
		}
		ui.sendMessage(message, "Error", (byte) 0);
	}

	/** Runs the task on a thread of its own. */
	public void runTask(Task task) {
		Thread thread = new Thread(task);
		tasks.put(task, thread);
		thread.start();
	}

	/** Aborts the tasks still running, tears the plug-ins down and ends the program. */
	public void exit() {
		for (Map.Entry<Task, Thread> task : tasks.entrySet()) {
			if (task.getValue().isAlive()) {
				task.getKey().abort();
			}
		}
		for (Object plugIn : new ArrayList<Object>(plugIns)) {
			if (plugIn instanceof UIActivePlugIn) {
				((UIActivePlugIn) plugIn).teardown();
			}
		}
		System.exit(0);
	}
}
