/*
 * Offers, for every file and also in the editor panel, a way to open a terminal in the folder that
 * holds the edited file. The title names that folder. Both the Terminal link and the key-bound
 * handler call executeCommand, which records a metric and asks the engine for the terminal. Only
 * the link also disposes the panel container.
 */
package com.privavik.eclipse.code.ui.editor.actions;

import com.privavik.eclipse.code.core.engine.EngineService;
import com.privavik.eclipse.code.ui.common.PlatformUIUtil;
import com.privavik.eclipse.code.ui.editor.ClickableLabel;
import com.privavik.eclipse.code.ui.extensions.UIHelper;
import com.privavik.eclipse.code.ui.metrics.ControlPanelMetricsProvider;
import com.privavik.eclipse.code.webicons.IconColor;
import com.privavik.eclipse.code.webicons.WebIcon;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * File panel allowing to go parent and open terminal in that folder.
 */
public class GoParentInTerminalPanel extends AbstractGenericPanel {

	public GoParentInTerminalPanel() {
		super("Go to", "open-terminal");
	}

	@Override
	public boolean isVisible() {
		return true;
	}

	@Override
	public boolean supportsEditorPanel() {
		return true;
	}

	@Override
	protected void inputChanged() {

	}

	@Override
	protected String getIconID() {
		return "materialdesign:console";
	}

	@Override
	protected void createActions(Composite mainComposite) {
		// The icon is tinted with the panel's link colour at 11 by 10 pixels.
		Image img = WebIcon.lookupByID("materialdesign:open-in-app", true).createImage(linkColor, 11, 10);
		createLinkWithImage(mainComposite, img, "Terminal", "Open Terminal+ in this file location", () -> {
			executeCommand();
			if (container != null) {
				container.dispose();
			}
		});
	}

	private void executeCommand() {
		ControlPanelMetricsProvider.record(getID());

		// file.getParent() is the containing folder, the same one named in the title.
		EngineService.getEngine().makeTerminal(file.getParent());
	}

	/**
	 * Builds the title with the parent folder name in quotes; for example, the title "Go to" and
	 * folder src give Go to "src".
	 */
	@Override
	protected void createTitle(Composite titleComposite) {
		String titleDecoratorIcon = getTitleDecoratorIcon();

		// A third column is added only when a decorator icon exists, so the grid never holds an
		// empty cell.
		int columns = titleDecoratorIcon != null ? 3 : 2;
		GridLayoutFactory.fillDefaults().margins(0, 0).spacing(3, 0).numColumns(columns).applyTo(titleComposite);
		Label iconLabel = new Label(titleComposite, SWT.NONE);
		// Under the dev style theme, each label opts out of CSS background styling and copies the
		// composite's background instead.
		if (PlatformUIUtil.isDevStyleInUse()) {
			iconLabel.setData("skip.css.background", "true"); //$NON-NLS-1$ //$NON-NLS-2$
			iconLabel.setBackground(titleComposite.getBackground());
		}
		iconLabel.setImage(getTitleIcon());
		GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.CENTER).grab(false, false).applyTo(iconLabel);

		Label titleLabel = new Label(titleComposite, SWT.NONE);
		if (PlatformUIUtil.isDevStyleInUse()) {
			titleLabel.setData("skip.css.background", "true"); //$NON-NLS-1$ //$NON-NLS-2$
			titleLabel.setBackground(titleComposite.getBackground());
		}

		titleLabel.setText(title + " \"" + file.getParent().getName() + "\"");
		new UIHelper.LabelTrimmer(titleLabel);
		titleLabel.setFont(UIHelper.getInstance().getNormalFont());
		titleLabel.setToolTipText(getKeyBinding());
		// The small width hint combined with grab lets the title shrink down to 20 pixels or take
		// spare space, so a long folder name need not widen the row.
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).indent(2, 0).hint(20, SWT.DEFAULT).grab(true, false)
				.applyTo(titleLabel);

		if (titleDecoratorIcon != null) {
			ClickableLabel configLabel = new ClickableLabel(titleComposite, titleComposite.getBackground(),
					WebIcon.lookupByID(titleDecoratorIcon, true).createImage(IconColor.foreground, 10),
					null);
			GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.TOP).grab(false, false)
					.applyTo(configLabel.getControl());
			configLabel.addListener(() -> titleDecorationClicked());
		}

		GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.CENTER).applyTo(titleComposite);
	}

	@Override
	public void executeByHandler() {
		executeCommand();
	}
}
