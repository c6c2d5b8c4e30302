/*
 * Passes every progress call on to each wrapped monitor in the order given, so one task can report
 * to several monitors at once. isCanceled returns true as soon as any wrapped monitor reports
 * cancellation. With no monitors, every call does nothing and isCanceled returns false.
 */
package com.privavik.eclipse.code.core.util;

import org.eclipse.core.runtime.IProgressMonitor;

public class CombiningProgressMonitor implements IProgressMonitor {

	private IProgressMonitor[] progress;

	public CombiningProgressMonitor(IProgressMonitor... progress) {
		// The array is stored as passed, without a copy.
		this.progress = progress;
	}

	@Override
	public void beginTask(String name, int totalWork) {
		for (IProgressMonitor next : progress) {
			next.beginTask(name, totalWork);
		}
	}

	@Override
	public void done() {
		for (IProgressMonitor next : progress) {
			next.done();
		}
	}

	@Override
	public void internalWorked(double work) {
		for (IProgressMonitor next : progress) {
			next.internalWorked(work);
		}
	}

	@Override
	public boolean isCanceled() {
		for (IProgressMonitor next : progress) {
			if (next.isCanceled()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void setCanceled(boolean value) {
		for (IProgressMonitor next : progress) {
			next.setCanceled(value);
		}
	}

	@Override
	public void setTaskName(String name) {
		for (IProgressMonitor next : progress) {
			next.setTaskName(name);
		}
	}

	@Override
	public void subTask(String name) {
		for (IProgressMonitor next : progress) {
			next.subTask(name);
		}
	}

	@Override
	public void worked(int work) {
		for (IProgressMonitor next : progress) {
			next.worked(work);
		}
	}

}
