package com.privavik.eclipse.code.dialogs;

import com.privavik.eclipse.code.controls.IControlContainer;

import org.eclipse.swt.widgets.Shell;

/**
 * Contract for containers that are hosted in a shell.
 */
public interface IShellControlContainer extends IControlContainer {

    /**
     * Return a reference to the underlying Shell.
     * 
     * @return the shell hosting this container
     */
    public Shell getShell();

}
