/*
 * Supplies the outline page for a workbench part by asking the part for its IContentOverviewPage
 * adapter and building that page inside the view's page book.
 */
package com.privavik.eclipse.erdesigner;

import org.eclipse.draw2d.parts.Thumbnail;
import org.eclipse.gef.ui.parts.TreeViewer;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.part.IPageBookViewPage;
import org.eclipse.ui.part.PageBookView;
import org.eclipse.ui.views.contentoutline.ContentOutline;

/**
 * Outline view that shows the overview page obtained from the adapters of the current
 * workbench part.
 */
public class OverviewView extends ContentOutline
{
	private TreeViewer viewer;

	private Canvas overview;

	private Thumbnail thumbnail;

	@Override
	protected PageBookView.PageRec doCreatePage(IWorkbenchPart part)
	{
		// A part without that adapter gets null back, so the view creates no page of its own for
		// it.
		Object obj = part.getAdapter(ERDesignerEditor.IContentOverviewPage.class);
		if (obj instanceof ERDesignerEditor.IContentOverviewPage)
		{
			ERDesignerEditor.IContentOverviewPage page = (ERDesignerEditor.IContentOverviewPage) obj;
			// Only pages that are also IPageBookViewPage get site initialization before their
			// control is built.
			if (page instanceof IPageBookViewPage)
				initPage((IPageBookViewPage) page);
			page.createControl(getPageBook());
			return new PageBookView.PageRec(part, page);
		}
		return null;
	}
}
