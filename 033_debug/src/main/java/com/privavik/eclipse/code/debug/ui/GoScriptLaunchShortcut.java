/*
 * Launch shortcut bound to the GO debug type and the "go" pack id.
 */
package com.privavik.eclipse.code.debug.ui;

public class GoScriptLaunchShortcut extends AbstractDebugLaunchShortcut {

    @Override
    public CodeMixDebugType getType() {
        return CodeMixDebugType.GO;
    }
    
    @Override
    public String getPackID() {
        return "go";
    }
}
