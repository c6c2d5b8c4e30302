/*
 * Base class for the pages of a step-by-step info dialog. Each page draws its own content into a
 * vertical area and gets a shared Back/Next button bar that hands navigation to a
 * CodeTogetherInfoController. init must run before createMainContent, because the button bar and
 * most widget helpers read fonts and page state from the controller. Subclasses supply
 * createContent and may override the hooks for the back button, button labels, activation, saving
 * and escape handling.
 */
package com.privavik.eclipse.codetogether.ui;

import com.privavik.eclipse.codetogether.CodeTogetherCore;
import com.privavik.eclipse.codetogether.ui.views.FlatButton;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;

public abstract class AbstractInfoPage {

	protected CodeTogetherInfoController controller;

	public void init(CodeTogetherInfoController controller) {
		this.controller = controller;
	}

	/**
	 * The button bar is added to parent after the content area, and the content cell grabs the
	 * spare space in both directions.
	 */
	public void createMainContent(Composite parent) {
		// main composite - two areas: content and buttons
		Composite content = new Composite(parent, SWT.NONE);
		content.setLayout(GridLayoutFactory.fillDefaults().margins(0, 0).spacing(10, 10).numColumns(1).create());
		content.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
		createContent(content);
		createButtonBar(parent);
	}

	public abstract void createContent(Composite content);

	public void createButtonBar(Composite parent) {
		Composite buttons = new Composite(parent, SWT.NONE);
		// The grid has two columns when a Back button is shown and one otherwise, so the buttons
		// sit in a single row. The bar itself is aligned to the end of its cell.
		buttons.setLayout(
				GridLayoutFactory.fillDefaults().numColumns(hasBack() ? 2 : 1).spacing(10, 0).margins(0, 0).create());

		buttons.setLayoutData(GridDataFactory.fillDefaults().align(SWT.END, SWT.FILL).create());

		if (hasBack()) {
			FlatButton btnBack = new FlatButton(getBackButtonText(), buttons, SWT.NONE);
			btnBack.setFont(controller.getDialogFont());
			btnBack.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseUp(MouseEvent e) {
					backPressed();
				}
			});
		}

		FlatButton btnNext = new FlatButton(getNextButtonText(), buttons, SWT.NONE);
		btnNext.setFont(controller.getDialogFont());
		// Navigation fires on mouse release over the FlatButton, not on a selection event.
		btnNext.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseUp(MouseEvent e) {
				nextPressed();
			}
		});
	}

	/**
	 * Returning false drops the Back button and makes the button grid one column wide.
	 */
	protected boolean hasBack() {
		return true;
	}

	protected void pageActive() {

	}

	protected void nextPressed() {
		controller.nextPage();
	}

	protected void backPressed() {
		controller.previousPage();
	}

	public void save() {

	}

	/**
	 * On the controller's last page the forward button reads Close instead of Next, but
	 * nextPressed still calls nextPage.
	 */
	public String getNextButtonText() {
		return controller.isLastPage() ? "Close" : "Next";
	}

	public String getBackButtonText() {
		return "Back";
	}

	protected CodeTogetherInfoController getController() {
		return controller;
	}

	protected Label createTitle(Composite composite, String title) {
		Label titleLabel = new Label(composite, SWT.NONE);
		titleLabel.setFont(controller.getTitleFont());
		titleLabel.setText(title);
		return titleLabel;
	}

	protected Label createHeader(Composite composite, String title) {
		Label titleLabel = new Label(composite, SWT.NONE);
		titleLabel.setFont(controller.getHeaderFont());
		titleLabel.setText(title);
		return titleLabel;
	}

	protected Label createParagraph(Composite parent, String text) {
		Label content = new Label(parent, SWT.WRAP);
		// A width hint of 350 with no height hint makes the wrapping label break lines at that
		// width and grow in height as needed.
		content.setLayoutData(GridDataFactory.swtDefaults().hint(350, -1).create());
		content.setFont(controller.getDialogFont());
		content.setText(text);
		return content;
	}

	protected Button createCheckboxButton(Composite parent, String text) {
		Button tmpWidget = new Button(parent, SWT.CHECK);
		tmpWidget.setFont(controller.getDialogFont());
		tmpWidget.setText(text);
		return tmpWidget;
	}

	protected Label createSmallParagraph(Composite parent, String text) {
		Label content = new Label(parent, SWT.WRAP);
		content.setLayoutData(GridDataFactory.swtDefaults().hint(350, -1).create());
		content.setFont(controller.getSmallFont());
		content.setText(text);
		return content;
	}

	/**
	 * With a null handler no selection listener is added, so clicking the link does nothing.
	 */
	protected Link createLink(Composite parent, String linkText, Font font, final Runnable handler) {
		Link link = new Link(parent, SWT.WRAP);
		link.setFont(font);
		link.setText(linkText);
		link.setLayoutData(GridDataFactory.swtDefaults().align(SWT.BEGINNING, SWT.CENTER).create());

		if (handler != null) {
			link.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					handler.run();
				}
			});
		}

		return link;
	}

	protected Label createImageLabel(Composite parent, String image) {
		final Label iconLabel = new Label(parent, SWT.NONE);
		// The image cell is fixed at 16 by 16 and does not grab extra space.
		GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.CENTER).hint(16, 16).grab(false, false).applyTo(iconLabel);
		iconLabel.setImage(CodeTogetherCore.getDefault().getImage(image));
		return iconLabel;
	}

	/**
	 * Returns false here, so a page allows escape only if a subclass overrides this.
	 */
	public boolean canEscape() {
		return false;
	}

}
