package com.privavik.eclipse.easie.core.ui.preference;

import com.privavik.eclipse.easie.core.EASIEConstant;
import com.privavik.eclipse.easie.core.ui.Messages;

import org.eclipse.jface.preference.RadioGroupFieldEditor;

/**
 * Whether a server starts in run or debug mode (START_IS_DEBUG).
 */
public abstract class LauncherModesPreferencePage extends LauncherFieldEditorPreferencePage {

    protected void createFieldEditors() {
        addField(new RadioGroupFieldEditor(EASIEConstant.START_IS_DEBUG_KEY, Messages.Launcher_Mode, 1,
                new String[][] { { Messages.Launcher_Mode_Run, "false" }, { Messages.Launcher_Mode_Debug, "true" } }, //$NON-NLS-1$ //$NON-NLS-2$
                getFieldEditorParent(), true));
    }
}
