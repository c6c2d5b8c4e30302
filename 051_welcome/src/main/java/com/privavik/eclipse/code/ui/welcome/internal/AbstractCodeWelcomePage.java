/*
 * Base for the pages of a multi-page welcome dialog. init stores the controller, and the
 * controller's fonts and navigation back every builder method, so init must run before any of
 * them. Subclasses fill the left column and the right content. createRightColumn wraps that
 * content and adds a Back/Next bar. The protected helpers build labels, paragraphs, icon rows,
 * links and feature grids with shared sizes. The icon helpers free each image when its label is
 * disposed.
 */
package com.privavik.eclipse.code.ui.welcome.internal;

import com.privavik.eclipse.code.webicons.IconColor;
import com.privavik.eclipse.code.webicons.WebIcon;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;

/**
 * Template class to provide for individual pages that can work with the {@link CodeWelcomeController}.
 *
 */
public abstract class AbstractCodeWelcomePage {

	protected CodeWelcomeController controller;

	public void init(CodeWelcomeController controller) {
		this.controller = controller;
	}

	public abstract void createLeftColumn(Composite parent);
	
	/**
	 * The content sits in a single-column composite that grabs all spare space; the button bar
	 * goes into parent, below it, not into that composite.
	 */
	public void createRightColumn(Composite parent) {
		Composite c = new Composite(parent, SWT.NONE);
		c.setLayout(GridLayoutFactory.fillDefaults()
				.margins(0, 0)
				.spacing(10, 10)
				.numColumns(1)
				.create());
		c.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
		createRightContent(c);
		createButtonBar(parent);
	}
	
	public abstract void createRightContent(Composite parent);	
	
	public void createButtonBar(Composite parent) {
		Composite c = new Composite(parent, SWT.NONE);
		// With a back button the bar has two columns, otherwise one, so Next is always the last
		// cell.
		c.setLayout(GridLayoutFactory.fillDefaults()
				.numColumns(hasBack() ? 2 : 1)
				.spacing(10, 0)
				.margins(0,0)
				.create());
		// END alignment pushes the bar to the right edge of the parent's cell.
		c.setLayoutData(GridDataFactory.fillDefaults().align(SWT.END, SWT.FILL).create());
		if (hasBack()) {
			FlatButton back = new FlatButton(getBackButtonText(), c, SWT.NONE);
			back.setFont(controller.getDialogFont());
		    // The buttons react to mouse-up, not to a selection event.
		    back.addMouseListener(new MouseAdapter() {
		        public void mouseUp(MouseEvent e) {
		        	backPressed();
		        }
		    });
		}
		FlatButton next = new FlatButton(getNextButtonText(), c, SWT.NONE);
		next.setFont(controller.getDialogFont());
	    next.addMouseListener(new MouseAdapter() {
	        public void mouseUp(MouseEvent e) {
	        	nextPressed();
	        }
	    });				
	}
	
	/**
	 * Override to return false on a page that should show only the Next button.
	 */
	protected boolean hasBack() {
		return true;
	}
	
	/**
	 * Hook for subclasses when the page is shown; empty here.
	 */
	protected void pageActive() {
		
	}

	protected void nextPressed() {
		controller.nextPage();
	}

	protected void backPressed() {
		controller.previousPage();
	}
	
	public void save() {
		// no-op until subclass
	}
	
	public String getNextButtonText() {
		// The Next button reads "Close" on the last page; the text is fixed when the bar is built.
		return controller.isLastPage() ? "Close" : "Next";
	}
	
	public String getBackButtonText() {
		return "Back";
	}
	
	protected CodeWelcomeController getController() {
		return controller;
	}
	
	protected Label createTitle(Composite parent, String text) {
		Label label = new Label(parent, SWT.NONE);
		label.setFont(controller.getTitleFont());
		label.setText(text);
		return label;
	}
	
	protected Label createHeader(Composite parent, String text) {
		Label label = new Label(parent, SWT.NONE);
		label.setFont(controller.getHeaderFont());
		label.setText(text);
		return label;
	}
	
	protected Label createParagraph(Composite parent, String text) {
		Label label = new Label(parent, SWT.WRAP);
		// A width hint of 350 with a default height (-1) makes the text wrap at 350 pixels.
		label.setLayoutData(GridDataFactory.swtDefaults().hint(350, -1).create());
		label.setFont(controller.getDialogFont());
		label.setText(text);
		return label;
	}
	
	protected Button createCheckboxButton(Composite parent, String text) {
		Button button = new Button(parent, SWT.CHECK);
		button.setFont(controller.getDialogFont());
		button.setText(text);
		return button;
	}	
	
	protected Label createSmallParagraph(Composite parent, String text) {
		Label label = new Label(parent, SWT.WRAP);
		label.setLayoutData(GridDataFactory.swtDefaults().hint(350, -1).create());
		label.setFont(controller.getSmallFont());
		label.setText(text);
		return label;
	}
	
	protected Composite createWebFontLabel(Composite parent, String text, String icon, IconColor color) {
		return createWebFontLabel(parent, text, icon, color, controller.getDialogFont());
	}
	
	protected Composite createWebFontLabel(Composite parent, String text, String icon, IconColor color, Font font) {
		// This uses a 14 by 14 icon, default layout data for the text and no vertical indent.
		return createWebFontLabel(parent, text, icon, color, font, 14, 14, GridDataFactory.swtDefaults(), 0);
	}
	
	protected Composite createWebFontLabel(Composite parent, String text, String icon, IconColor color, Font font, int x, int y, GridDataFactory labelFactory, int vIndent) {
		Composite c = new Composite(parent, SWT.NONE);
		// Two columns with 2-pixel spacing hold the icon and its text; the extra 1-pixel left
		// margin nudges the row right.
		c.setLayout(GridLayoutFactory.fillDefaults().spacing(2,0).margins(0,0).numColumns(2).extendedMargins(1, 0, 0, 0).create());
		c.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		Label label = new Label(c, SWT.NONE);
		Image image = WebIcon.lookupByID(icon, false).createImage(color, x, y);
		label.setImage(image);
		// Each icon image is freed when its label is disposed; the other icon helpers here do the
		// same.
		label.addDisposeListener(e -> image.dispose());
		label.setLayoutData(GridDataFactory.swtDefaults().align(SWT.BEGINNING, SWT.CENTER).indent(0, vIndent).create());
		label = new Label(c, SWT.WRAP);
		label.setFont(font);
		label.setText(text);
		// align changes and returns the caller's factory, so a factory passed in keeps this
		// alignment afterwards.
		label.setLayoutData(labelFactory.align(SWT.BEGINNING, SWT.CENTER).create());
		return c;
	}
	
	protected Composite createFeaturedArea(Composite parent, String title, String text, String icon, IconColor color) {
		Composite c = new Composite(parent, SWT.NONE);
		c.setLayout(GridLayoutFactory.fillDefaults().spacing(2,0).margins(0,0).numColumns(2).extendedMargins(1, 0, 0, 0).create());
		c.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		Label label = new Label(c, SWT.NONE);
		Image image = WebIcon.lookupByID(icon, false).createImage(color, 16, 16);
		label.setImage(image);
		label.addDisposeListener(e -> image.dispose());
		label.setLayoutData(GridDataFactory.swtDefaults().align(SWT.BEGINNING, SWT.CENTER).create());
		label = new Label(c, SWT.WRAP);
		label.setFont(controller.getBoldDialogFont());
		label.setText(title);
		label.setLayoutData(GridDataFactory.swtDefaults().align(SWT.BEGINNING, SWT.CENTER).hint(350, -1).create());
		label = new Label(c, SWT.WRAP);
		label.setFont(controller.getDialogFont());
		label.setText(text);
		// The body spans both columns and is indented 18 pixels, matching the 16-pixel icon plus
		// 2-pixel spacing. Its 332-pixel hint keeps its right edge at 350, level with the title.
		label.setLayoutData(GridDataFactory.swtDefaults().align(SWT.BEGINNING, SWT.CENTER).indent(18, 0).hint(332, -1).span(2, 1).create());
		return c;
	}
	
	protected Composite createWebFontLink(Composite parent, String text, String icon, IconColor color, Font font, Runnable handler) {
		Composite c = new Composite(parent, SWT.NONE);
		c.setLayout(GridLayoutFactory.fillDefaults().spacing(2,0).margins(0,0).numColumns(2).extendedMargins(1, 0, 0, 0).create());
		c.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		Label label = new Label(c, SWT.NONE);
		Image image = WebIcon.lookupByID(icon, false).createImage(color, 14, 14);
		label.setImage(image);
		label.addDisposeListener(e -> image.dispose());
		label.setLayoutData(GridDataFactory.swtDefaults().align(SWT.BEGINNING, SWT.CENTER).create());
		Link link = new Link(c, SWT.WRAP);
		link.setFont(font);
		link.setText(text);
		link.setLayoutData(GridDataFactory.swtDefaults().align(SWT.BEGINNING, SWT.CENTER).create());
		// With a null handler the link is shown but does nothing when clicked.
		if (handler != null) {
			link.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					handler.run();
				}
			});
		}
		return c;
	}
	
	protected Link createLink(Composite parent, String text, Font font, Runnable handler) {
		Link link = new Link(parent, SWT.WRAP);
		link.setFont(font);
		link.setText(text);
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
	
	protected Composite createFeaturesGrid(Composite parent, String icon, IconColor color, String... text) {
		// Defaults to two equal-width columns.
		return createFeaturesGrid(parent, icon, color, 2, text);
	}
	
	protected Composite createFeaturesGrid(Composite parent, String icon, IconColor color, int columns, String... text) {
		Composite c = new Composite(parent, SWT.NONE);
		c.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		c.setLayout(GridLayoutFactory.fillDefaults().spacing(4,4).margins(0,0).numColumns(columns).equalWidth(true).extendedMargins(0, 0, 0, 0).create());
		// Each string becomes one icon-and-text cell filled row by row; five strings in two
		// columns give three rows, the last with one empty cell.
		for (String next : text) {
			createWebFontLabel(c, next, icon, color);
		}
		return c;
	}	
	
	/**
	 * Pages refuse to be escaped unless a subclass overrides this.
	 */
	public boolean canEscape() {
		return false;
	}
}
