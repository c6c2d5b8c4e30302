/*
 * Callbacks for reporting a chosen workspace, a file within one, a default workspace, or a
 * workspace to forget.
 */
package com.privavik.eclipse.startup.dialogs.tabs;

public interface IWorkspaceChooser {

    void workspaceChoosed( String workspacePath );

    void fileChoosed( String workspacePath, String filePath );
    
    void defaultWorkspaceChoosed( String workspacePath );
    
    void forget( String workspacePath );

}
