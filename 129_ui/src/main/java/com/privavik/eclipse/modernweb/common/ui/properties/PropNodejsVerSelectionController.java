/*
 * Node.js version chooser for the property page. Fetched versions are sorted, versions the
 * provider marks old are dropped, auto-installed versions are added back, and the list is shown
 * newest first. The newest entry of a real fetched list is recorded as the latest version, and the
 * project's Node.js version is read and written.
 */
package com.privavik.eclipse.modernweb.common.ui.properties;

import com.privavik.eclipse.modernweb.common.core.nodejs.internal.NodeVersionUtil;
import com.privavik.eclipse.modernweb.common.core.project.INodejsProject;
import com.privavik.eclipse.modernweb.startup.NodeConstants;
import com.privavik.eclipse.modernweb.startup.node.NodejsVersionProvider;
import com.privavik.eclipse.modernweb.startup.versions.VersionComparator;
import com.privavik.eclipse.modernweb.startup.versions.VersionProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.eclipse.swt.widgets.Composite;

/**
 * Version selection control for Node.js.
 */
public class PropNodejsVerSelectionController extends PropVerSelectionController {

    public PropNodejsVerSelectionController(Composite parent,
            NodejsPropertyPage nodejsPropertyPage) {
        super(parent, nodejsPropertyPage);
    }

    @Override
    protected String getLabel() {
        return "Node.js version";
    }

    /**
     * For example, a fetched list plus an auto-installed version that the provider marks old ends
     * up with that version kept, because installed versions are re-added after the old ones are
     * filtered out.
     */
    @Override
    protected void doUpdateVersions(String[] versions) {
        // Compared before sorting because the check depends on order.
        boolean defaultList = Arrays.equals(versions, getDefaultVersions());
        List<String> resultList = new ArrayList<String>();
        versions = getSortedVersions(versions, 3, 2, 1);
        for (int i = 0; i < versions.length; i++) {
            if (!NodejsVersionProvider.getInstance().isOld(versions[i])) {
                resultList.add(versions[i]);
            }
        }
        // make sure auto-installed versions are included
        List<String> installedVersions = NodeVersionUtil
                .getAutoinstalledVersions();
        for (String ver : installedVersions) {
            // contains avoids duplicates when an installed version already passed the filter.
            if (!resultList.contains(ver)) {
                resultList.add(ver);
            }
        }
        // Ascending sort followed by reversal gives newest-first order, so index 0 is the newest
        // version.
        Collections.sort(resultList, new VersionComparator());
        Collections.reverse(resultList);
        // The default placeholder list never sets the latest version, and an empty result is
        // skipped to avoid get(0) failing.
        if (!defaultList && !resultList.isEmpty()) {
            verLabelProvider.setLastVer(resultList.get(0));
        }

        super.doUpdateVersions(resultList.toArray(new String[] {}));
    }

    @Override
    protected void init(INodejsProject project) {
        initializeValue(project.getNodejsVersion());
    }

    @Override
    public void apply(INodejsProject nodejsProject) {
        nodejsProject.setNodejsVersion(getValue());
    }

    /**
     * The placeholder is prepended, and the base class reverses the list, so it shows last.
     */
    @Override
    protected String[] getDefaultVersions() {
        return ArrayUtils.add(NodeConstants.DEFAULT_NODE_VERSIONS,
                0, "loading more versions...");
    }

    @Override
    protected VersionProvider getVersionProvider() {
        return NodejsVersionProvider.getInstance();
    }

}
