/*
 * Hosts the dev search UI as a workbench view by delegating to a DevSearchReusablePart. The
 * workbench calls init first, which builds the part from the site's workbench window and wires it
 * to the site's action bars and the saved memento. createPartControl then makes a form toolkit and
 * has the part draw its controls with it and show its search page. startSearch wraps a plain
 * phrase in a TextSearchContext for the part, and dispose releases the part before the toolkit its
 * controls were drawn with.
 */
package com.privavik.eclipse.webclipse.devsearch.ui;

import com.privavik.eclipse.webclipse.devsearch.ui.eclipsehelp.ReusableHelpPart;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.HyperlinkSettings;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.part.ViewPart;

/**
 * This is a dynamic help view. This part delegates pretty much all of its
 * behavior to the 'reusable part' model used by the dynamic help view.
 * 
 */
public class DevSearchView extends ViewPart {

	private FormToolkit toolkit;
	/**
	 * Created in init rather than the constructor because it needs the view site;
	 * createPartControl and startSearch assume init has already run.
	 */
	private DevSearchReusablePart reusableHelpPart;

	public DevSearchView() {
		super();
	}

	/**
	 * @see org.eclipse.ui.part.ViewPart#createPartControl(Composite)
	 */
	public void createPartControl(Composite parent) {
		toolkit = new FormToolkit(parent.getDisplay());
		toolkit.getHyperlinkGroup()
				.setHyperlinkUnderlineMode(
						HyperlinkSettings.UNDERLINE_HOVER);
		toolkit.getColors().initializeSectionToolBarColors();
		reusableHelpPart.createControl(parent, toolkit);
		reusableHelpPart.setDefaultContextHelpText("Click or select anything on the workbench page to see search results.");
		// Opens the page that DevSearchReusablePart.definePages registers, holding the search
		// field part and the results part.
		reusableHelpPart.showPage("fsearch-page");
	}

	public void init(IViewSite site, IMemento memento) throws PartInitException {
		super.init(site, memento);
		reusableHelpPart = new DevSearchReusablePart(site
				.getWorkbenchWindow(), getHelpPartStyle());
		IActionBars bars = site.getActionBars();
		reusableHelpPart.init(bars, bars.getStatusLineManager(), bars
				.getMenuManager(), memento);
	}

	protected int getHelpPartStyle() {
		return ReusableHelpPart.getDefaultStyle();
	}

	/**
	 * @see org.eclipse.ui.part.WorkbenchPart#setFocus()
	 */
	public void setFocus() {
		if (reusableHelpPart != null)
			reusableHelpPart.setFocus();
	}

	public void dispose() {
		if (reusableHelpPart != null) {
			reusableHelpPart.dispose();
			reusableHelpPart = null;
		}
		if (toolkit != null) {
			toolkit.dispose();
			toolkit = null;
		}
		super.dispose();
	}

	/**
	 * Only valid between init and dispose, since the part field is null outside that span.
	 */
	public void startSearch(String searchPhrase) {
		reusableHelpPart.startSearch(new TextSearchContext(searchPhrase));
	}
}
