/*
 * Adds a view's placeholder to workbench perspectives that lack it, next to a chosen sibling view.
 * injectView walks the application model from each window, through its sash containers, into the
 * perspective stacks. For every perspective, find looks for a part stack that already holds a
 * placeholder for the view. If none exists, the sibling IDs are tried in order, and
 * createPlaceholder adds the view to the first stack found. Any failure is logged and the walk
 * stops.
 */
package com.privavik.eclipse.codetogether.utils;

import com.privavik.eclipse.codetogether.CodeTogetherCore;

import java.util.Iterator;

import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.model.application.ui.MUIElement;
import org.eclipse.e4.ui.model.application.ui.advanced.MPerspective;
import org.eclipse.e4.ui.model.application.ui.advanced.MPerspectiveStack;
import org.eclipse.e4.ui.model.application.ui.advanced.MPlaceholder;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.model.application.ui.basic.MPartSashContainer;
import org.eclipse.e4.ui.model.application.ui.basic.MPartSashContainerElement;
import org.eclipse.e4.ui.model.application.ui.basic.MPartStack;
import org.eclipse.e4.ui.model.application.ui.basic.MStackElement;
import org.eclipse.e4.ui.model.application.ui.basic.MWindow;
import org.eclipse.e4.ui.model.application.ui.basic.MWindowElement;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.Workbench;

public class InjectViewInPerspective
{

	public static void injectView(String viewID, String... defaultSiblingIDs)
	{
		try {
			// The cast to the internal Workbench class gives access to the e4 application model.
			Workbench w=(Workbench)PlatformUI.getWorkbench();
			MApplication app=w.getApplication();
			for(MWindow window : app.getChildren()) {
				for(MWindowElement next : window.getChildren()) {
					if(next instanceof MPartSashContainer) {
						MPartSashContainer partSash=(MPartSashContainer)next;
						// Only direct children of each window-level sash container are checked for
						// perspective stacks; deeper nesting is not searched.
						for(MPartSashContainerElement sashElement : partSash.getChildren()) {
							if(sashElement instanceof MPerspectiveStack) {
								MPerspectiveStack perspectiveStack=(MPerspectiveStack)sashElement;
								for(MPerspective perspective : perspectiveStack.getChildren()) {
									MPartStack viewParent=find(perspective, viewID);
									if(viewParent==null) {
										// Example: with siblings ("a", "b"), a perspective holding
										// only "b" gets the view added to b's stack; a perspective
										// holding neither is left unchanged.
										for(String defaultSiblingID : defaultSiblingIDs) {
											viewParent=find(perspective, defaultSiblingID);
											if(viewParent!=null) {
												createPlaceholder(viewParent, viewID);
												break;
											}
										}
									}
								}
							}
						}
					}
				}
			}
		} catch (Throwable t) {
			CodeTogetherCore.log("Unable to determine perspective structure for views", t);
		}
	}

	private static void createPlaceholder(MPartStack viewParent, String viewID)
	{
		try {
			EModelService modelService = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getService(EModelService.class);
			MPart part=null;
			// Reuses a shared part the top-level window already has for the view, so several
			// perspectives point at one part.
			for(MUIElement next : modelService.getTopLevelWindowFor(viewParent).getSharedElements()) {
				if(!(next instanceof MPart)) {
					continue;
				}
				MPart candidate=(MPart)next;
				if(viewID.equals(candidate.getElementId())) {
					part=candidate;
					break;
				}
			}
			
			if(part==null) {
				// A new part takes its icon from the view's part descriptor, is hosted through the
				// compatibility view class, is tagged as a CodeTogether view and is registered in
				// the window's shared elements.
				part = modelService.createModelElement(MPart.class);
				part.setElementId(viewID);
				part.setIconURI(modelService.getPartDescriptor(viewID).getIconURI());
				part.setTooltip("");
				part.setContributionURI("bundleclass://org.eclipse.ui.workbench/org.eclipse.ui.internal.e4.compatibility.CompatibilityView");
				part.getTags().add("View");
				part.getTags().add("categoryTag:CodeTogether");
				modelService.getTopLevelWindowFor(viewParent).getSharedElements().add(part);
			}
			
			MPlaceholder placeholder=modelService.createModelElement(MPlaceholder.class);
			placeholder.setElementId(viewID);
			placeholder.setRef(part);
			// Not rendered, so the view is listed in the stack but stays hidden until it is
			// opened.
			placeholder.setToBeRendered(false);
			placeholder.getTags().add("View");
			placeholder.getTags().add("categoryTag:CodeTogether");				
			part.setCurSharedRef(placeholder);
			viewParent.getChildren().add(placeholder);
		} catch (Exception e) {
			// Errors here are only debug-logged; a part added to the shared elements before the
			// error stays there.
			CodeTogetherCore.debug(e.toString());
		}
	}

	/**
	 * Returns the first part stack, in depth-first order over the perspective's children, that
	 * holds a placeholder with the given ID.
	 */
	private static MPartStack find(MPerspective perspective, String viewID)
	{
		for(MPartSashContainerElement stack : perspective.getChildren()) {
			MPartStack parent=find(stack,viewID);
			if(parent!=null) {
				return parent;					
			}
		}
		return null;
	}

	private static MPartStack find(MPartSashContainerElement element, String viewID)
	{
		// Only placeholders are matched, by element ID; parts placed directly in a stack are not.
		if(element instanceof MPartStack) {
			MPartStack stack=(MPartStack)element;
			for(MStackElement next : stack.getChildren()) {
				if(next instanceof MPlaceholder) {
					MPlaceholder placeholder=(MPlaceholder)next;
					String elementID=placeholder.getElementId();
					if(viewID.equals(elementID)) {
						return stack;
					}
				}
			}
		}
		
		// Sash containers recurse into each child; any other element type yields null.
		if(element instanceof MPartSashContainer) {
			MPartSashContainer sash=(MPartSashContainer)element;
			for(MPartSashContainerElement next : sash.getChildren()) {
				MPartStack match=find(next, viewID);
				if(match!=null) {
					return match;
				}
			}
			return null;
		}
		
		return null;
	}
}
