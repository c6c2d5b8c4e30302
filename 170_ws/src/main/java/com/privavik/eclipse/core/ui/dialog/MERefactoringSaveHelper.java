package com.privavik.eclipse.core.ui.dialog;

import org.eclipse.jdt.internal.ui.refactoring.RefactoringSaveHelper;

/**
 * Asks the user to save the dirty editors before a wizard changes the workspace. The save mode is
 * one of RefactoringSaveHelper's, e.g. 1 (SAVE_ALL_ALWAYS_ASK).
 */
public class MERefactoringSaveHelper extends RefactoringSaveHelper {

    public MERefactoringSaveHelper(int saveMode) {
        super(saveMode);
    }
}
