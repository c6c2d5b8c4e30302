/*
 * Answers a property test only for a CodeEditor backed by a workspace file when the expected value
 * is a Boolean, returning true in that case and false otherwise; the property name, arguments and
 * the Boolean's value are not consulted. Each positive test also asks the window's command service
 * to refresh UI elements bound to the control panel command.
 */
package com.privavik.eclipse.code.ui.editor.actions;

import com.privavik.eclipse.code.ui.editor.CodeEditor;

import org.eclipse.core.expressions.PropertyTester;
import org.eclipse.core.resources.IFile;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.commands.ICommandService;

public class ControlPanelPropertyTester extends PropertyTester {

    public ControlPanelPropertyTester() {
    }

    @Override
    public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {
        if (receiver instanceof CodeEditor && expectedValue instanceof Boolean) {
            CodeEditor editor = (CodeEditor) receiver;
            IFile file = editor.getAdapter(IFile.class);
            // An editor with no underlying IFile, such as one opened on an external file, fails
            // the test before any refresh happens.
            if (file == null) return false;

            IWorkbenchWindow selectionWindow = editor.getSite().getWorkbenchWindow();
            ICommandService commandService = selectionWindow.getService(ICommandService.class);
            if (commandService != null) {
                // Passing null refreshes every element bound to this command id, not only those in
                // one location.
                commandService.refreshElements("codemix.control.panel.command", null);
            }
            
            return true;
        }
        
        return false;
    }

}
