package com.privavik.eclipse.core.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Undoes the steps of a multi-step operation when it fails: each step adds a Disposable; the caller
 * calls discharge() once all steps succeeded and doFinally() in its finally block. doFinally()
 * disposes the remaining items, newest first, unless the guard was discharged.
 */
public class DisposalGuard {

	private final List<Disposable> items = new ArrayList<Disposable>();
	private boolean discharged;

	public void add(Disposable item) {
		items.add(item);
	}

	public void remove(Disposable item) {
		items.remove(item);
	}

	public void discharge() {
		discharged = true;
	}

	public void doFinally() {
		if (discharged)
			return;
		for (int i = items.size() - 1; i >= 0; i--) {
			try {
				items.get(i).dispose();
			} catch (RuntimeException e) {
				// one failing undo step does not stop the others
			}
		}
		items.clear();
	}
}
