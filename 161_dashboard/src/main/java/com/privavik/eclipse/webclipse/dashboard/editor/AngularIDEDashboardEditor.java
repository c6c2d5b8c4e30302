/*
 * Builds the dashboard page body: an outer fill-layout composite holding a scrolled area that
 * scrolls both ways. Its content stacks a Get Started section above a news section.
 * createBaseComposite must run before reflow, because it creates the scrolled composite that
 * reflow lays out and resizes. Each section is a titled grid whose inner composite is handed to a
 * controller that fills it.
 */
package com.privavik.eclipse.webclipse.dashboard.editor;

import com.privavik.eclipse.dashboard.common.rss.NewItemsCompositeController;
import com.privavik.eclipse.webclipse.dashboard.ui.WebclipseDashboardUIHelper;

import org.eclipse.e4.ui.css.core.engine.CSSEngine;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class AngularIDEDashboardEditor {

	private ScrolledComposite sc;
	private Composite mainComposite;

	/**
	 * Returns con, the outer composite made by the helper's toolkit; the toolkit argument adapts
	 * the scrolled area and creates its content.
	 */
	public Composite createBaseComposite(WebclipseDashboardUIHelper helper, Composite parent, FormToolkit toolkit, CSSEngine cssEngine) {
				
		Composite con = helper.getToolkit().createComposite(parent);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).applyTo(con);
		// FillLayout makes the single scrolled child take all of con's area.
		con.setLayout(new FillLayout());
		
		// create scrolled composite
	    sc = new ScrolledComposite(con, SWT.H_SCROLL | SWT.V_SCROLL);
	    // With both expand flags set, the content stretches to the visible area but never below
	    // the minimum size set in reflow, so scroll bars appear only when the content is larger.
	    sc.setExpandVertical(true);
	    sc.setExpandHorizontal(true);
	    toolkit.adapt(sc);
	    

	    // set composite as content to scrolledComposite
	    Composite cont = toolkit.createComposite(sc);
	    sc.setContent(cont);
	
	    // set layout on composite
	    cont.setLayout(new GridLayout(1, false));
	    
	    GridLayout ml = new GridLayout(1, false);
	    ml.verticalSpacing = 8;
		// Single-column grid that grabs both directions, with 8 pixels between stacked sections.
		mainComposite = helper.createGridComposite(cont, true, true, ml);
		
		// Sections are added in this order, which puts Get Started above the news.
		createGetStartedComposite(mainComposite, helper, cssEngine);
		
		createNewItemsComposite(mainComposite, helper, cssEngine);

		return con;
	}

	/**
	 * Title row, then a centered grid of two equal columns placed 30 pixels apart with no side
	 * margin; GetStartedCompositeController fills it.
	 */
	private void createGetStartedComposite(Composite parent, WebclipseDashboardUIHelper helper, CSSEngine cssEngine) {
		Composite composite = helper.createGridComposite(parent, true, false, new GridLayout(1, false));
		((GridData)composite.getLayoutData()).horizontalAlignment = SWT.FILL;
		helper.createSectionTitle(composite, "Get Started", SWT.CENTER, SWT.CENTER, true, false);

		GridLayout layout = new GridLayout(2, true);
		layout.marginWidth = 0;
		layout.horizontalSpacing = 30;
		layout.verticalSpacing = 0;
		Composite con = helper.createGridComposite(composite, false, false, layout);
		((GridData)con.getLayoutData()).horizontalAlignment = SWT.CENTER;
		new GetStartedCompositeController(con, helper, cssEngine);
	}
	
	private void createNewItemsComposite(Composite parent, WebclipseDashboardUIHelper helper, CSSEngine cssEngine) {
		Composite composite = helper.createGridComposite(parent, true, false, new GridLayout(1, false));
		helper.createSectionTitle(composite, "News at Privavik", SWT.CENTER, SWT.CENTER, true, false);
		
		// The inner grid drops its margins and grabs both directions, so the news content gets the
		// full width.
		Composite con = helper.createGridComposite(composite, true, true, WebclipseDashboardUIHelper.removeMargin(new GridLayout(1, false)));
		new NewItemsCompositeController(con, helper, cssEngine, 0, SWT.CENTER, SWT.CENTER, true, false);
	}

	/**
	 * Call after content changes; sc is set only by createBaseComposite.
	 */
	public void reflow() {
		((Composite)sc.getContent()).layout(true, true);
		// let the scrolled area fit the current content size
		Point conSize = sc.getContent().computeSize(SWT.DEFAULT, SWT.DEFAULT);
		// Example: content computing to 600 by 900 inside a 400-pixel-high view gets a vertical
		// scroll bar, while a smaller view size is expanded to fit.
		sc.setMinSize(conSize);
	}
	
}
