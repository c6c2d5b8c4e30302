package com.privavik.eclipse.webdesigner3.ve;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Sash;

/**
 * A sash form that tells its listeners the two panes' weights each time the user has moved its divider. A collapsed
 * pane (weight 0, which a drag never leaves and SWT's sash form will not drag open) comes back when the user presses
 * the divider: at the split the panes had last, or an even one.
 */
public class CustomSashForm extends SashForm {

	/** Told the weights of the first and second control after the divider has moved. */
	public interface ICustomSashFormListener {
		void dividerMoved(int firstControlWeight, int secondControlWeight);
	}

	private final List<ICustomSashFormListener> customSashFormListeners = new ArrayList<ICustomSashFormListener>();

	/** The weights of the last split that showed every pane; null before there was one. */
	private int[] lastSplit;

	public CustomSashForm(Composite parent, int style) {
		super(parent, style);
		final Listener sashMoved = new Listener() {
			public void handleEvent(Event event) {
				if (!(event.widget instanceof Sash) || ((Sash) event.widget).getParent() != CustomSashForm.this) {
					return;
				}
				final boolean collapsed = collapsed(getWeights());
				if (event.detail != SWT.DRAG || collapsed) {
					// the sash form sets the new weights in its own listener, which runs after this filter (for a
					// collapsed pane, a sliver at most)
					getDisplay().asyncExec(new Runnable() {
						public void run() {
							if (collapsed) {
								restoreSplit();
							}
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

	@Override
	public void setWeights(int[] weights) {
		super.setWeights(weights);
		keepSplit(getWeights());
	}

	private void keepSplit(int[] weights) {
		if (!collapsed(weights)) {
			lastSplit = weights;
		}
	}

	private static boolean collapsed(int[] weights) {
		for (int weight : weights) {
			if (weight == 0) {
				return true;
			}
		}
		return false;
	}

	/** Gives the panes the last split that showed them all, or an even one. */
	void restoreSplit() {
		if (isDisposed()) {
			return;
		}
		int[] weights = getWeights();
		if (lastSplit == null || lastSplit.length != weights.length) {
			Arrays.fill(weights, 1);
			setWeights(weights);
		} else {
			setWeights(lastSplit);
		}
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
		keepSplit(weights);
		for (ICustomSashFormListener listener : new ArrayList<ICustomSashFormListener>(customSashFormListeners)) {
			listener.dividerMoved(weights[0], weights[1]);
		}
	}
}
