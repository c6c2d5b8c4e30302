/*
 * Sets up the terminal environment for a project that uses Node.js. When package.json exists and
 * no Node version is stored, contributeTo may first pin default Node.js and NPM versions in the
 * project. It then puts the chosen Node and NPM directories and the project's local bin folders on
 * PATH, sets npm proxy variables from the platform proxy, and adds bash completion scripts found
 * under node_modules. Installs that still need downloading are queued as initialization work
 * instead of being run inline. collectAutomation adds Angular, TypeScript, Node and NPM entries
 * depending on the project's folders and stored versions.
 */
package com.privavik.eclipse.code.common.core.terminal;

import com.privavik.eclipse.code.common.core.node.INodejsInstall;
import com.privavik.eclipse.code.common.core.node.NodejsInstallManager;
import com.privavik.eclipse.code.common.core.node.project.INodejsProject;
import com.privavik.eclipse.code.common.core.node.project.NodejsProjectManager;
import com.privavik.eclipse.code.common.core.versions.CodeGlobalVersionProvider;
import com.privavik.eclipse.code.common.core.versions.DefaultVersionsFetcher;
import com.privavik.eclipse.code.common.core.versions.NodeConstants;
import com.privavik.eclipse.code.common.core.versions.util.VersionsFolder;
import com.privavik.eclipse.code.core.CodeCore;
import com.privavik.eclipse.code.terminal.plus.contributors.AutomationDescriptor;
import com.privavik.eclipse.code.terminal.plus.contributors.IEnvironmentCustomizer;
import com.privavik.eclipse.code.terminal.plus.contributors.IProjectTerminalContributor;
import com.privavik.eclipse.code.terminal.plus.contributors.IProjectTerminalRequest;
import com.privavik.eclipse.code.webicons.IconColor;
import com.privavik.eclipse.code.webicons.IconImageDescriptor;
import com.privavik.eclipse.code.webicons.StandardIconDefinition;
import com.privavik.eclipse.code.webicons.WebIcon;
import com.privavik.eclipse.code.webicons.XY;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Set;

import org.eclipse.core.net.proxy.IProxyData;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.resource.ImageDescriptor;

@SuppressWarnings("nls")
public class NodeJsTerminalContributor implements IProjectTerminalContributor {

    @Override
    public void contributeTo(IProjectTerminalRequest definition, IEnvironmentCustomizer customizations,
        IProgressMonitor monitor) throws CoreException {

        // The later steps turn project folders into file-system paths, which needs a project with
        // a location.
        if (definition.getProject() == null || definition.getProject().getLocation() == null) {
            // not working on a project, nothing to contribute
            return;
        }

        // 100 ticks in total: 50 for the Node step and 50 for the NPM step.
        SubMonitor subMonitor = SubMonitor.convert(monitor, "Node.js environment customization", 100);

        final INodejsProject project = NodejsProjectManager.adapt(definition.getProject());
        // Auto-configuration runs only while no Node version is stored; once setNodejsVersion
        // persists one, later terminals skip the probes. Each probe below can block for up to 10
        // seconds.
        if (project.getNodejsVersion() == null && definition.getProject().getFile("package.json").exists()) {
            // project has package.json but we don't know Node/NPM versions, try default versions
            final String npmCommand = Platform.getOS().equals(Platform.OS_WIN32) ? "npm.cmd" : "npm";
            final String nodeCommand = "node";
            // A local Node version is pinned only when no node command answers on the system.
            if (!hasSystemCommandFor(nodeCommand)) {
                // auto-configure local node install
                project.setNodejsVersion(getDefaultNodeVersion(project));
            }
            // Probes npm.cmd on Windows and npm elsewhere; a local NPM version is pinned only when
            // that command is not found.
            if (!hasSystemCommandFor(npmCommand)) {
                // auto-configure local NPM install
                project.setNpmVersion(getDefaultNPMVersion(project));
            }
        }

        if (project.getNodejsVersion() != null) {
            // The description reads the version when it is shown, so it reflects the value stored
            // at that moment.
            IEnvironmentCustomizer.InitializationWork nodeWork = new IEnvironmentCustomizer.InitializationWork() {
                public String getDescription() {
                    String nodejsVersion = project.getNodejsVersion();
                    return new StringBuilder().append("Downloading and extracting Node ").append(nodejsVersion).append("...").toString();
                }

                @Override
                public void perform(IEnvironmentCustomizer customizations, IProgressMonitor monitor)
                    throws CoreException {
                    // getNodeJSInstall returns the default install for an empty version and may
                    // download otherwise; a null result also falls back to the default.
                    INodejsInstall install = project.getNodeJSInstall(monitor);
                    if (install == null) {
                        install = NodejsInstallManager.getInstance().getDefaultNodeJSInstall();
                    }
                    if (install != null) {
                        // The parent directory of the install path is what gets prefixed to PATH;
                        // a path with no parent adds nothing.
                        File parentFile = new File(install.getPath()).getParentFile();
                        if (parentFile != null) {
                            customizations.prefixToPath(new File[] { parentFile });
                        }
                    }
                }
            };

            // A pending download is queued as initialization work and its 50 ticks are marked done
            // now; otherwise the work runs inline with a 50-tick child monitor.
            if (project.needsNodeJSDownload()) {
                customizations.addInitializationWork(nodeWork);
                subMonitor.worked(50);
            } else {
                nodeWork.perform(customizations, subMonitor.newChild(50));
            }

            // The RC script line prints the Node version the shell resolves when it starts.
            customizations.addLineToRCScript("echo \"Node.js version:    $(node --version)\"");
        }

        // node_modules/.bin goes after the existing PATH when global apps are preferred, otherwise
        // before it, so a locally installed tool is found first.
        File localNodeModules = definition.getProject().getFolder("node_modules/.bin").getLocation().toFile();
        if (project.preferGlobalNodejsApps()) {
            customizations.appendToPath(new File[] { localNodeModules });
        } else {
            customizations.prefixToPath(new File[] { localNodeModules });
        }

        // This folder is added whether or not it exists.
        customizations.prefixToPath(new File[] { definition.getProject().getFolder("node_modules/angular-ide/bin").getLocation().toFile() });

        configureProxyIfRequired(customizations);

        // Same pattern as Node: queue the work when a download is needed, otherwise run it now.
        if (project.getNpmVersion() != null) {
            IEnvironmentCustomizer.InitializationWork npmWork = new IEnvironmentCustomizer.InitializationWork() {
                public String getDescription() {
                    String npmVersion = project.getNpmVersion();
                    return new StringBuilder().append("Downloading and extracting NPM ").append(npmVersion).append("...").toString();//$NON-NLS-1$ //$NON-NLS-2$
                }

                @Override
                public void perform(IEnvironmentCustomizer customizations, IProgressMonitor monitor)
                    throws CoreException {
                    String npmPath = project.getNpmLocation(monitor);
                    if (npmPath != null) {
                        // The bin subfolder of the NPM location goes on PATH; a null location
                        // leaves PATH unchanged.
                        File localNpmBin = new File(npmPath, "bin");
                        customizations.prefixToPath(new File[] { localNpmBin });
                    }
                }
            };

            if (project.needsNpmDownload()) {
                customizations.addInitializationWork(npmWork);
                subMonitor.worked(50);
            } else {
                npmWork.perform(customizations, subMonitor.newChild(50));
            }

            customizations.addLineToRCScript("echo \"NPM version:        $(npm --version)\"");
        }

        // attempt to add Angular CLI bash completer
        File ng2BashCompletionFile = definition.getProject().getFile("node_modules/@angular/cli/utilities/completion.sh").getLocation().toFile();
        // Candidate paths are tried in order and the first existing one is used; if none exists,
        // no Angular completion is added.
        if (!ng2BashCompletionFile.exists()) {
            ng2BashCompletionFile = definition.getProject().getFile("node_modules/angular-cli/addon/ng2/utilities/completion.sh").getLocation().toFile();
        }
        if (!ng2BashCompletionFile.exists()) {
            ng2BashCompletionFile = definition.getProject().getFile("node_modules/angular-cli/utilities/completion.sh").getLocation().toFile();
        }
        if (ng2BashCompletionFile.exists()) {
            customizations.addBashCompletionScript(new File[] { ng2BashCompletionFile });
        }

        // attempt to add NPM bash completer
        File npmBashCompletionFile = definition.getProject().getFile("node_modules/npm/lib/utils/completion.sh").getLocation().toFile();
        if (npmBashCompletionFile.exists()) {
            customizations.addBashCompletionScript(new File[] { npmBashCompletionFile });
        }
    }

    /**
     * Chooses an NPM version in this order: the newest version already stored under the terminal
     * storage npm folder, then the version from DefaultVersionsFetcher, then the last entry of
     * NodeConstants.DEFAULT_NPM_VERSIONS.
     */
    private String getDefaultNPMVersion(INodejsProject project) {
        // search for existing versions
        String storageLocation = CodeCore.getDefaultTerminalStorageLocation();
        File npmFolder = new File(storageLocation, "npm");
        VersionsFolder versionsFolder = new VersionsFolder(npmFolder);
        String latestVersion = versionsFolder.getLatestVersion();
        if (latestVersion != null) {
            // found an existing version
            return latestVersion;
        }
        // ask the default versions fetcher for the NPM version
        latestVersion = DefaultVersionsFetcher.getInstance().getDefaultNpmVersion();
        if (latestVersion != null) {
            return latestVersion;
        }
        // use stock NPM version list
        return NodeConstants.DEFAULT_NPM_VERSIONS[NodeConstants.DEFAULT_NPM_VERSIONS.length-1];
    }

    /**
     * Same lookup order as getDefaultNPMVersion, but uses the nodejs storage folder, the fetcher's
     * Node version and NodeConstants.DEFAULT_NODE_VERSIONS.
     */
    private String getDefaultNodeVersion(INodejsProject project) {
        // search for existing versions
        String storageLocation = CodeCore.getDefaultTerminalStorageLocation();
        File nodeFolder = new File(storageLocation, "nodejs");
        VersionsFolder versionsFolder = new VersionsFolder(nodeFolder);
        String latestVersion = versionsFolder.getLatestVersion();
        if (latestVersion != null) {
            // found an existing version
            return latestVersion;
        }
        // ask the default versions fetcher for the Node.js version
        latestVersion = DefaultVersionsFetcher.getInstance().getDefaultNodeVersion();
        if (latestVersion != null) {
            return latestVersion;
        }
        // use stock Node.js version list
        return NodeConstants.DEFAULT_NODE_VERSIONS[NodeConstants.DEFAULT_NODE_VERSIONS.length-1];
    }
    
    @Override
    public void collectAutomation(IProject project, Set<AutomationDescriptor> automation) {
        // Either CLI folder layout is enough to offer the Angular entry.
        if (project.getFolder("node_modules/@angular/cli/").exists() ||
            project.getFolder("node_modules/angular-cli/").exists()) {

            // A red icon with white fill at 16 pixels for the tab; a second definition at 32
            // pixels follows for the image.
            StandardIconDefinition icon = new StandardIconDefinition();
            icon.setSize(new XY(16, 16));
            icon.getIcon().setColor(IconColor.red);
            icon.getIcon().setFill(IconColor.white);
            icon.getIcon().setIcon(WebIcon.lookupByID("materialdesign:angular", false));

            ImageDescriptor tabIcon = new IconImageDescriptor(icon);

            icon = new StandardIconDefinition();
            icon.setSize(new XY(32, 32));
            icon.getIcon().setColor(IconColor.red);
            icon.getIcon().setFill(IconColor.white);
            icon.getIcon().setIcon(WebIcon.lookupByID("materialdesign:angular", false));

            ImageDescriptor image = new IconImageDescriptor(icon);

            // The values 100, 200, 300 and 400 are passed as each descriptor's numeric value.
            automation.add(AutomationDescriptor.newInstance("angular",
                "Angular", image, 100, tabIcon));
        }
        if (project.getFolder("node_modules/typescript").exists()) {
            ImageDescriptor tabIcon = WebIcon.lookupByID("flatgenuitec:typescript", false).createImageDescriptor(IconColor.blue, 16);
            ImageDescriptor image = WebIcon.lookupByID("flatgenuitec:typescript", false).createImageDescriptor(IconColor.blue, 32);

            automation.add(AutomationDescriptor.newInstance("typescript",
                "TypeScript", image, 200, tabIcon));
        }
        // The Node and NPM entries depend on stored versions, not on installed files, so they
        // appear only after a version is pinned.
        INodejsProject nodeProject = NodejsProjectManager.adapt(project);
        if (nodeProject.getNodejsVersion() != null) {
            ImageDescriptor tabIcon = WebIcon.lookupByID("materialdesign:nodejs", false).createImageDescriptor(IconColor.green, 16);
            ImageDescriptor image = WebIcon.lookupByID("materialdesign:nodejs", false).createImageDescriptor(IconColor.green, 32);

            automation.add(AutomationDescriptor.newInstance("node",
                "Node", image, 300, tabIcon));
        }
        if (nodeProject.getNpmVersion() != null) {
            StandardIconDefinition icon = new StandardIconDefinition();
            icon.setSize(new XY(16, 16));
            icon.getIcon().setColor(IconColor.red);
            icon.getIcon().setFill(IconColor.white);
            icon.getIcon().setIcon(WebIcon.lookupByID("flatgenuitec:node", false));

            ImageDescriptor tabIcon = new IconImageDescriptor(icon);

            icon = new StandardIconDefinition();
            icon.setSize(new XY(32, 32));
            icon.getIcon().setColor(IconColor.red);
            icon.getIcon().setFill(IconColor.white);
            icon.getIcon().setIcon(WebIcon.lookupByID("flatgenuitec:node", false));

            ImageDescriptor image = new IconImageDescriptor(icon);

            automation.add(AutomationDescriptor.newInstance("npm",
                "NPM", image, 400, tabIcon));
        }
    }

    private void configureProxyIfRequired(IEnvironmentCustomizer customizations) {
        final IProxyData proxy = CodeCore.getDefault().getProxyData();
        if (proxy != null) {
            String varKey = null;
            String host = proxy.getHost();
            // Credentials are placed before the host as user:password@.
            if (proxy.isRequiresAuthentication()) {
                host = new StringBuilder().append(encodeUserInfo(proxy.getUserId())).append(':').append(encodeUserInfo(proxy.getPassword())).append('@').append(host).toString();
            }
            if (IProxyData.HTTPS_PROXY_TYPE.equals(proxy.getType())){
                varKey = "npm_config_https_proxy";
                // A port of -1 means none was given, so the scheme default of 80 is used.
                host = new StringBuilder().append("http://").append(host).append(':').append(proxy.getPort() != -1 ? proxy.getPort() : 80)
                    .toString();
            } else if (IProxyData.HTTP_PROXY_TYPE.equals(proxy.getType())) {
                varKey = "npm_config_http_proxy";
                host = new StringBuilder().append("http://").append(host).append(':').append(proxy.getPort() != -1 ? proxy.getPort() : 80)
                    .toString();
            }
            if (varKey != null) {
                customizations.overrideInEnvironment(varKey, host);
                customizations.overrideInEnvironment("npm_config_proxy", host);
            }
        }
    }

    /**
     * URLEncoder encodes for HTML forms and turns a space into +, so replacing + with %20 gives
     * URL encoding; a literal + in the input has already become %2B and is not touched. UTF-8 is a
     * charset every Java runtime must support, so the fallback to the raw value is not reached in
     * practice.
     */
    private String encodeUserInfo(String value) {
        if (value == null) {
            return null;
        }
        try {
            return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * Asks CodeGlobalVersionProvider for the command's version and blocks for up to 10 seconds
     * waiting for its callback; a non-empty version means the command exists. A timeout, an
     * interruption, or an empty or null version all give false.
     */
    private boolean hasSystemCommandFor(String command) {
        boolean[] found = new boolean[1];
        // synchronous wait, CodeGlobalVersionProvider operates in an asynch fashion
        synchronized(found) {
            new CodeGlobalVersionProvider(command, v->{
                synchronized (found) {
                    // notify runs even when nothing is found, so the wait ends early with false.
                    if (v != null && v.length() > 0) {
                        found[0] = true;
                    }
                    found.notify();
                }
            });
            // wait a bit
            try {
                found.wait(10000);
            } catch (InterruptedException e) {
                // not found
            }
        }
        // Read after the wait; a probe that never answered leaves the default false.
        return found[0];
    }

}
