/*
 * Lazily collects editor contributors declared on the codeEditorContributors extension point and
 * caches them in a static list shared by all callers. On the first call, each configuration
 * element's class attribute is instantiated, and only objects implementing ICodeEditorContributor
 * are kept; other objects and creation failures are logged and skipped.
 */
package com.privavik.eclipse.code.ui.editor;

import com.privavik.eclipse.code.ui.CodeUI;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;

public class CodeEditorContributorRegistry {

    private static final String CONTRIBUTORS_EXTENSION_POINT = "codeEditorContributors";
    private static final String CLASS_ATTRIBUTE = "class";

    private static List<ICodeEditorContributor> contributors = null;

    public static List<ICodeEditorContributor> getContributors() {
        // The list is assigned before it is filled, so even an empty result stays cached and later
        // calls never rescan the extensions.
        if (contributors == null) {
            contributors = new ArrayList<>();
            for (IExtension extension : CodeUI.getExtensions(CONTRIBUTORS_EXTENSION_POINT)) {
                for (IConfigurationElement configElement : extension.getConfigurationElements())
                    try {
                        Object obj = configElement.createExecutableExtension(CLASS_ATTRIBUTE);
                        if (obj instanceof ICodeEditorContributor)
                            contributors.add((ICodeEditorContributor) obj);
                        else
                            CodeUI.getDefault()
                                    .log(new Exception("Invalid typecast for: " + configElement.getAttribute(CLASS_ATTRIBUTE)));
                    } catch (CoreException e) {
                        // A failing element is logged, and the loop goes on to the next one.
                        CodeUI.getDefault().log(e);
                    }
            }
        }

        return contributors;
    }
}
