package com.privavik.eclipse.code.debug.ui.breakpoints;

import com.privavik.eclipse.code.ui.editor.CodeEditor;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.debug.ui.actions.IToggleBreakpointsTarget;
import org.eclipse.debug.ui.actions.IToggleBreakpointsTargetFactory;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Offers one toggle target, and only for parts that are a CodeEditor.
 */
public class CodeToggleBreakpointsTargetFactory implements IToggleBreakpointsTargetFactory {

    private static final String ID = "com.privavik.eclipse.code.ui.CodeToggleBreakpointsTargetFactory";

    public IToggleBreakpointsTarget createToggleTarget(String targetID) {
        // targetID is ignored. Every call builds a new target.
        return new CodeToggleBreakpointsTarget();
    }

    public String getDefaultToggleTarget(IWorkbenchPart part, ISelection selection) {
        // Returned for any part. getToggleTargets decides whether this target applies at all.
        return ID;
    }

    public String getToggleTargetDescription(String targetID) {

        return "CodeMix";
    }

    public String getToggleTargetName(String targetID) {
        return "CodeMix";
    }

    public Set<String> getToggleTargets(IWorkbenchPart part, ISelection selection) {

        CodeEditor codeEditor = getEditor(part);
        if (codeEditor != null) {
            // A mutable set holding only ID.
            Set<String> set = new HashSet<String>();
            set.add(ID);
            return set;
        }
        // The empty set keeps this target out of parts that are not a CodeEditor.
        return Collections.emptySet();
    }

    /**
     * Returns the editor being used to display the file that has been selected, or <code>null</code> if none.
     * 
     * @param part
     *          workbench part
     * @return the editor being used to display the file selected, or <code>null</code> if none
     */
    private CodeEditor getEditor(IWorkbenchPart part) {

        if (part instanceof CodeEditor)
            return (CodeEditor) part;
        return null;
    }
}
