package com.privavik.eclipse.code.ui.command;

import java.util.Iterator;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.projection.ProjectionAnnotation;
import org.eclipse.jface.text.source.projection.ProjectionAnnotationModel;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.handlers.HandlerUtil;

import com.privavik.eclipse.code.ui.editor.CodeEditor;

/**
 * Expands or collapses the fold at the cursor of the active CodeEditor, direction fixed at
 * construction: the innermost fold around the cursor that is collapsed (to expand) or expanded
 * (to collapse). Nothing changes when there is no such fold.
 */
public class ToggleFoldingHandler extends AbstractHandler {
	protected boolean expand;

	public ToggleFoldingHandler(boolean expand) {
		this.expand = expand;
	}

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		IEditorPart editor = HandlerUtil.getActiveEditor(event);
		if (!(editor instanceof CodeEditor))
			return null;
		ProjectionAnnotationModel model = ((CodeEditor) editor).getProjectionAnnotationModel();
		ISelection selection = ((CodeEditor) editor).getSelectionProvider().getSelection();
		if (model == null || !(selection instanceof ITextSelection))
			return null;
		int offset = ((ITextSelection) selection).getOffset();
		ProjectionAnnotation fold = null;
		Position foldPosition = null;
		for (Iterator<Annotation> it = model.getAnnotationIterator(); it.hasNext();) {
			Annotation annotation = it.next();
			if (!(annotation instanceof ProjectionAnnotation)
					|| ((ProjectionAnnotation) annotation).isCollapsed() != expand)
				continue;
			Position position = model.getPosition(annotation);
			if (position != null && position.includes(offset)
					&& (foldPosition == null || position.getLength() < foldPosition.getLength())) {
				fold = (ProjectionAnnotation) annotation;
				foldPosition = position;
			}
		}
		if (fold != null) {
			if (expand)
				model.expand(fold);
			else
				model.collapse(fold);
		}
		return null;
	}
}
