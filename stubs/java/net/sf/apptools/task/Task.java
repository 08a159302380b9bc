// Stand-in for the missing net.sf.apptools workbench host (no registry serves it): a plain host that lets Disperse run.
package net.sf.apptools.task;

public interface Task extends Runnable {
	void addListener(ProgressListener listener);
	void abort();
}
