/*
 * NPM version chooser for the property page. It sorts and filters fetched versions, records the
 * newest as the latest version for the label provider unless the list is the default placeholder
 * list, and reads or writes the project's NPM version.
 */
package com.privavik.eclipse.modernweb.common.ui.properties;

import com.privavik.eclipse.modernweb.common.core.project.INodejsProject;
import com.privavik.eclipse.modernweb.startup.NodeConstants;
import com.privavik.eclipse.modernweb.startup.npm.NPMVersionProvider;
import com.privavik.eclipse.modernweb.startup.npm.NPMVersionUtil;
import com.privavik.eclipse.modernweb.startup.versions.VersionProvider;

import java.util.Arrays;

import org.apache.commons.lang3.ArrayUtils;
import org.eclipse.swt.widgets.Composite;

/**
 * Version selection control for NPM.
 */
public class PropNPMVerSelectionController extends PropVerSelectionController {

    public PropNPMVerSelectionController(Composite parent,
            NodejsPropertyPage nodejsPropertyPage) {
        super(parent, nodejsPropertyPage);
    }

    protected void doUpdateVersions(String[] versions) {
        // An empty list is passed through unchanged, so the base class can keep showing the
        // current value.
        if (versions.length == 0) {
            super.doUpdateVersions(versions);
            return;
        }
        // Checked on the unsorted input because Arrays.equals depends on order, and sorting would
        // hide that the provider returned the default list.
        boolean defaultList = Arrays.equals(versions, getDefaultVersions());
        versions = NPMVersionUtil.getFilteredVersions(getSortedVersions(
                versions, 3, 2, 1));
        if (!defaultList) {
            verLabelProvider.setLastVer(versions[0]);
        }
        super.doUpdateVersions(versions);
    }

    @Override
    protected String getLabel() {
        return "NPM version";
    }

    protected void init(INodejsProject project) {
        initializeValue(project.getNpmVersion());
    }

    @Override
    public void apply(INodejsProject nodejsProject) {
        nodejsProject.setNpmVersion(getValue());
    }

    /**
     * The placeholder is put at index 0. The base class shows this list reversed, so the
     * placeholder appears last, and shouldSave never stores it.
     */
    @Override
    protected String[] getDefaultVersions() {
        return ArrayUtils.add(NodeConstants.DEFAULT_NPM_VERSIONS, 0,
                "loading more versions...");
    }

    @Override
    protected VersionProvider getVersionProvider() {
        return NPMVersionProvider.getInstance();
    }

}
