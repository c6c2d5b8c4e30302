/*
 * An action labeled "Dismiss" that closes the shell it was given when run; it keeps no other
 * state.
 */
package com.privavik.eclipse.code.dialogs;

import com.privavik.eclipse.code.ui.ContentAction;

import org.eclipse.swt.widgets.Shell;

/**
 * Dismiss action - closes the given shell when clicked.
 */
public class DismissAction extends ContentAction {

    private Shell shell;

    public DismissAction(Shell dialog) {
        super("Dismiss", null);
        this.shell = dialog;
    }

    @Override
    public void execute() {
        shell.close();
    }

}
