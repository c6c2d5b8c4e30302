/*
 * Reveals the resource named by the command data in a view that accepts selections. runCommand
 * resolves the resource and, on the UI thread, tries in turn the visible selection-target views,
 * then any other instantiated one, activating it on success, and finally the Project Explorer.
 * checkSelect judges success by revealing the resource and confirming it became the first selected
 * element.
 */
package com.privavik.eclipse.tutorial.ui.participants;

import com.privavik.eclipse.tutorial.core.TutorialCore;
import com.privavik.eclipse.tutorial.core.participants.AbstractCommandTutorialParticipant;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.navigator.CommonNavigator;
import org.eclipse.ui.navigator.CommonViewer;
import org.eclipse.ui.part.ISetSelectionTarget;

public class ShowInExplorerParticipant extends AbstractCommandTutorialParticipant {

	public ShowInExplorerParticipant() {
		super(140, "show-explorer");
	}

	@Override
	protected void runCommand(String data) {
		IResource selectedRes = getResource(data);
		// An unresolvable resource ends the command without touching the UI.
		if (selectedRes == null) {
			return;
		}
		Display.getDefault().syncExec(() -> {
			try {
				// look at the existing views
				IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
				IViewReference[] viewRefArr = page.getViewReferences();
				
				StructuredSelection ss = new StructuredSelection(selectedRes);
				// getPart(false) does not restore views; unrestored ones give null and are dropped
				// by the instanceof filter.
				List<IWorkbenchPart> filteredList = Arrays.asList(viewRefArr).stream()
						.map(viewRef -> viewRef.getPart(false))
						.filter(part -> part instanceof ISetSelectionTarget)
						.collect(Collectors.toList());
				
				for (IWorkbenchPart part : filteredList) {
					if (page.isPartVisible(part)) {
						if (checkSelect((ISetSelectionTarget) part, ss)) {
							return;
						}
					}					
				}
				
				// This second pass reaches views hidden behind others; the one that took the
				// selection is brought to the front.
				for (IWorkbenchPart part : filteredList) {
					if(checkSelect((ISetSelectionTarget) part, ss)) {
						page.activate(part);
						return;
					}
				}

				if (showSelectionInView(page, ss, "org.eclipse.ui.navigator.ProjectExplorer")) {
					return;
				}
			} catch (Exception e) {
				// Any failure, including no active window, is logged rather than thrown.
				TutorialCore.log("Unable to show selection in navigator", e); //$NON-NLS-1$
			}
		});
	}

	/**
	 * The part's resulting selection is compared with the requested one instead of trusting
	 * selectReveal alone.
	 */
	protected boolean checkSelect(ISetSelectionTarget part, StructuredSelection ss) {
		part.selectReveal(ss);
		ISelection selection = getSelection(part);
		if (selection instanceof StructuredSelection && !selection.isEmpty() &&
				((StructuredSelection)selection).getFirstElement().equals(ss.getFirstElement())) {
			return true;
		}
		return false;
	}

	/**
	 * The site's selection provider is asked first, and a common navigator's viewer is the
	 * fallback.
	 */
	protected ISelection getSelection(ISetSelectionTarget part) {
		if (part instanceof IWorkbenchPart) {
			ISelectionProvider sp = ((IWorkbenchPart)part).getSite().getSelectionProvider();
			if (sp != null) {
				return sp.getSelection();
			}
		}
		if (part instanceof CommonNavigator) {
			CommonViewer cv = ((CommonNavigator)part).getCommonViewer();
			if (cv != null) {
				return cv.getSelection();
			}
		}
		return null;
	}

	/**
	 * An existing reference is restored with getPart(true), otherwise the view is opened and
	 * activated; true means the reveal was requested, not confirmed.
	 */
	protected boolean showSelectionInView(IWorkbenchPage page,
			StructuredSelection ss, String viewId) {
		boolean selected;
		IViewReference viewRef = page.findViewReference(viewId);
		if (viewRef != null) {
			((ISetSelectionTarget) viewRef.getPart(true)).selectReveal(ss);
			selected = true;
		} else {
			try {
				IViewPart view = page.showView(viewId, null, IWorkbenchPage.VIEW_ACTIVATE);
				((ISetSelectionTarget) view).selectReveal(ss);
				selected = true;
			} catch (PartInitException e) {
				// the view may not be available in this perspective
				selected = false;
			} 
		}
		return selected;
	}
	

}
