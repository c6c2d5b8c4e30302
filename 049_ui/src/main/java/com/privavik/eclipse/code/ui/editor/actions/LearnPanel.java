/*
 * Provides a panel that is always visible, whose link and command handler both just record a
 * metric under the panel's ID.
 */
package com.privavik.eclipse.code.ui.editor.actions;

import com.privavik.eclipse.code.ui.metrics.ControlPanelMetricsProvider;
import com.privavik.eclipse.code.webicons.WebIcon;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;

public class LearnPanel extends AbstractGenericPanel {

	public LearnPanel() {
		super("Learn about Angular", "learn");
	}

	@Override
	public boolean isVisible() {
		return true;
	}

	@Override
	protected void inputChanged() {
	};
	
	@Override
	protected String getIconID() {
		return "materialdesign:angular";
	}

	@Override
	protected void createActions(Composite mainComposite) {
		// The icon is drawn 11 by 10 in linkColor.
		Image img = WebIcon.lookupByID("materialdesign:open-in-app", true).createImage(linkColor, 11, 10);
		createLinkWithImage(mainComposite, img, "Explore", "Explore Angular Resources", () -> {
			openLearnPanel();
		});
	}

	@Override
	public void executeByHandler() {
		openLearnPanel();
	}

	/**
	 * Shared by the link callback and executeByHandler, so both paths record the same ID with
	 * ControlPanelMetricsProvider.
	 */
	private void openLearnPanel() {
		ControlPanelMetricsProvider.record(getID());
	}
}
