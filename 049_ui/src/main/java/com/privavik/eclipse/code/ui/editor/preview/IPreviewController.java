/*
 * Declares what an editor needs from a preview controller: setup with the editor and its layout
 * data, building the preview container, reacting to saves and content changes, switching and
 * laying out the preview, and taking a live-preview toggle it can drive.
 */
package com.privavik.eclipse.code.ui.editor.preview;

import com.privavik.eclipse.code.core.IPreviewEnabled;
import com.privavik.eclipse.code.ui.editor.CodeEditor;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;

public interface IPreviewController extends IPreviewEnabled {
	
    void init(CodeEditor codeEditor, GridData gridData);

	void createContainer(Composite parent);

    void editorSaved();

    boolean isCreating();

    void changeToPreviewEnabled(boolean enable);

    void toggleLivePreview();

    void layoutPreview();

    boolean isSideBySideEditor();

    void fileContentChanged();

    ISelectionChangedListener getSelectionListener();

    void setLivePreviewToggleControl(ILivePreviewToggle toggle);
}
