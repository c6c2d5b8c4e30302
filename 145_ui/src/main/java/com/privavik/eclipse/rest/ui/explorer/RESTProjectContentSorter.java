/*
 * Orders the REST explorer tree by a numeric category and, among top-level nodes of the same
 * category, by base URI. compare first asks category() for both elements; different categories
 * sort by their difference, so lower categories come first, and elements sharing a category of
 * zero or more are treated as equal.
 */
package com.privavik.eclipse.rest.ui.explorer;

import com.privavik.eclipse.rest.model.IRestMethod;
import com.privavik.eclipse.rest.model.IRestModelElement;
import com.privavik.eclipse.rest.ui.model.IRestUIModelElement;
import com.privavik.eclipse.rest.ui.model.ProjectPresentationManager;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;

public class RESTProjectContentSorter extends ViewerSorter {

    @Override
    public int compare(Viewer viewer, Object e1, Object e2) {
        int cat1 = category(e1);
        int cat2 = category(e2);
        if (cat1 != cat2) {
            // Example: a JAX-RS root (-2) against another root (-1) gives -2 - (-1) = -1, so the
            // JAX-RS root is placed first.
            return cat1 - cat2;
        } else {
            // Both root categories (-2 and -1) are negative, so roots of either kind are
            // tie-broken by base URI; a null base URI sorts before any non-null one, and two
            // non-null ones compare ignoring case.
            if (cat1 < 0
                    && (e1 instanceof IRestUIModelElement && e2 instanceof IRestUIModelElement)) {
                // resort on baseURI order to distinguish items
                String bu1 = ((IRestUIModelElement) e1).getBaseURI();
                String bu2 = ((IRestUIModelElement) e2).getBaseURI();
                if (bu1 == null) {
                    if (bu2 == null)
                        return 0;
                    else
                        return -1;
                } else {
                    if (bu2 == null)
                        return +1;
                    else
                        return bu1.compareToIgnoreCase(bu2);
                }
            }
            return 0;
        }
    }

    /**
     * Roots get -2 when their provider type is "jaxrs" and -1 otherwise. A child node gets 0 as
     * soon as one of its model elements is not a method, while a child holding only methods, or
     * none, falls through. The shared loading node gets 2 so it sinks to the bottom, and
     * everything else gets 1.
     */
    public int category(Object element) {
        if (element instanceof IRestUIModelElement) {
            if (((IRestUIModelElement) element).getParent() == null) {
                String type = ((IRestUIModelElement) element)
                        .getModelProviderType();
                if ("jaxrs".equals(type))
                    return -2;
                return -1;
            }

            // nodes holding anything other than methods come first
            for (IRestModelElement el : ((IRestUIModelElement) element)
                .getModelElements()) {
                if (!(el instanceof IRestMethod))
                    return 0;
            }
        }

        if (element == ProjectPresentationManager.LOADING_NODE) {
            return 2;
        }

        return 1;
    }

}
