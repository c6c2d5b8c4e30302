/*
 * Prepares a project's terminal for Node.js work and lists the tool entries the project supports.
 * contributeTo puts the Node.js and npm bin directories on PATH, either at once or as deferred
 * initialization work when a download is still needed. It also puts the project's node_modules
 * binaries on PATH, passes the platform proxy to npm through environment variables, and registers
 * Angular and npm completion scripts found in node_modules. collectAutomation adds Angular,
 * TypeScript, Node and NPM entries, each only when the project has the matching package folder or
 * a configured version.
 */
package com.privavik.eclipse.modernweb.common.core.terminal;

import com.privavik.eclipse.core.PlatformCommonCore;
import com.privavik.eclipse.modernweb.common.core.nodejs.INodejsInstall;
import com.privavik.eclipse.modernweb.common.core.nodejs.NodejsInstallManager;
import com.privavik.eclipse.modernweb.common.core.project.INodejsProject;
import com.privavik.eclipse.modernweb.common.core.project.NodejsProjectManager;
import com.privavik.eclipse.webclipse.terminal.contributor.AutomationDescriptor;
import com.privavik.eclipse.webclipse.terminal.contributor.IEnvironmentCustomizer;
import com.privavik.eclipse.webclipse.terminal.contributor.IProjectTerminalContributor;
import com.privavik.eclipse.webclipse.terminal.contributor.IProjectTerminalRequest;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Set;

import org.eclipse.core.net.proxy.IProxyData;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class NodeJsTerminalContributor implements IProjectTerminalContributor {

	public void contributeTo(IProjectTerminalRequest definition, IEnvironmentCustomizer customizations, IProgressMonitor monitor)
			throws CoreException {

		// The 100 ticks are split 50 for Node.js and 50 for npm; a deferred step only marks its 50
		// as worked, while a direct one hands them to its child monitor.
		SubMonitor subMonitor = SubMonitor.convert(monitor, "Node.js environment customization", 100);

		INodejsProject project = NodejsProjectManager.adapt(definition.getProject());
		// Without a Node.js version no Node install is added to PATH and no version line is
		// echoed, but the rest of the setup still runs.
		if (project.getNodejsVersion() != null) {

			IEnvironmentCustomizer.InitializationWork nodeWork = new IEnvironmentCustomizer.InitializationWork() {

				@Override
				public String getDescription() {
					String nodejsVersion = project.getNodejsVersion();
					return new StringBuilder("Downloading and extracting Node ").append(nodejsVersion).append("...").toString();
				}

				@Override
				public void perform(IEnvironmentCustomizer customizations, IProgressMonitor monitor) throws CoreException {
					// The project's own install wins; without it the manager's default is used,
					// and if both are null PATH is left unchanged.
					INodejsInstall install = project.getNodeJSInstall(monitor);
					if (install == null) {
						install = NodejsInstallManager.getInstance().getDefaultNodeJSInstall();
					}
					if (install != null) {
						// The directory holding the install's reported path is what goes on PATH,
						// so the executables in it resolve by name.
						File parentFile = new File(install.getPath()).getParentFile();
						if (parentFile != null) {
							customizations.prefixToPath(new File[] { parentFile });
						}
					}
				}
			};

			// When the version must first be downloaded the work is queued, and its description
			// reports that version; otherwise it runs now with half of the progress.
			if (project.needsNodeJSDownload()) {
				customizations.addInitializationWork(nodeWork);
				subMonitor.worked(50);
			} else {
				nodeWork.perform(customizations, subMonitor.newChild(50));
			}

			// The line runs when the rc script is sourced, printing the version of whichever node
			// PATH resolves at that point.
			customizations.addLineToRCScript("echo \"Node.js version:    $(node --version)\"");
		}

		// make sure we include local angular binaries
		File localNodeModules = definition.getProject().getFolder("node_modules/.bin").getLocation().toFile();
		// preferGlobalNodejsApps puts node_modules/.bin after the existing PATH entries so
		// globally installed tools are found first; otherwise the local ones take precedence.
		if (project.preferGlobalNodejsApps()) {
			customizations.appendToPath(new File[] { localNodeModules });
		} else {
			customizations.prefixToPath(new File[] { localNodeModules });
		}

		// put the local angular-ide binaries in front of the path
		customizations
				.prefixToPath(new File[] { definition.getProject().getFolder("node_modules/angular-ide/bin").getLocation().toFile() });

		// if we have a proxy defined, we need to set those as environment variables
		configureProxyIfRequired(customizations);

		if (project.getNpmVersion() != null) {

			IEnvironmentCustomizer.InitializationWork npmWork = new IEnvironmentCustomizer.InitializationWork() {

				@Override
				public String getDescription() {
					String npmVersion = project.getNpmVersion();
					return new StringBuilder("Downloading and extracting NPM ").append(npmVersion).append("...").toString();
				}

				@Override
				public void perform(IEnvironmentCustomizer customizations, IProgressMonitor monitor) throws CoreException {
					// npm's executables are expected in a bin folder under the returned location;
					// a null location leaves PATH as it is.
					String npmPath = project.getNpmLocation(monitor);
					if (npmPath != null) {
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

		// add angular bash completion to the rc script
		File ng2BashCompletionFile = definition.getProject().getFile("node_modules/@angular/cli/utilities/completion.sh").getLocation()
				.toFile();
		// Three locations are tried in order, @angular/cli first and then two angular-cli layouts;
		// the first existing file is used, and if none exists no Angular completion is added.
		if (!ng2BashCompletionFile.exists()) {
			ng2BashCompletionFile = definition.getProject().getFile("node_modules/angular-cli/addon/ng2/utilities/completion.sh")
					.getLocation().toFile();
		}
		if (!ng2BashCompletionFile.exists()) {
			ng2BashCompletionFile = definition.getProject().getFile("node_modules/angular-cli/utilities/completion.sh").getLocation()
					.toFile();
		}
		if (ng2BashCompletionFile.exists()) {
			customizations.addBashCompletionScript(new File[] { ng2BashCompletionFile });
		}

		File npmBashCompletionFile = definition.getProject().getFile("node_modules/npm/lib/utils/completion.sh").getLocation().toFile();
		if (npmBashCompletionFile.exists()) {
			customizations.addBashCompletionScript(new File[] { npmBashCompletionFile });
		}
	}

	public void collectAutomation(IProject project, Set<AutomationDescriptor> automation) {
		if (project.getFolder("node_modules/@angular/cli/").exists() || project.getFolder("node_modules/angular-cli/").exists()) {
			ImageDescriptor image = AbstractUIPlugin.imageDescriptorFromPlugin("com.privavik.eclipse.modernweb.common.core",
					"icons/angular32.png");
			ImageDescriptor tabIcon = AbstractUIPlugin.imageDescriptorFromPlugin("com.privavik.eclipse.modernweb.common.core",
					"icons/angular16.png");
			automation.add(AutomationDescriptor.newInstance("angular", "Angular", image, 100, tabIcon));
		}
		if (project.getFolder("node_modules/typescript").exists()) {
			ImageDescriptor image = AbstractUIPlugin.imageDescriptorFromPlugin("com.privavik.eclipse.modernweb.common.core",
					"icons/typescript32.png");
			ImageDescriptor tabIcon = AbstractUIPlugin.imageDescriptorFromPlugin("com.privavik.eclipse.modernweb.common.core",
					"icons/typescript16.png");
			automation.add(AutomationDescriptor.newInstance("typescript", "TypeScript", image, 200, tabIcon));
		}
		// Node and NPM entries follow the project's configured versions rather than folders in
		// node_modules.
		INodejsProject nodeProject = NodejsProjectManager.adapt(project);
		if (nodeProject.getNodejsVersion() != null) {
			ImageDescriptor image = AbstractUIPlugin.imageDescriptorFromPlugin("com.privavik.eclipse.modernweb.common.core", "icons/node32.png");
			ImageDescriptor tabIcon = AbstractUIPlugin.imageDescriptorFromPlugin("com.privavik.eclipse.modernweb.common.core", "icons/node16.png");
			automation.add(AutomationDescriptor.newInstance("node", "Node", image, 300, tabIcon));
		}
		if (nodeProject.getNpmVersion() != null) {
			ImageDescriptor image = AbstractUIPlugin.imageDescriptorFromPlugin("com.privavik.eclipse.modernweb.common.core", "icons/npm32.png");
			ImageDescriptor tabIcon = AbstractUIPlugin.imageDescriptorFromPlugin("com.privavik.eclipse.modernweb.common.core", "icons/npm16.png");
			automation.add(AutomationDescriptor.newInstance("npm", "NPM", image, 400, tabIcon));
		}
	}

	private void configureProxyIfRequired(IEnvironmentCustomizer customizations) {
		IProxyData proxy = PlatformCommonCore.getDefault().getProxyData();
		if (proxy != null) {
			String varKey = null;
			String host = proxy.getHost();
			// Credentials go in URL-encoded as user:password@host. String.valueOf turns a null user into
			// "null".
			if (proxy.isRequiresAuthentication()) {
				host = new StringBuilder(encodeUserInfo(proxy.getUserId())).append(':').append(encodeUserInfo(proxy.getPassword())).append('@')
						.append(host).toString();
			}
			if ("HTTPS".equals(proxy.getType())) {
				varKey = "npm_config_https_proxy";
				host = new StringBuilder("http://").append(host).append(':').append(proxy.getPort() != -1 ? proxy.getPort() : 80)
						.toString();
			} else if ("HTTP".equals(proxy.getType())) {
				varKey = "npm_config_http_proxy";
				host = new StringBuilder("http://").append(host).append(':').append(proxy.getPort() != -1 ? proxy.getPort() : 80)
						.toString();
			}
			// Other proxy types leave varKey null, so no variable is set; otherwise the same URL
			// also goes into npm_config_proxy.
			if (varKey != null) {
				customizations.overrideInEnvironment(varKey, host);
				customizations.overrideInEnvironment("npm_config_proxy", host);
			}
		}
	}

	private static String encodeUserInfo(String value) {
		// URLEncoder writes a space as +, which is turned into %20 here; a literal + has already
		// been encoded as %2B, so the replace does not touch it.
		return URLEncoder.encode(String.valueOf(value), StandardCharsets.UTF_8).replace("+", "%20");
	}
}
