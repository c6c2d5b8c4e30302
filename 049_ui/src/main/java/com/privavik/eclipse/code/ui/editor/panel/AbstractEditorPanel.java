/*
 * Base for a collapsible strip spanning two columns of a parent grid layout, with a
 * theme-dependent background, starting hidden at zero height. show, hide and close post work to
 * the UI thread. There, showPanel fills the composite through createContent and restores its
 * height, and hidePanel collapses it; both re-lay out the parent, and the visible flag turns
 * repeated transitions into no-ops.
 */
package com.privavik.eclipse.code.ui.editor.panel;

import com.privavik.eclipse.code.ui.common.PlatformUIUtil;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public abstract class AbstractEditorPanel {
	private Composite panelComposite;
	private Boolean visible;

	public AbstractEditorPanel(Composite parent) {
		panelComposite = new Composite(parent, SWT.NONE);
		// This starts as true so that the hidePanel call at the end of the constructor passes its
		// guard and actually collapses the panel.
		visible = true;

		GridData data = new GridData(GridData.FILL, SWT.TOP, true, false, 2, 1);
		data.grabExcessHorizontalSpace = true;
		data.heightHint = 0;
		panelComposite.setLayoutData(data);

		if (!PlatformUIUtil.isEclipseDarkTheme()) {
			panelComposite.setData("skip.css.background", "true");
		}
		final Color surveyBackground;
		if (PlatformUIUtil.isDarkThemeUsed()) {
			surveyBackground = getDarkerColor(Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
		} else {
			surveyBackground = new Color(panelComposite.getDisplay(), 250, 250, 250);
        }

		// Both branches allocate a new Color, which is released here when the composite is
		// disposed.
		panelComposite.addDisposeListener(e -> {
			if (surveyBackground != null) {
				surveyBackground.dispose();
			}
		});

		panelComposite.setBackground(surveyBackground);
		hidePanel();
	}

	/**
	 * asyncExec lets non-UI threads, such as background jobs, change the panel safely on the UI
	 * thread.
	 */
	public void show() {
		Display.getDefault().asyncExec(() -> {
			showPanel();
		});
	}

	public void hide() {
		Display.getDefault().asyncExec(() -> {
			hidePanel();
		});
	}

	public void close() {
		Display.getDefault().asyncExec(() -> {
			hidePanel();
			panelComposite.dispose();
		});
	}

	public boolean isVisible() {
		return visible;
	}

	public boolean isDisposed() {
		return panelComposite == null || panelComposite.isDisposed();
	}

	protected abstract void createContent(Composite parent);

	protected void showPanel() {
		synchronized (visible) {
			if (isDisposed() || visible) {
				return;
			}
			((GridData) panelComposite.getLayoutData()).heightHint = SWT.DEFAULT;
			createContent(panelComposite);
			panelComposite.setVisible(true);
			visible = true;
			panelComposite.getParent().layout(true);
		}
	}

	protected synchronized void hidePanel() {
		synchronized (visible) {
			if (isDisposed() || !visible) {
				return;
			}
			((GridData) panelComposite.getLayoutData()).heightHint = 0;
			panelComposite.setVisible(false);
			visible = false;
			panelComposite.getParent().layout(true);
		}
	}

	public Composite getPanelComposite() {
		return panelComposite;
	}

	/**
	 * Each channel is scaled by 0.85 and truncated; for example, (240, 240, 240) becomes (204,
	 * 204, 204).
	 */
	private Color getDarkerColor(Color color) {
		double multiplier = 0.85;
		int r = (int) (color.getRed() * multiplier);
		int g = (int) (color.getGreen() * multiplier);
		int b = (int) (color.getBlue() * multiplier);
		return new Color(color.getDevice(), r, g, b);
	}
}
