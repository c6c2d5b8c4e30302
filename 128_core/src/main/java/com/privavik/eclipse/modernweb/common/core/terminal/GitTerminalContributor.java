/*
 * Adds Git support to project terminals: a completion script, a prompt fragment showing Git state,
 * and a Git automation entry. Both entry points call initializeIfNeeded first, which probes the
 * host once and caches the outcome in static fields shared by all instances; nothing is added when
 * Git was not found.
 */
package com.privavik.eclipse.modernweb.common.core.terminal;

import com.privavik.eclipse.core.util.PlatformUtil;
import com.privavik.eclipse.modernweb.common.core.ModernWebCorePlugin;
import com.privavik.eclipse.webclipse.terminal.contributor.AutomationDescriptor;
import com.privavik.eclipse.webclipse.terminal.contributor.IEnvironmentCustomizer;
import com.privavik.eclipse.webclipse.terminal.contributor.IProjectTerminalContributor;
import com.privavik.eclipse.webclipse.terminal.contributor.IProjectTerminalRequest;

import java.io.File;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class GitTerminalContributor implements IProjectTerminalContributor {

	/**
	 * The \[ and \] mark the cyan color escape as zero-width, and the backticks rerun __git_ps1
	 * each time the prompt is drawn, so that function must exist in the shell.
	 */
	private static final String GIT_PS1_PROMPT = "\\[\\033[36m\\]`__git_ps1`";

	private static boolean initialized = false;
	private static boolean hasGit = false;
	private static File gitCompletion = null;

	public void contributeTo(IProjectTerminalRequest definition, IEnvironmentCustomizer customizations, IProgressMonitor monitor) throws CoreException {
		initializeIfNeeded();
		if (hasGit) {
			if (gitCompletion != null) {
				customizations.addBashCompletionScript(new File[] { gitCompletion });
			}

			if (PlatformUtil.isWindowsPlatform()) {
				customizations.addPromptAddition(GIT_PS1_PROMPT);
			} else {
				try {
					// The bundled git-prompt.sh is resolved to a local file and sourced along with
					// the completion scripts, and the prompt is added only when that file exists,
					// so __git_ps1 is defined when the prompt calls it.
					String path = FileLocator.toFileURL(ModernWebCorePlugin.getDefault().getBundle().getEntry("resources/git-prompt.sh")).getFile();
					File gitFunctions = new File(path);
					if (gitFunctions.exists()) {
						customizations.addBashCompletionScript(new File[] { gitFunctions });
						customizations.addPromptAddition(GIT_PS1_PROMPT);
					}
				} catch (Exception e) {
					// A lookup failure is logged and leaves the prompt out.
					ModernWebCorePlugin.getDefault().log(e);
				}
			}
		}
	}

	public void collectAutomation(IProject project, Set<AutomationDescriptor> automation) {
		initializeIfNeeded();
		if (hasGit) {
			ImageDescriptor image = AbstractUIPlugin.imageDescriptorFromPlugin("com.privavik.eclipse.modernweb.common.core", "icons/git32.png");
			ImageDescriptor tabIcon = AbstractUIPlugin.imageDescriptorFromPlugin("com.privavik.eclipse.modernweb.common.core", "icons/git16.png");
			automation.add(AutomationDescriptor.newInstance("git", "Git", image, 350, tabIcon));
		}
	}

	private static synchronized void initializeIfNeeded() {
		if (initialized) {
			return;
		}
		// Set before probing, so the probe runs at most once, even when it throws or finds no Git.
		initialized = true;
		if (PlatformUtil.isWindowsPlatform()) {
			hasGit = true;
			gitCompletion = null;
		}
		if (PlatformUtil.isMacPlatform()) {
			try {
				// On macOS Git counts as present only when xcode-select -p exits with 0 and
				// /usr/bin/git exists; any exception marks it absent.
				Process p = Runtime.getRuntime().exec(new String[] { "/usr/bin/xcode-select", "-p" });
				int exitValue = p.waitFor();
				hasGit = exitValue == 0 && new File("/usr/bin/git").exists();
			} catch (Exception e) {
				hasGit = false;
				ModernWebCorePlugin.getDefault().log(e);
			}
			if (hasGit) {
				File candidate = new File("/usr/local/git/contrib/completion/git-completion.bash");
				if (candidate.exists()) {
					gitCompletion = candidate;
				}
			}
		}
		if (PlatformUtil.isLinuxPlatform()) {
			hasGit = new File("/usr/bin/git").exists() || new File("/bin/git").exists();
			if (hasGit) {
				File candidate = new File("/etc/bash_completion.d/git");
				if (candidate.exists()) {
					gitCompletion = candidate;
				}
			}
		}
	}

}
