/*
 * Formats workspace entries for display as the workspace name, a dash and the parent folder,
 * reading a descriptor's description when given one.
 */
package com.privavik.eclipse.startup.wizards;

import com.privavik.eclipse.startup.model.WorkspaceDataProvider;

import org.eclipse.core.runtime.Path;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.wst.common.frameworks.datamodel.DataModelPropertyDescriptor;

public class WorkspaceLabelProvider extends LabelProvider {
    public String getText(Object entry) {
        String path = entry.toString();
        if (entry instanceof DataModelPropertyDescriptor) {
            path = ((DataModelPropertyDescriptor) entry).getPropertyDescription();
        }
        path = path.replace('\\', '/');
        // A slash past index 0 is required; C:\ws\a becomes C:/ws/a (last slash at 5), giving
        // parent C:/ws in OS form.
        if (path.lastIndexOf('/') > 0) {
            String name = WorkspaceDataProvider.getWorkspaceName(path);
            String parent = new Path(path).removeLastSegments(1).toOSString();
            return name + " - " + parent;
        }
        return entry.toString();
    }
}
