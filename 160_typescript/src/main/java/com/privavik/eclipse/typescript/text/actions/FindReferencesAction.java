package com.privavik.eclipse.typescript.text.actions;

import com.privavik.eclipse.typescript.TypeScriptPlugin;
import com.privavik.eclipse.typescript.search.FindReferencesQuery;
import com.privavik.eclipse.typescript.text.FileLanguageService;
import com.privavik.eclipse.typescript.text.TypeScriptEditor;
import com.privavik.eclipse.typescript.text.TypeScriptHyperlinkDetector;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.search.ui.NewSearchUI;

/**
 * Finds the references to the symbol at the caret and shows them in the Search view.
 */
public final class FindReferencesAction extends TypeScriptEditorAction {

    public FindReferencesAction(TypeScriptEditor editor) {
        super(editor);
    }

    @Override
    public void run() {
        if (!TypeScriptPlugin.isAvailable(true))
            return;
        TypeScriptEditor editor = getTextEditor();
        FileLanguageService service = editor.getLanguageService();
        if (service == null)
            return;
        ITextSelection selection = (ITextSelection) editor.getSelectionProvider().getSelection();
        IRegion word = TypeScriptHyperlinkDetector.wordAt(editor.getDocument(), selection.getOffset());
        String name = "";
        try {
            name = word != null ? editor.getDocument().get(word.getOffset(), word.getLength()) : "";
        } catch (BadLocationException e) {
            TypeScriptPlugin.getDefault().log(e);
        }
        NewSearchUI.runQueryInBackground(new FindReferencesQuery(service, selection.getOffset(), name));
    }
}
