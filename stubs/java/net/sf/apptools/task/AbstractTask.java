// Stand-in for the missing net.sf.apptools workbench host (no registry serves it): a plain host that lets Disperse run.
package net.sf.apptools.task;

import java.util.ArrayList;
import java.util.List;

import net.sf.apptools.Platform;

/** A task that tells its listeners of its progress, its end and its abort. */
public abstract class AbstractTask implements Task, ProgressModel {
	private final List<ProgressListener> listeners = new ArrayList<ProgressListener>();
	private final Platform platform;
	protected int maxProgress;

	/** The progress runs from minProgress to maxProgress (-1: unknown), starting at progress. */
	public AbstractTask(String name, int minProgress, int maxProgress, int progress, Platform platform) {
		this.maxProgress = maxProgress;
		this.platform = platform;
	}

	public void addListener(ProgressListener listener) {
		listeners.add(listener);
	}

	public int getMaxProgress() {
		return maxProgress;
	}

	protected void setProgress(int progress) {
		for (ProgressListener l : listeners) {
			l.progressChanged(this, progress);
		}
	}

	public void setCompleted() {
		for (ProgressListener l : listeners) {
			l.taskCompleted(this);
		}
	}

	public void abort() {
		for (ProgressListener l : listeners) {
			l.taskAborted(this);
		}
	}

	/** Reports the error through the platform. */
	public void handleError(Throwable e) {
		platform.handleError(e.getMessage(), e);
	}
}
