package com.privavik.eclipse.webclipse.devsearch.ui;

import com.privavik.eclipse.webclipse.devsearch.ui.context.IDevSearchContext;
import com.privavik.eclipse.webclipse.devsearch.ui.eclipsehelp.IHelpPart;
import com.privavik.eclipse.webclipse.devsearch.ui.eclipsehelp.ReusableHelpPart;
import com.privavik.eclipse.webclipse.devsearch.ui.eclipsehelp.SearchResultsPart;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * This is a reusable help part that can be employed by various dynamic help
 * views to provide more flexibility to the default
 * <code>ReusableHelpPart</code>.
 * 
 */

public class DevSearchReusablePart extends ReusableHelpPart {

	public DevSearchReusablePart(IRunnableContext context) {
		super(context);
	}

	public void createControl(Composite parent, FormToolkit toolkit) {
		super.createControl(parent, toolkit);
	}

	/**
	 * Creates the reusable part using the specified style.
	 * 
	 * @param context
	 *            the runnable context
	 * @param style
	 *            the style
	 */
	public DevSearchReusablePart(IRunnableContext context, int style) {
		super(context, style);
	}

	/**
	 * One page holding the query part above its results; these ids must stay in step with
	 * createPart, findPart and isMonitoringContextHelp.
	 */
	protected void definePages() {
		HelpPartPage page;

		page = new HelpPartPage(
				"fsearch-page", org.eclipse.help.ui.internal.Messages.ReusableHelpPart_searchPage_name, "etool16/helpsearch_co.gif"); //$NON-NLS-1$ //$NON-NLS-2$
		page.setVerticalSpacing(0);
		page.addPart("fsearch", false); //$NON-NLS-1$
		page.addPart("fsearch-result", true); //$NON-NLS-1$		
		addPage(page);
	}

	/**
	 * Only the two search ids are mapped here; any other id is built by the base class.
	 */
	protected IHelpPart createPart(String id, Composite parent,
			FormToolkit toolkit, IMenuManager parentMenu) {
		if (id.equals("fsearch")) //$NON-NLS-1$
			return new DevSearchPart(parent, toolkit);

		else if (id.equals("fsearch-result")) //$NON-NLS-1$
			return new SearchResultsPart(parent, toolkit);

		else
			return super.createPart(id, parent, toolkit, parentMenu);
	}

	/**
	 * True only while the search page is showing; with no current page this is false.
	 */
	public boolean isMonitoringContextHelp() {
		HelpPartPage currentPage = getCurrentPage();
		if (currentPage != null && currentPage.getId().equals("fsearch-page")) //$NON-NLS-1$
			return true;

		return false;
	}
	

	/**
	 * Switches to the search page even when nothing is searched. The cast relies on createPart
	 * mapping "fsearch" to DevSearchPart, and a null context or missing part leaves only the page
	 * switch.
	 */
	public void startSearch(IDevSearchContext context) {
		showPage("fsearch-page", false); //$NON-NLS-1$
		DevSearchPart part = (DevSearchPart) findPart("fsearch"); //$NON-NLS-1$
		if (part != null && context != null)
			part.startSearch(context);
	}
}
