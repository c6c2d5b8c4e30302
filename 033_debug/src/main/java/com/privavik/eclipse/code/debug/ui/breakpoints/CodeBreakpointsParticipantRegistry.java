/*
 * Maps file extensions to toggle-breakpoints participants contributed through an extension point,
 * so a breakpoint request for a file can be handed to the contributor for its type. The map is
 * built lazily on the first getParticipantFor call, which scans every contribution, instantiates
 * its class and keys it by the lower-cased extension; later calls only look up. Contributions
 * whose required bundle is not installed are skipped, and failures to instantiate are logged.
 */
package com.privavik.eclipse.code.debug.ui.breakpoints;

import com.privavik.eclipse.code.debug.CodeDebug;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.Platform;

public class CodeBreakpointsParticipantRegistry {

    private static final String PARTICIPANTS_EXTENSION_POINT = "toggleBreakpointsParticipant"; //$NON-NLS-1$
    private static final String EXTENSION_ATTRIBUTE = "fileExtension"; //$NON-NLS-1$
    private static final String BUNDLE_ATTRIBUTE = "requiresBundle";//$NON-NLS-1$
    private static final String CLASS_ATTRIBUTE = "class";
    /**
     * Null until the first lookup, then filled once and shared by all later calls; it is never
     * rebuilt.
     */
    private static Map<String, ICodeBreakpointsParticipant> participants = null;

    public static ICodeBreakpointsParticipant getParticipantFor(IFile file) {

        if (participants == null) {
            participants = new HashMap<String, ICodeBreakpointsParticipant>();

            for (IExtension extension : CodeDebug.getExtensions(PARTICIPANTS_EXTENSION_POINT))
                for (IConfigurationElement element : extension.getConfigurationElements())
                    try {
                        // process requires bundle info
                        String requires = element.getAttribute(BUNDLE_ATTRIBUTE);
                        // A contribution that names a required bundle that is not installed is
                        // ignored entirely.
                        if (requires != null && Platform.getBundle(requires) == null)
                            continue;

                        String ext = element.getAttribute(EXTENSION_ATTRIBUTE);
                        Object o = element.createExecutableExtension(CLASS_ATTRIBUTE);
                        // Keys are lower-cased, so 'JS' and 'js' share one entry; when two
                        // contributions declare the same extension, the later one overwrites the
                        // earlier.
                        if (o instanceof ICodeBreakpointsParticipant)
                            participants.put(ext.toLowerCase(), (ICodeBreakpointsParticipant) o);
                        else
                            CodeDebug.getDefault().log(
                                    new Exception("Invalid typecast for: " + element.getAttribute("class")));

                    } catch (CoreException e) {
                        CodeDebug.getDefault().log(e);
                    }
        }
        // use file extension to select the participant
        String ext = file.getFileExtension();
        // A file without an extension has no participant; otherwise the lookup is
        // case-insensitive, e.g. 'Main.CODE' finds the entry registered as 'code'.
        if (ext == null)
            return null;
        return participants.get(ext.toLowerCase());
    }
}
