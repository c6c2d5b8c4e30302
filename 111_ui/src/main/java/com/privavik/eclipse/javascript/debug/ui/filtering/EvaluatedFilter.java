/*
 * Hides top-level script groups whose URL segment starts with "evaluated:" from a tree viewer.
 * Groups whose parent is itself a script group, and all other elements, always pass.
 */
package com.privavik.eclipse.javascript.debug.ui.filtering;

import com.privavik.eclipse.javascript.debug.ui.views.ScriptGroup;

import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

public class EvaluatedFilter extends ViewerFilter {

    @Override
    public boolean select(Viewer viewer, Object parentElement,
            Object element) {
        if (parentElement instanceof TreePath) {
            // An empty path leaves the TreePath itself as the parent, which is not a ScriptGroup,
            // so the element is treated as top level.
            if (((TreePath)parentElement).getSegmentCount() > 0) {
                // handle that case when the parent is provided as a path segment
                parentElement = ((TreePath)parentElement).getLastSegment();
            }
        }
        if (element instanceof ScriptGroup) {
            // we do not filter the root content
            if (!(parentElement instanceof ScriptGroup)) {
                String urlSegment = ((ScriptGroup)element).getUrlSegment();
                // The prefix test is case-sensitive.
                if (urlSegment.startsWith("evaluated:")) {
                    return false;
                }
            }
        }
        return true;
    }
}
