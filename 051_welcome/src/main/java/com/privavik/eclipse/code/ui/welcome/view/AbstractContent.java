/*
 * Base for panels stacked in a ContentContainer, where the active panel's control is the top
 * control of the container's stack layout. initContent builds the control once ahead of time.
 * showContent builds or rebuilds it when needed, brings it to the top, and triggers a wider
 * relayout when the panel is taller than the container. Subclasses supply createContent and may
 * override dispose, which runs when the control is disposed.
 */
package com.privavik.eclipse.code.ui.welcome.view;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * Base class for lazily created content areas shown in a content container
 */
public abstract class AbstractContent {

	protected ContentContainer contentContainer;
	
	protected Color background;
	
	private Control control;

	protected int width;
	
	public AbstractContent(ContentContainer contentContainer) {
		this.contentContainer = contentContainer;
		this.background = contentContainer.background;
		// Read once at construction from the container's GridData width hint and used as the wrap
		// width in showContent, so the container's layout data must already be set.
		width = ((GridData)this.contentContainer.getLayoutData()).widthHint;
	}
	
	public final void initContent() {
		if (control == null) {
			control = createContent(contentContainer.mainStackComposite);
			control.addDisposeListener(e->{dispose();});
		}
	}
	
	public final void showContent() {
		if (contentContainer.activeContent == this)
			return;
		
		// Rebuilds a control that was disposed, for example one discarded after an earlier switch.
		if (control == null || control.isDisposed()) {
			control = createContent(contentContainer.mainStackComposite);
			control.addDisposeListener(e->{dispose();});
		}
		
		Control toDispose = null;
		// When the outgoing panel is marked IContentDisposeAfterShow, its control is disposed at
		// the end, only after the new control has replaced it as the top control.
		if (contentContainer.activeContent instanceof IContentDisposeAfterShow) {
			toDispose = contentContainer.mainStackLayout.topControl;
		}
		contentContainer.activeContent = this;
		contentContainer.mainStackLayout.topControl = control;
		contentContainer.mainStackComposite.layout(true);
		
		Point computedSize = control.computeSize(width, SWT.DEFAULT);
		// If the new panel is taller than the container, the grandparent and all its descendants
		// are laid out again so the extra height can be given to it.
		if (computedSize.y > contentContainer.getBounds().height) {
			contentContainer.getParent().getParent().layout(true, true);
		}
		if (toDispose != null) {
			toDispose.dispose();
		}
	}
	
	protected void displayTutorialView() {
		try {
			// A failure to open the view is ignored.
			PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView( "com.privavik.eclipse.tutorial.view");
		} catch (PartInitException e) {
			// ignore
		}			
	}
	
	protected void dispose() {
	}
	
	/**
	 * Lazily creates the content control.
	 */
	protected abstract Control createContent(Composite contentContainer);
}
