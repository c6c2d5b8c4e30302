/*
 * Drives the NPM version dropdown of the project wizard on top of the global-version base class.
 * The base constructor passes the bundled default list into doUpdateVersions, and later the
 * fetched or cached list from NPMVersionProvider; doUpdateVersions trims and filters each list
 * into descriptors and signals the host model. Validation depends on whether the system
 * installation marker is selected. If it is, the probed system NPM and the Node.js choice are
 * checked; any other value goes to NPMVersionProvider.validateVersion.
 */
package com.privavik.eclipse.code.angularide.wizards.model.npm;

import com.privavik.eclipse.code.angularide.wizards.NodeConstants;
import com.privavik.eclipse.code.angularide.wizards.model.angular.IAngularProjectDataModelProvider;
import com.privavik.eclipse.code.angularide.wizards.model.version.GlobalVersionPropertyProvider;
import com.privavik.eclipse.modernweb.startup.versions.VersionProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;

public class NPMVersionPropertyProvider extends GlobalVersionPropertyProvider{

    public NPMVersionPropertyProvider(IAngularProjectDataModelProvider hostProvider) {
        super(hostProvider);
    }

    @Override
    protected String[] getDefaultVersions() {
        return NodeConstants.DEFAULT_NPM_VERSIONS;
    }

    @Override
    public String getPropertyName() {
        return "INodejsProjectDataModelProperties.NPM_VERSION";
    }

    @Override
    protected VersionProvider getVersionProvider() {
        return NPMVersionProvider.getInstance();
    }

    @Override
    protected void doUpdateVersions(String[] versions) {
        this.versions.clear();
        // Identity check: only the bundled array itself, as passed by init, counts as the default
        // list, which gets a loading placeholder and no Latest label.
        boolean isDefault = versions == getDefaultVersions();
        if(versions.length > 0)
            versions = NPMVersionUtil.getFilteredVersions(getSortedVersions(versions, 3, 2, 1));
        List<String> resultList = new ArrayList<>(Arrays.asList(versions));
        this.versions.addAll(createPropDescriptors(resultList, isDefault));
        //this may happen if model is not set yet, which is during provider instance creation and model setting to it
        if (hostProvider.getDataModel() != null) {
            if(resultList.size() > 0)
                hostProvider.fireModelChange(getPropertyName(), 2);
        }

    }

    @Override
    public IStatus validate() {
        String version = hostProvider.getDataModel().getStringProperty(getPropertyName()); 
        // The marker value means the system installation is selected; the base check reports a
        // missing or pre-3 system NPM first.
        if("DEFAULT_VER_CONSTANT".equals(version)){
            final IStatus res = super.validate();
            if(!res.isOK())
                return res;
            final String nodeVersion = hostProvider.getDataModel().getStringProperty("INodejsProjectDataModelProperties.NODEJS_VERSION"); 
            // A concrete Node.js choice brings its own NPM, so only a warning is raised.
            if (!"DEFAULT_VER_CONSTANT".equals(nodeVersion)) {
                return new Status(IStatus.WARNING, "com.privavik.eclipse.code.angularide", "NPM bundled with chosen Node.js version will be used instead of system one.");
            }
            return res;
        }
        return NPMVersionProvider.validateVersion(version);
    }

    @Override
    protected String getLabel() {
        return "NPM";
    }

    @Override
    protected String getConsoleCommand() {
        return Platform.getOS().equals(Platform.OS_WIN32)? "npm.cmd" : "npm";
    }

    @Override
    protected IStatus validateDefaultVersion(String version) {
        if (("").equals(globalVersionProvider.getGlobalVersion())) {
            return new Status(IStatus.WARNING, "com.privavik.eclipse.code.angularide", "System NPM installation can't be found");
        }
        if(NPMVersionProvider.getInstance().isOld(globalVersionProvider.getGlobalVersion()))
            return new Status(IStatus.WARNING, "com.privavik.eclipse.code.angularide", NPMVersionProvider.OLD_MSG);
        return Status.OK_STATUS;
    }

}
