/*
 * Wraps an IProgressMonitor so that frequent subTask calls only store a string; a background
 * thread started in the constructor forwards the latest stored name every 25 ms. Other calls go
 * straight to the wrapped monitor, and dispose must be called to stop the thread.
 */
package com.privavik.eclipse.code.core.common;

import org.eclipse.core.runtime.IProgressMonitor;

public class FastProgressMonitor implements IProgressMonitor {

	private IProgressMonitor progressMonitor;
	private String subTask;
	private String taskName;
	
	private Thread refreshThread = new Thread("Fast progress monitor thread") {
		public void run() {
			while (!interrupted()) {
				String subCopy, taskCopy;
				// Taking and clearing the pending names under the lock passes on only the newest
				// one; names overwritten in between are dropped.
				synchronized (FastProgressMonitor.this) {
					subCopy = subTask;
					subTask = null;

					taskCopy = taskName;
					taskName = null;
				}
				
				if (subCopy != null)
					progressMonitor.subTask(subCopy);
				if (taskName != null)
					progressMonitor.setTaskName(taskCopy);
					
				try {
					sleep(25);
				}
				catch (InterruptedException ex) {
					return;
				}				
			}
		}		
	};
	
	public FastProgressMonitor(IProgressMonitor progressMonitor) {
		this.progressMonitor = progressMonitor;
		refreshThread.start();
	}
	
	public void beginTask(String name, int totalWork) {
		synchronized (this) {
			progressMonitor.beginTask(name, totalWork);
			// Clearing pending names stops a leftover subtask from the previous task being shown
			// under the new one.
			subTask = null;
			taskName = null;
		}		
	}

	public void done() {
		synchronized (this) {
			progressMonitor.done();
			subTask = null;
			taskName = null;
		}		
	}

	public void dispose() {
		refreshThread.interrupt();
	}
	
	public void internalWorked(double work) {
		progressMonitor.internalWorked(work);
	}

	public boolean isCanceled() {
		return progressMonitor.isCanceled();
	}

	public void setCanceled(boolean value) {
		progressMonitor.setCanceled(value);
	}

	public void setTaskName(String name) {
		synchronized (this) {
			progressMonitor.setTaskName(name);
		}		
	}

	public void subTask(String name) {
		synchronized (this) {
			subTask = name;
		}		
	}

	public void worked(int work) {
		progressMonitor.worked(work);
	}
}
