package com.privavik.eclipse.easie.core.ui.preference;

import com.privavik.eclipse.easie.core.ui.Messages;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.eclipse.jface.preference.ListEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;

/**
 * The classpath entries a server's launch puts before and after its own (PREPEND_CLASSPATH1,
 * OPT_CLASSPATH1) and its native library path (OPT_LIBRARYPATH1), each a ';'-separated list as
 * the launch arguments read it.
 */
public abstract class LauncherClasspathPreferencePage extends LauncherFieldEditorPreferencePage {

    protected void createFieldEditors() {
        addField(new PathListEditor("PREPEND_CLASSPATH1", Messages.Launcher_Prepend_Classpath, getFieldEditorParent())); //$NON-NLS-1$
        addField(new PathListEditor("OPT_CLASSPATH1", Messages.Launcher_Append_Classpath, getFieldEditorParent())); //$NON-NLS-1$
        addField(new PathListEditor("OPT_LIBRARYPATH1", Messages.Launcher_Library_Path, getFieldEditorParent())); //$NON-NLS-1$
    }

    /** A list of files kept as one ';'-separated preference value. */
    static class PathListEditor extends ListEditor {

        PathListEditor(String theName, String theLabel, Composite theParent) {
            super(theName, theLabel, theParent);
            getAddButton().setText(Messages.Launcher_Add_Entry);
        }

        protected String createList(String[] theItems) {
            return String.join(";", theItems); //$NON-NLS-1$
        }

        protected String[] parseString(String theList) {
            List<String> items = new ArrayList<>();
            for (StringTokenizer tokens = new StringTokenizer(theList, ";"); tokens.hasMoreTokens();) { //$NON-NLS-1$
                String item = tokens.nextToken().trim();
                if (item.length() > 0) {
                    items.add(item);
                }
            }
            return items.toArray(new String[0]);
        }

        protected String getNewInputObject() {
            FileDialog dialog = new FileDialog(getShell(), SWT.OPEN);
            dialog.setFilterExtensions(new String[] { "*.jar;*.zip", "*" }); //$NON-NLS-1$ //$NON-NLS-2$
            return dialog.open();
        }
    }
}
