package com.privavik.eclipse.code.ui.editor;

/**
 * Contributed through the code editor's contributor extension point: adds actions to each code
 * editor when its actions are created, and releases them when the editor is disposed.
 */
public interface ICodeEditorContributor {

	void createActions(CodeEditor editor);

	void dispose(CodeEditor editor);
}
