/*
 * Handles control panel commands: it takes the active CodeEditor, strips the fixed prefix from the
 * command id to get a panel id, and looks that panel up in ControlPanelFactory. It then binds the
 * panel to the editor and its file and runs it.
 */
package com.privavik.eclipse.code.ui.editor.actions;

import com.privavik.eclipse.code.ui.CodeUI;
import com.privavik.eclipse.code.ui.editor.CodeEditor;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IFile;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;

public class ControlPanelHandler extends AbstractHandler {
    
    /**
     * Command ids are this prefix followed by the panel id declared in the extension point.
     */
    public static final String COMMAND_PREFIX = "com.privavik.eclipse.code.controlpanel.";
    
    public ControlPanelHandler() {
    }

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        IEditorPart activeEditor = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
        // The command does nothing unless the active editor is a CodeEditor.
        if(! (activeEditor instanceof CodeEditor)) {
            return null;
        }
        CodeEditor editor = (CodeEditor)activeEditor;
        IFile file = editor.getAdapter(IFile.class);
        
        String commandId = event.getCommand().getId();
        // For example, "com.privavik.eclipse.code.controlpanel.build" gives panel id "build".
        // Every command routed here must start with the prefix.
        String panelId = commandId.substring(COMMAND_PREFIX.length());
        IPanelElement panel = ControlPanelFactory.getInstance().getPanel(panelId);
        // An unknown panel id is logged and the command ends without error.
        if(panel == null) {
            CodeUI.getDefault().log("Control panel not found for ID: "+panelId);
            return null;
        }
        // The panel gets its editor and file before it runs, so executeByHandler works on the
        // current input.
        panel.setInput(editor, file);
        panel.executeByHandler();
        return null;
    }
}
