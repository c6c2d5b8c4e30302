package com.privavik.eclipse.javascript.tern.bridge.format;

import com.privavik.eclipse.javascript.tern.TernBridge;

import java.util.ResourceBundle;

import org.eclipse.jface.text.ITextOperationTarget;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.TextEditorAction;

/**
 * The JavaScript editor's Format action: the editor's text operation with the given code (ISourceViewer.FORMAT), run only
 * when TernBridge.canFormat lets it (the same gate as format on save).
 */
public class FormatAction extends TextEditorAction {

	private final int operationCode;

	public FormatAction(ResourceBundle bundle, String prefix, ITextEditor editor, int operationCode) {
		super(bundle, prefix, editor);
		this.operationCode = operationCode;
		update();
	}

	private ITextOperationTarget getTarget() {
		ITextEditor editor = getTextEditor();
		return editor != null ? editor.getAdapter(ITextOperationTarget.class) : null;
	}

	@Override
	public void run() {
		ITextOperationTarget target = getTarget();
		if (target != null && target.canDoOperation(operationCode) && TernBridge.canFormat()) {
			target.doOperation(operationCode);
		}
	}

	@Override
	public void update() {
		ITextOperationTarget target = getTarget();
		setEnabled(target != null && target.canDoOperation(operationCode));
	}
}
