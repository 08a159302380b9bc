// Stand-in for the missing net.sf.apptools workbench host (no registry serves it): a plain host that lets Disperse run.
package net.sf.apptools.task;

public interface ProgressListener {
	void taskCompleted(ProgressModel source);
	void taskAborted(ProgressModel source);
	void statusChanged(ProgressModel source, int level, String status);
	void progressChanged(ProgressModel source, int newProgress);
}
