/*
 * Adds Git support to project terminals when Git is detected on the host. Detection runs once per
 * JVM in initializeIfNeeded, which both public methods call first. Its results go into static
 * fields shared by all instances. contributeTo uses them to add a bash completion script and a
 * prompt fragment showing Git state, and collectAutomation adds a Git entry with icons.
 */
package com.privavik.eclipse.code.common.core.terminal;

import com.privavik.eclipse.code.common.core.internal.CodeCommonCore;
import com.privavik.eclipse.code.common.util.PlatformUtil;
import com.privavik.eclipse.code.terminal.plus.contributors.AutomationDescriptor;
import com.privavik.eclipse.code.terminal.plus.contributors.IEnvironmentCustomizer;
import com.privavik.eclipse.code.terminal.plus.contributors.IProjectTerminalContributor;
import com.privavik.eclipse.code.terminal.plus.contributors.IProjectTerminalRequest;
import com.privavik.eclipse.code.webicons.IconColor;
import com.privavik.eclipse.code.webicons.WebIcon;

import java.io.File;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.resource.ImageDescriptor;

@SuppressWarnings("nls")
public class GitTerminalContributor implements IProjectTerminalContributor {

    /**
     * Prompt fragment whose backticks run __git_ps1 each time the prompt is drawn, after a
     * terminal escape sequence; it only works once a script defining __git_ps1 has been loaded.
     */
    private static final String GIT_PS1_PROMPT = "\\[\\033[36m\\]`__git_ps1`";

    /**
     * Set before detection starts, so later calls return at once and detection is attempted at
     * most once.
     */
    private static boolean initialized = false;

    private static boolean hasGit = false;

    /**
     * Completion script found on the host; stays null on Windows and when no candidate path
     * exists.
     */
    private static File gitCompletion = null;

    @Override
    public void contributeTo(IProjectTerminalRequest definition, IEnvironmentCustomizer customizations,
            IProgressMonitor monitor) throws CoreException {

        initializeIfNeeded();

        // Without detected Git nothing is contributed, not even the prompt.
        if (hasGit) {
            if (gitCompletion != null) {
                customizations.addBashCompletionScript(new File[] { gitCompletion });
            }

            // On Windows the prompt is added without loading a helper script.
            if (PlatformUtil.isWindowsPlatform()) {
                customizations.addPromptAddition(GIT_PS1_PROMPT);
            } else {
                // Add our own git prompt helper
                try {
                    // FileLocator.toFileURL gives a file-system URL for the bundled script so bash
                    // can source it; the prompt is added only together with the script that
                    // defines __git_ps1.
                    String path = FileLocator.toFileURL(CodeCommonCore.getDefault().getBundle().getEntry("resources/git-prompt.sh")).getFile();
                    File gitFunctions = new File(path);
                    if (gitFunctions.exists()) {
                        customizations.addBashCompletionScript(new File[] {gitFunctions});
                        customizations.addPromptAddition(GIT_PS1_PROMPT);
                    }
                } catch (Exception e) {
                    // Any failure to locate the script is logged, and the terminal opens without
                    // the Git prompt.
                    CodeCommonCore.getDefault().log(e);
                }
            }
        }
    }

    @Override
    public void collectAutomation(IProject project, Set<AutomationDescriptor> automation) {
        initializeIfNeeded();

        if (hasGit) {
            // A 16-pixel tab icon and a 32-pixel image are made from the same icon, and 350 is
            // passed as the descriptor's numeric value.
            ImageDescriptor tabIcon = WebIcon.lookupByID("materialdesign:git", false).createImageDescriptor(IconColor.orange, 16);
            ImageDescriptor image = WebIcon.lookupByID("materialdesign:git", false).createImageDescriptor(IconColor.orange, 32);

            automation.add(AutomationDescriptor.newInstance("git",
                "Git", image, 350, tabIcon));
        }
    }

    /**
     * Synchronized so that concurrent first callers cannot run detection twice or read half-set
     * fields.
     */
    private static synchronized void initializeIfNeeded() {
        if (initialized)
            return;
        initialized = true;

        // Windows: Git is assumed present, with no completion file.
        if (PlatformUtil.isWindowsPlatform()) {
            hasGit = true;
            gitCompletion = null;
        }

        if (PlatformUtil.isMacPlatform()) {
            try {
                // Mac: Git counts as present only if xcode-select -p exits with 0 and /usr/bin/git
                // exists; an exception while running the tool leaves hasGit false.
                Process p = Runtime.getRuntime().exec(new String[] { "/usr/bin/xcode-select", "-p" });
                int exitValue = p.waitFor();
                hasGit = exitValue == 0 && new File("/usr/bin/git").exists();
            } catch (Exception e) {
                hasGit = false;
                CodeCommonCore.getDefault().log(e);
            }

            if (hasGit) {
                File candidate = new File("/usr/local/git/contrib/completion/git-completion.bash");
                if (candidate.exists()) {
                    gitCompletion = candidate;
                }
            }
        }

        // Linux: either standard binary path is enough. On any other platform hasGit keeps its
        // false default.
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
