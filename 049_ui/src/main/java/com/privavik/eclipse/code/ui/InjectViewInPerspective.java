/*
 * Adds a view to each perspective that lacks it, placing it in the same part stack as one of the
 * given sibling views. injectView() walks the application model from windows down through sash
 * containers and perspective stacks. For each perspective it uses the recursive find() overloads
 * to locate the stack that holds a placeholder with a given id. createPlaceholder() then reuses or
 * creates the shared view part in the top-level window and adds a hidden placeholder to that
 * stack. Failures are logged rather than thrown, and the walk stops at the first one.
 */
package com.privavik.eclipse.code.ui;

import com.privavik.eclipse.code.core.CodeCore;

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

public class InjectViewInPerspective {

    /**
     * Sibling ids are tried in order, and the first stack found wins. If the view is already
     * placed, or no sibling matches, the perspective is left alone. Only perspective stacks that
     * sit directly in a sash container directly under a window are visited.
     */
    public static void injectView(String viewID, String... defaultSiblingIDs) {
        try {
            // The cast to the internal Workbench class is what reaches the MApplication model. A
            // failed cast, or any other error in the walk, lands in the catch below.
            Workbench w = (Workbench) PlatformUI.getWorkbench();
            MApplication app = w.getApplication();

            for (MWindow window : app.getChildren()) {
                for (MWindowElement next : window.getChildren()) {

                    if (next instanceof MPartSashContainer) {
                        MPartSashContainer partSash = (MPartSashContainer) next;

                        for (MPartSashContainerElement sashElement : partSash.getChildren()) {

                            if (sashElement instanceof MPerspectiveStack) {
                                MPerspectiveStack perspectiveStack = (MPerspectiveStack) sashElement;

                                for (MPerspective perspective : perspectiveStack.getChildren()) {
                                    MPartStack viewParent = find(perspective, viewID);

                                    if (viewParent == null) {
                                        for (String defaultSiblingID : defaultSiblingIDs) {
                                            viewParent = find(perspective, defaultSiblingID);
                                            if (viewParent != null) {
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
            CodeUI.getDefault().log("Unable to determine perspective structure for views", t);
        }
    }

    private static void createPlaceholder(MPartStack viewParent, String viewID) {
        try {
            // getActiveWorkbenchWindow() returns null when there is no active window. The lookup
            // then fails into the catch, and nothing is added.
            EModelService modelService = PlatformUI.getWorkbench().getActiveWorkbenchWindow()
                    .getService(EModelService.class);
            MPart part = null;
            // Views are shared elements of the window. A part already created for another
            // perspective is therefore reused and referenced rather than created again.
            for (MUIElement next : modelService.getTopLevelWindowFor(viewParent).getSharedElements()) {

                if (!(next instanceof MPart))
                    continue;

                MPart candidate = (MPart) next;
                if (viewID.equals(candidate.getElementId())) {
                    part = candidate;
                    break;
                }
            }

            if (part == null) {

                // A new part uses the compatibility view class and the icon from the part
                // descriptor. An unknown view id gives a null descriptor; the resulting exception
                // is caught and only traced through CodeCore.debug.
                part = modelService.createModelElement(MPart.class);
                part.setElementId(viewID);
                part.setIconURI(modelService.getPartDescriptor(viewID).getIconURI());
                part.setTooltip("");
                part.setContributionURI(
                        "bundleclass://org.eclipse.ui.workbench/org.eclipse.ui.internal.e4.compatibility.CompatibilityView");

                part.getTags().add("View");
                part.getTags().add("categoryTag:CodeMix");

                modelService.getTopLevelWindowFor(viewParent).getSharedElements().add(part);

            }

            MPlaceholder placeholder = modelService.createModelElement(MPlaceholder.class);
            placeholder.setElementId(viewID);
            placeholder.setRef(part);
            // The placeholder is not rendered, so the view sits in the stack but stays hidden
            // until something shows it.
            placeholder.setToBeRendered(false);

            placeholder.getTags().add("View");
            placeholder.getTags().add("categoryTag:CodeMix");

            // Sets this placeholder as the part's current shared reference before the placeholder
            // joins the stack.
            part.setCurSharedRef(placeholder);

            viewParent.getChildren().add(placeholder);
        } catch (Exception e) {
            CodeCore.debug(e.toString());
        }
    }

    /**
     * Searches the perspective's top-level children in order and returns the first matching stack,
     * or null.
     */
    private static MPartStack find(MPerspective perspective, String viewID) {
        for (MPartSashContainerElement stack : perspective.getChildren()) {
            MPartStack parent = find(stack, viewID);
            if (parent != null)
                return parent;
        }
        return null;
    }

    /**
     * Searches depth-first. A stack matches only through a placeholder with the id among its
     * direct children, and sash containers are searched recursively. For a sash holding stack A
     * (placeholder X) and an inner sash with stack B (placeholder Y), looking up Y checks A, then
     * descends and returns B.
     */
    private static MPartStack find(MPartSashContainerElement element, String viewID) {
        if (element instanceof MPartStack) {
            MPartStack stack = (MPartStack) element;
            for (MStackElement next : stack.getChildren()) {
                if (next instanceof MPlaceholder) {
                    MPlaceholder placeholder = (MPlaceholder) next;
                    String elementID = placeholder.getElementId();
                    if (viewID.equals(elementID)) {
                        return stack;
                    }
                }
            }
        }

        if (element instanceof MPartSashContainer) {
            MPartSashContainer sash = (MPartSashContainer) element;
            for (MPartSashContainerElement next : sash.getChildren()) {
                MPartStack match = find(next, viewID);
                if (match != null) {
                    return match;
                }
            }
        }

        return null;
    }

}
