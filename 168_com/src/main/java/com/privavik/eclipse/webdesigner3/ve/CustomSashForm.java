package com.privavik.eclipse.webdesigner3.ve;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Sash;

/**
 * A sash form that tells its listeners the two panes' weights each time the user has moved its divider.
 */
public class CustomSashForm extends SashForm {

	/** Told the weights of the first and second control after the divider has moved. */
	public interface ICustomSashFormListener {
		void dividerMoved(int firstControlWeight, int secondControlWeight);
	}

	private final List<ICustomSashFormListener> customSashFormListeners = new ArrayList<ICustomSashFormListener>();

	public CustomSashForm(Composite parent, int style) {
		super(parent, style);
		final Listener sashMoved = new Listener() {
			public void handleEvent(Event event) {
				if (event.widget instanceof Sash && ((Sash) event.widget).getParent() == CustomSashForm.this
						&& event.detail != SWT.DRAG) {
					// the sash form sets the new weights in its own listener, which runs after this filter
					getDisplay().asyncExec(new Runnable() {
						public void run() {
							fireDividerMoved();
						}
					});
				}
			}
		};
		getDisplay().addFilter(SWT.Selection, sashMoved);
		addListener(SWT.Dispose, new Listener() {
			public void handleEvent(Event event) {
				getDisplay().removeFilter(SWT.Selection, sashMoved);
			}
		});
	}

	public void addCustomSashFormListener(ICustomSashFormListener listener) {
		customSashFormListeners.add(listener);
	}

	public void removeCustomSashFormListener(ICustomSashFormListener listener) {
		customSashFormListeners.remove(listener);
	}

	void fireDividerMoved() {
		if (isDisposed()) {
			return;
		}
		int[] weights = getWeights();
		if (weights.length < 2) {
			return;
		}
		for (ICustomSashFormListener listener : new ArrayList<ICustomSashFormListener>(customSashFormListeners)) {
			listener.dividerMoved(weights[0], weights[1]);
		}
	}
}
