package com.privavik.eclipse.code.ui.actions;

import java.util.ResourceBundle;

import org.eclipse.jface.text.ITextOperationTarget;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.IVerticalRulerInfo;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.SelectMarkerRulerAction;

/**
 * The code editor's ruler click: a click on a line with a problem annotation puts the caret on the
 * problem and opens the quick-fix (quick assist) proposals there.
 */
public class CodeQuickFixAnnotationRulerAction extends SelectMarkerRulerAction {

	private final ITextEditor editor;
	private final IVerticalRulerInfo ruler;

	public CodeQuickFixAnnotationRulerAction(ITextEditor editor, IVerticalRulerInfo ruler) {
		super(ResourceBundle.getBundle("org.eclipse.ui.texteditor.ConstructedEditorMessages"), "Editor.SelectMarker.", editor, ruler); //$NON-NLS-1$ //$NON-NLS-2$
		this.editor = editor;
		this.ruler = ruler;
	}

	@Override
	public void run() {
		Position position = findProblemPosition();
		if (position == null) {
			super.run();
			return;
		}
		editor.selectAndReveal(position.getOffset(), 0);
		ITextOperationTarget target = editor.getAdapter(ITextOperationTarget.class);
		if (target != null && target.canDoOperation(ISourceViewer.QUICK_ASSIST)) {
			target.doOperation(ISourceViewer.QUICK_ASSIST);
		}
	}

	private Position findProblemPosition() {
		IAnnotationModel model = editor.getDocumentProvider().getAnnotationModel(editor.getEditorInput());
		if (model == null || ruler == null) {
			return null;
		}
		int line = ruler.getLineOfLastMouseButtonActivity();
		org.eclipse.jface.text.IDocument document = editor.getDocumentProvider().getDocument(editor.getEditorInput());
		for (java.util.Iterator<Annotation> it = model.getAnnotationIterator(); it.hasNext();) {
			Annotation annotation = it.next();
			Position position = model.getPosition(annotation);
			if (position == null || annotation.isMarkedDeleted() || !annotation.getType().contains("problem") //$NON-NLS-1$
					&& !annotation.getType().endsWith(".error") && !annotation.getType().endsWith(".warning")) { //$NON-NLS-1$ //$NON-NLS-2$
				continue;
			}
			try {
				if (document.getLineOfOffset(position.getOffset()) == line) {
					return position;
				}
			} catch (org.eclipse.jface.text.BadLocationException e) {
				// the annotation is out of date
			}
		}
		return null;
	}
}
