package com.privavik.eclipse.easie.core;

import com.privavik.eclipse.easie.core.ui.Messages;

import org.eclipse.jface.preference.DirectoryFieldEditor;
import org.eclipse.swt.widgets.Composite;

/**
 * A directory field that checks on each key stroke that the directory exists, so a page shows
 * the error while the user types a server's home directory.
 */
public class ValidatingDirectoryFieldEditor extends DirectoryFieldEditor {

    public ValidatingDirectoryFieldEditor(String theName, String theLabelText, Composite theParent) {
        init(theName, theLabelText);
        setErrorMessage(Messages.Directory_Not_Found);
        setChangeButtonText(org.eclipse.jface.resource.JFaceResources.getString("openBrowse")); //$NON-NLS-1$
        setValidateStrategy(VALIDATE_ON_KEY_STROKE);
        createControl(theParent);
    }

    /** The path without a trailing separator ("/opt/jboss/" gives "/opt/jboss"); a root stays as it is. */
    public static String removeSeparatorFromPathIfNeeded(String thePath) {
        String path = thePath;
        while (path.length() > 1 && (path.endsWith("/") || path.endsWith("\\")) && !path.endsWith(":\\") && !path.endsWith(":/")) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
            path = path.substring(0, path.length() - 1);
        }
        return path;
    }
}
