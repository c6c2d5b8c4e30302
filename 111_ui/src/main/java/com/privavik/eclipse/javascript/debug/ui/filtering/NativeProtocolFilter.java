/*
 * Hides top-level script groups whose URL segment begins with a protocol listed in
 * ProtocolConstants.NATIVE_PROTOCOLS. Groups whose parent is a script group, and all other
 * elements, always pass. A TreePath parent is first reduced to its last segment.
 */
package com.privavik.eclipse.javascript.debug.ui.filtering;

import com.privavik.eclipse.javascript.debug.ui.ProtocolConstants;
import com.privavik.eclipse.javascript.debug.ui.views.ScriptGroup;

import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

public class NativeProtocolFilter extends ViewerFilter {

    @Override
    public boolean select(Viewer viewer, Object parentElement, Object element) {
        if (parentElement instanceof TreePath) {
            if (((TreePath)parentElement).getSegmentCount() > 0) {
                // handle that case when the parent is provided as a path segment
                parentElement = ((TreePath)parentElement).getLastSegment();
            }
        }
        if (element instanceof ScriptGroup) {
            // we do not filter the root content
            if (!(parentElement instanceof ScriptGroup)) {
                String urlSegment = ((ScriptGroup)element).getUrlSegment();
                int slashIdx = urlSegment.indexOf('/');
                int colonIdx = urlSegment.indexOf(':');
                if (colonIdx != -1 && (slashIdx < 0 || colonIdx <= slashIdx)) {
                    String protocol = urlSegment.substring(0, colonIdx);
                    for (String allowedProtocol : ProtocolConstants.NATIVE_PROTOCOLS) {
                        // The protocol must equal a listed entry exactly, including case.
                        if (allowedProtocol.equals(protocol)) {
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }

}
