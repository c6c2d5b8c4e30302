/*
 * Editor action that renames the symbol at the caret of a TypeScript editor. isEnabled limits it
 * to files that EclipseResources accepts. run chooses one of two rename flows from the
 * "Refactor.lightweight" preference: an in-place linked-mode rename, or a
 * TypeScriptRenameProcessor wrapped in RenameSupport that opens the refactoring dialog.
 */
package com.privavik.eclipse.typescript.refactor.rename;

import com.privavik.eclipse.typescript.EclipseResources;
import com.privavik.eclipse.typescript.TypeScriptPlugin;
import com.privavik.eclipse.typescript.text.TypeScriptEditor;
import com.privavik.eclipse.typescript.text.actions.TypeScriptEditorAction;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.swt.widgets.Shell;

public final class RenameAction extends TypeScriptEditorAction {

    public RenameAction(TypeScriptEditor editor) {
        super(editor);
    }

    @Override
    public boolean isEnabled() {
        TypeScriptEditor editor = getTextEditor();
        // The file check comes before the inherited enablement, so files rejected here stay
        // disabled whatever the base class decides.
        if (EclipseResources.isEclipseFile(editor.getFileName()) == false)
            return false;
        return super.isEnabled();
    }

    @Override
    public void run() {
        if (TypeScriptPlugin.isAvailable(true) == false)
            return;

        TypeScriptEditor editor = getTextEditor();
        // instanceof is false for null, so this returns when no editor is attached.
        if (!(editor instanceof TypeScriptEditor))
            return;

        ITextSelection selection = (ITextSelection) editor.getSelectionProvider().getSelection();
        int offset = selection.getOffset();

        IPreferenceStore store = TypeScriptPlugin.getDefault().getPreferenceStore();
        // A missing key reads as false, so the dialog-based flow is the default.
        boolean lightweight = store.getBoolean("Refactor.lightweight");

        if (lightweight) {
            RenameLinkedMode model = new RenameLinkedMode(
                    editor);
            model.start();

        } else {
            // A CoreException from building the processor or opening the dialog is logged and not
            // shown to the user.
            try {
                TypeScriptRenameProcessor processor = new TypeScriptRenameProcessor(
                        editor.getLanguageService(), offset);

                RenameSupport support = RenameSupport.create(processor, "");
                if (support != null) {
                    Shell shell = editor.getSite().getShell();
                    support.openDialog(shell);
                }
            } catch (CoreException e) {
                TypeScriptPlugin.getDefault().log(e);
            }
        }
    }

}
