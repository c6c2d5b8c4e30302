package com.privavik.eclipse.typescript.text.actions;

import com.privavik.eclipse.typescript.Resources;
import com.privavik.eclipse.typescript.text.TypeScriptEditor;

import org.eclipse.ui.texteditor.TextEditorAction;

/**
 * An action of the TypeScript editor: it runs on the editor it was made for.
 */
public abstract class TypeScriptEditorAction extends TextEditorAction {

    protected TypeScriptEditorAction(TypeScriptEditor editor) {
        super(Resources.BUNDLE, null, editor);
    }

    @Override
    public TypeScriptEditor getTextEditor() {
        return (TypeScriptEditor) super.getTextEditor();
    }
}
