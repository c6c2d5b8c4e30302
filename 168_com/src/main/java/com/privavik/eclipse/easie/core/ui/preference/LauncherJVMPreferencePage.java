package com.privavik.eclipse.easie.core.ui.preference;

import com.privavik.eclipse.easie.core.EASIEConstant;
import com.privavik.eclipse.easie.core.ui.Messages;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jdt.launching.IVMInstall;
import org.eclipse.jdt.launching.IVMInstallType;
import org.eclipse.jdt.launching.JavaRuntime;
import org.eclipse.jface.preference.ComboFieldEditor;
import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * The JDK a server runs on (one of the installed JREs, or the workspace default) and its
 * optional system properties and JVM arguments (OPT_JVM_PROPS, OPT_JVM_ARGS).
 */
public abstract class LauncherJVMPreferencePage extends LauncherFieldEditorPreferencePage {

    private ComboFieldEditor jdkEditor;

    private String[][] jdkEntries;

    /** The JDK choice's combo (labels in {@link #installedJDKs()} order). */
    protected Combo fJRECombo;

    /** The chosen JDK's name; <code>null</code> for the workspace default or no choice. */
    protected String jdkName;

    protected void createFieldEditors() {
        jdkEntries = installedJDKs();
        addField(jdkEditor = new ComboFieldEditor(EASIEConstant.JDK_INSTALLATION_NAME_KEY, Messages.Launcher_JDK,
                jdkEntries, getFieldEditorParent()) {
            protected void doFillIntoGrid(Composite theParent, int theNumColumns) {
                super.doFillIntoGrid(theParent, theNumColumns);
                Control[] children = theParent.getChildren();
                fJRECombo = (Combo) children[children.length - 1];
            }
        });
        addField(new StringFieldEditor("OPT_JVM_PROPS", Messages.Launcher_JVM_Props, getFieldEditorParent())); //$NON-NLS-1$
        addField(new StringFieldEditor("OPT_JVM_ARGS", Messages.Launcher_JVM_Args, getFieldEditorParent())); //$NON-NLS-1$
    }

    /** Whether the server can run on the named JDK (<code>null</code>: the workspace default); any by default. */
    protected boolean isValidJDK(String theJDKName) {
        return true;
    }

    /** The message the page shows while {@link #isValidJDK(String)} refuses the chosen JDK. */
    protected String getJVMErrorMessage() {
        return null;
    }

    /** Checks a newly chosen JDK: the page cannot be stored while the server cannot run on it. */
    public void propertyChange(PropertyChangeEvent theEvent) {
        super.propertyChange(theEvent);
        if (theEvent.getSource() == jdkEditor && FieldEditor.VALUE.equals(theEvent.getProperty())) {
            updateJDKNameFromSelection();
        }
    }

    /**
     * Sets {@link #jdkName} from the combo's selection and checks it: the page cannot be stored
     * while the server cannot run on that JDK.
     */
    protected void updateJDKNameFromSelection() {
        int index = fJRECombo.getSelectionIndex();
        String name = index >= 0 ? jdkEntries[index][1] : null;
        jdkName = name == null || name.length() == 0 ? null : name;
        boolean isValid = isValidJDK(jdkName);
        setErrorMessage(isValid ? null : getJVMErrorMessage());
        setValid(isValid);
    }

    /** Label and value pairs: the workspace default (empty name), then each installed JRE by name. */
    static String[][] installedJDKs() {
        List<String[]> entries = new ArrayList<>();
        entries.add(new String[] { Messages.Launcher_JDK_Default, "" }); //$NON-NLS-1$
        for (IVMInstallType type : JavaRuntime.getVMInstallTypes()) {
            for (IVMInstall vm : type.getVMInstalls()) {
                entries.add(new String[] { vm.getName(), vm.getName() });
            }
        }
        return entries.toArray(new String[0][]);
    }
}
