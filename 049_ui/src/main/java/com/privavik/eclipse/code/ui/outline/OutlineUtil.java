package com.privavik.eclipse.code.ui.outline;

import com.privavik.eclipse.code.core.engine.model.OutlineItem;
import com.privavik.eclipse.code.core.engine.model.Range;
import com.privavik.eclipse.code.ui.editor.CodeDocumentUtil;
import com.privavik.eclipse.code.ui.editor.CodeEditor;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ITreeSelection;
import org.eclipse.jface.viewers.TreePath;

/**
 * Maps between editor offsets and outline items.
 */
public class OutlineUtil {

	/**
	 * Select the outline item in the editor
	 * 
	 * @param selection
	 *            The outline item to select
	 * @param editor
	 *            The editor
	 */
	public static void selectAndReveal(ITreeSelection selection, CodeEditor editor) {
		// Only the first element is used. Non-item elements, such as the loading label, are
		// ignored.
		if (selection.getFirstElement() instanceof OutlineItem) {
			OutlineItem item = (OutlineItem) selection.getFirstElement();
			editor.setBreadcrumbInput(item);
			doRevealOutline(editor, item);
		}

	}

	/**
	 * Reveal and highlight an outline item in the editor
	 * 
	 * @param editor
	 *            The editor
	 * @param item
	 *            The outline item to reveal
	 */
	public static void doRevealOutline(CodeEditor editor, OutlineItem item) {
		Range range = item.getRange();
		try {
			// Selects the label text inside the item's range. If the label is not found there, the
			// caret is placed at the range start. A range outside the document does nothing.
			Region fullRegion = CodeDocumentUtil.rangeToRegion(editor.getOpenedDocument(), range);
			Region region = calculateRegionToSelect(item.getLabel(), fullRegion, editor.getOpenedDocument());
			if (region != null) {
				editor.selectAndReveal(region.getOffset(), region.getLength());
			} else {
				editor.selectAndReveal(fullRegion.getOffset(), 0);
			}
		} catch (BadLocationException e) {
		}
	}

	private static Region calculateRegionToSelect(String label, Region region, IDocument document)
			throws BadLocationException {
		String text = document.get(region.getOffset(), region.getLength());
		// Only the first occurrence of the label within the range is considered.
		int start = text.indexOf(label);
		if (start >= 0 && start + label.length() <= text.length()) {
			return new Region(region.getOffset() + start, label.length());

		}
		return null;
	}

	/**
	 * Given the offset of the provided selection, finds the most specific (narrowest)
	 * {@link TreePath} from the provided lexical structure that matches it.
	 * 
	 * @param editor
	 *            The code editor
	 * @param selection
	 *            The selection in the editor
	 * @param rootItems
	 *            An array of root items
	 * @return A TreePath in the outline that best match the selection
	 */
	public static TreePath setOutlineSelection(CodeEditor editor, ISelection selection, OutlineItem[] rootItems) {
		// The selection must be a TextSelection. Only its offset is used, and the length is
		// ignored.
		TextSelection textSelection = (TextSelection) selection;
		int offset = textSelection.getOffset();
		return findBestMatch(editor, rootItems, TreePath.EMPTY, offset, -1);
	}

	/**
	 * Descends into any item whose range contains the offset, as a half-open interval. Below the
	 * root, an item is taken only if it is narrower than the best span so far. Example: a class
	 * spanning 0–500 and a method spanning 100–200, with offset 150, give the path [class,
	 * method].
	 */
	private static TreePath findBestMatch(CodeEditor editor, OutlineItem[] items, TreePath treePath, int offset,
			int bestSpanLength) {
		IDocument document = editor.getOpenedDocument();
		for (OutlineItem item : items) {
			boolean match = false;
			Range range = item.getRange();
			if (range != null) {
				try {
					Region region = CodeDocumentUtil.rangeToRegion(document, range);
					if (offset >= region.getOffset() && offset < region.getOffset() + region.getLength()) {
						if (treePath.getSegmentCount() == 0 || region.getLength() < bestSpanLength) {
							treePath = treePath.createChildPath(item);
							bestSpanLength = region.getLength();
							match = true;
						}
						if (match) {
							treePath = findBestMatch(editor, item.getChildren(), treePath, offset, bestSpanLength);
						}
					}
				} catch (BadLocationException e) {

				}
			}
		}

		return treePath;
	}

}
