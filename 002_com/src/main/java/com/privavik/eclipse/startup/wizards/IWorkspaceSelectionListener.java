package com.privavik.eclipse.startup.wizards;

/**
 * workspace selection listener
 */
public interface IWorkspaceSelectionListener {

    /**
     * calls when workspace folder is changed
     * 
     * @param workspace selected workspace folder
     */
    public void workspaceSelected(String workspace);

}
