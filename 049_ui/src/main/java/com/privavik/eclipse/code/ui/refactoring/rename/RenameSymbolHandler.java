/*
 * Handles the rename command. In an editor that supports renaming, it turns the selection offset
 * into a line and column and asks the engine asynchronously for the word there. When the engine
 * answers, it builds a RenameSymbol and its wizard and opens the wizard on the UI thread. execute
 * returns null at once. Nothing opens if the editor lacks rename support, the selection is not
 * text, the editor yields no File, or no word is found.
 */
package com.privavik.eclipse.code.ui.refactoring.rename;

import com.privavik.eclipse.code.core.engine.EngineService;
import com.privavik.eclipse.code.core.engine.model.LineColumnPosition;
import com.privavik.eclipse.code.ui.editor.CodeDocument;
import com.privavik.eclipse.code.ui.editor.CodeDocumentUtil;
import com.privavik.eclipse.code.ui.editor.CodeEditor;
import com.privavik.eclipse.code.ui.languages.LanguageCapability;
import com.privavik.eclipse.code.ui.util.CodeUIUtil;

import java.io.File;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ltk.ui.refactoring.RefactoringWizardOpenOperation;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.handlers.HandlerUtil;

public class RenameSymbolHandler extends AbstractHandler {

    public RenameSymbolHandler() {
    }

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        IEditorPart editor = HandlerUtil.getActiveEditorChecked(event);
        if (LanguageCapability.RENAME.isSupported(editor)) {
            IDocument document = (IDocument) editor
                    .getAdapter(CodeDocument.class);
            ISelection selection = ((CodeEditor) editor).getSelectionProvider()
                    .getSelection();
            if (selection instanceof ITextSelection) {
                File file = editor.getAdapter(File.class);
                if (file != null) {
                    // The text selection's offset is where the selection starts, or the caret when
                    // nothing is selected.
                    LineColumnPosition lineColumn = CodeDocumentUtil.fromOffset(
                            document, ((ITextSelection) selection).getOffset());
                    EngineService.getEngine().getWordAtPosition(file,
                            lineColumn.getLine(), lineColumn.getColumn())
                            .thenAccept(word -> {
                                if (word != null) {
                                    RenameSymbol refactoring = new RenameSymbol(
                                            word, file);
                                    RenameSymbolWizard refactoringWizard = new RenameSymbolWizard(
                                            refactoring, getFlags(file));
                                    RefactoringWizardOpenOperation op = new RefactoringWizardOpenOperation(
                                            refactoringWizard);
                                    Display.getDefault().asyncExec(() -> {
                                        try {
                                            IWorkbenchPage page = CodeUIUtil
                                                    .getActiveWorkbenchPage();
                                            // Without an active workbench page the wizard is never
                                            // opened.
                                            if (page != null) {
                                                op.run(page.getActivePart()
                                                        .getSite().getShell(),
                                                        "Rename Symbol");
                                            }
                                        } catch (InterruptedException e) {
                                        }
                                    });
                                }
                            });
                }
            }
        }
        return null;
    }

    // RefactoringWizard style flags; Go files get an extra flag
    private int getFlags(File file) {
        // Non-Go files get 4; for a name ending in ".go", 0x10 is ORed in, giving 0x14 (20).
        int flags = 4;
        if (file.getName().endsWith(".go")) {
            flags |= 0x10;
        }
        return flags;
    }

}
