/*
 * Mirrors the editor caret into the outline. While the text widget has focus, the selection offset
 * is matched against the outline roots to find the narrowest item containing it. That item becomes
 * the breadcrumb input and, if an outline page is attached, the tree selection. Nothing happens
 * until setRootItems has supplied roots.
 */
package com.privavik.eclipse.code.ui.outline;

import com.privavik.eclipse.code.core.engine.model.OutlineItem;
import com.privavik.eclipse.code.ui.editor.CodeEditor;

import java.io.File;
import java.util.Arrays;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreePath;

public class EditorSelectionListener implements ISelectionChangedListener {

	private CodeEditor editor;

	private TextViewer sourceViewer;

	private OutlineItem[] rootItems;

	private OutlinePage outlinePage;

	public EditorSelectionListener(CodeEditor editor, TextViewer sourceViewer) {
		this.editor = editor;
		this.sourceViewer = sourceViewer;
	}

	/**
	 * Every descendant is linked to its parent recursively, so breadcrumb and tree code can walk
	 * upward from an item; a null array only clears the roots.
	 */
	public void setRootItems(OutlineItem[] rootItems) {

		this.rootItems = rootItems;
		if (rootItems != null) {
			for (OutlineItem r : rootItems) {
				setAsParent(r);
			}
		}
	}

	public void setOutlinePage(OutlinePage outlinePage) {
		this.outlinePage = outlinePage;
	}

	@Override
	public void selectionChanged(SelectionChangedEvent event) {
		// The focus check ignores editor selections caused by clicking the outline, which would
		// otherwise be fed back into it.
		if (sourceViewer.getTextWidget().isFocusControl() && rootItems != null) {
			TreePath treePath = OutlineUtil.setOutlineSelection(editor, event.getSelection(), rootItems);
			// A non-empty path ends at the innermost item containing the caret; an empty one
			// clears the breadcrumb with an empty array.
			if (treePath.getSegmentCount() > 0) {
				editor.setBreadcrumbInput(treePath.getLastSegment());
			} else if (rootItems.length >= 0 && treePath.getSegmentCount() <= 0) {
				editor.setBreadcrumbInput(new OutlineItem[] {});
			} else {

				Object file = editor.getAdapter(IFile.class);
				if (file == null) {
					file = editor.getAdapter(File.class);
				}
				editor.setBreadcrumbInput(file);
			}
			if (outlinePage != null) {
				outlinePage.setOutlineSelection(treePath);
			}
		}

	}

	private void setAsParent(OutlineItem item) {
		Arrays.stream(item.getChildren()).forEach(c -> {
			c.setParent(item);
			setAsParent(c);
		});
	}

}
