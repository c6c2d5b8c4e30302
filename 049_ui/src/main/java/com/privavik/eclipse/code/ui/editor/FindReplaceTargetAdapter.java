package com.privavik.eclipse.code.ui.editor;

import org.eclipse.jface.text.IFindReplaceTarget;
import org.eclipse.jface.text.IFindReplaceTargetExtension;
import org.eclipse.jface.text.IFindReplaceTargetExtension3;
import org.eclipse.jface.text.IRegion;
import org.eclipse.swt.graphics.Point;

/**
 * The code editor's find/replace target: the viewer's target, except that a replace first asks
 * the editor whether its input may be changed (a read-only or locked file is not replaced), and
 * replace-all runs in the editor's batch mode.
 */
public class FindReplaceTargetAdapter
		implements IFindReplaceTarget, IFindReplaceTargetExtension, IFindReplaceTargetExtension3 {

	private final CodeEditor editor;
	private final IFindReplaceTarget target;

	public FindReplaceTargetAdapter(CodeEditor editor, IFindReplaceTarget target) {
		this.editor = editor;
		this.target = target;
	}

	@Override
	public boolean canPerformFind() {
		return target.canPerformFind();
	}

	@Override
	public int findAndSelect(int widgetOffset, String findString, boolean searchForward, boolean caseSensitive,
			boolean wholeWord) {
		return target.findAndSelect(widgetOffset, findString, searchForward, caseSensitive, wholeWord);
	}

	@Override
	public int findAndSelect(int offset, String findString, boolean searchForward, boolean caseSensitive,
			boolean wholeWord, boolean regExSearch) {
		if (target instanceof IFindReplaceTargetExtension3)
			return ((IFindReplaceTargetExtension3) target).findAndSelect(offset, findString, searchForward,
					caseSensitive, wholeWord, regExSearch);
		return target.findAndSelect(offset, findString, searchForward, caseSensitive, wholeWord);
	}

	@Override
	public Point getSelection() {
		return target.getSelection();
	}

	@Override
	public String getSelectionText() {
		return target.getSelectionText();
	}

	@Override
	public boolean isEditable() {
		return target.isEditable() && editor.isEditable();
	}

	@Override
	public void replaceSelection(String text) {
		if (editor.validateEditorInputState())
			target.replaceSelection(text);
	}

	@Override
	public void replaceSelection(String text, boolean regExReplace) {
		if (!editor.validateEditorInputState())
			return;
		if (target instanceof IFindReplaceTargetExtension3)
			((IFindReplaceTargetExtension3) target).replaceSelection(text, regExReplace);
		else
			target.replaceSelection(text);
	}

	@Override
	public void beginSession() {
		if (target instanceof IFindReplaceTargetExtension)
			((IFindReplaceTargetExtension) target).beginSession();
	}

	@Override
	public void endSession() {
		if (target instanceof IFindReplaceTargetExtension)
			((IFindReplaceTargetExtension) target).endSession();
	}

	@Override
	public IRegion getScope() {
		return target instanceof IFindReplaceTargetExtension ? ((IFindReplaceTargetExtension) target).getScope()
				: null;
	}

	@Override
	public void setScope(IRegion scope) {
		if (target instanceof IFindReplaceTargetExtension)
			((IFindReplaceTargetExtension) target).setScope(scope);
	}

	@Override
	public Point getLineSelection() {
		return target instanceof IFindReplaceTargetExtension
				? ((IFindReplaceTargetExtension) target).getLineSelection() : target.getSelection();
	}

	@Override
	public void setSelection(int offset, int length) {
		if (target instanceof IFindReplaceTargetExtension)
			((IFindReplaceTargetExtension) target).setSelection(offset, length);
	}

	@Override
	public void setScopeHighlightColor(org.eclipse.swt.graphics.Color color) {
		if (target instanceof IFindReplaceTargetExtension)
			((IFindReplaceTargetExtension) target).setScopeHighlightColor(color);
	}

	/**
	 * Replace-all also switches the editor's batch mode, so that the engine gets the replaced
	 * texts as one batch when it ends.
	 */
	@Override
	public void setReplaceAllMode(boolean replaceAll) {
		if (target instanceof IFindReplaceTargetExtension)
			((IFindReplaceTargetExtension) target).setReplaceAllMode(replaceAll);
		editor.setReplaceAllMode(replaceAll);
	}
}
