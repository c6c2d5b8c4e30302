/*
 * Produces the search phrase for a Java editor when a search is started by hand with no text
 * selected. A JDT error annotation on the selection's line takes priority, and its message text
 * becomes the phrase. Otherwise the element under the caret is resolved and turned into a
 * qualified name by CompilationUnitHelperUtil.getNameString. Returning null leaves the
 * "search-phrase" property unset: this happens for auto searches, non-Java parts, inputs off the
 * build path, non-empty text selections and lookup failures.
 */
package com.privavik.eclipse.webclipse.devsearch.ui.context.internal.jdt;

import com.privavik.eclipse.webclipse.devsearch.ui.context.IDevSearchContext;
import com.privavik.eclipse.webclipse.devsearch.ui.context.SinglePropertyContextCalculator;
import com.privavik.eclipse.webclipse.devsearch.ui.context.internal.SearchUtil;

import java.util.Iterator;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.internal.ui.actions.ActionUtil;
import org.eclipse.jdt.internal.ui.actions.SelectionConverter;
import org.eclipse.jdt.internal.ui.javaeditor.JavaEditor;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.texteditor.IDocumentProvider;

/**
 * Reads the current element in the editor and extracts the search string.
 * 
 */
public class SearchPhraseJdtSelectionCalculator extends SinglePropertyContextCalculator {

	/**
	 * The annotation type under which the JDT editor reports compile errors. Only annotations with
	 * exactly this type are considered.
	 */
	private static final String ERROR = "org.eclipse.jdt.ui.error";

	/**
	 * The constructor.
	 */
	public SearchPhraseJdtSelectionCalculator() {
		super("search-phrase");
	}

	@Override
	public boolean isEnabled() {
		return SearchUtil.isBundleInstalled("org.eclipse.jdt.ui");
	}

	@Override
	protected Object calculateValue(IDevSearchContext context) {

		// Skip auto search and an already set search phrase
		if (context.isAutoSearch() || (context.getSearchPhrase() != null)) {
			return null;
		}

		// Test precondition
		if (!(context.getPart() instanceof JavaEditor)) {
			return null;
		}

		JavaEditor editor = (JavaEditor) context.getPart();

		// test precondition - the element needs to be on the build path
		IJavaElement input = SelectionConverter.getInput(editor);
		if ((input == null) || (!ActionUtil.isOnBuildPath(input))) {
			return null;
		}

		// Skip when text is selected
		ISelection selection = context.getSelection();
		if (selection instanceof TextSelection) {
			String textSelection = ((TextSelection) selection).getText();
			if ((textSelection != null) && (!textSelection.isEmpty())) {
				return null;
			}
		}

		// Evaluate the selection to a java element
		try {
			IDocumentProvider docProvider = editor.getDocumentProvider();
			IDocument document = docProvider.getDocument(editor.getEditorInput());
			IAnnotationModel model = docProvider.getAnnotationModel(editor.getEditorInput());
			Iterator<Annotation> iterator = model.getAnnotationIterator();

			// Only the line holding the start of the selection matters, so an error anywhere on
			// that line is matched, not just one at the caret.
			int textSelectionstartLine = ((TextSelection) selection).getStartLine();
			int selectedLineOffset = document.getLineOffset(textSelectionstartLine);
			// The end of the caret's line, including its delimiter; this also holds on the last line.
			int N1LineOffset = selectedLineOffset + document.getLineLength(textSelectionstartLine);
			while (iterator.hasNext()) {
				Annotation annotation;
				if ((annotation = iterator.next()) == null) {
					continue;
				}
				String type = annotation.getType();
				if (type.equals(ERROR)) {
					Position pos = model.getPosition(annotation);
					int Annotationoffset = pos.getOffset();
					// Matching uses the error's start offset only, so an error that begins on an
					// earlier line and runs into this one is not picked up. The first match in the
					// model's iteration order is returned.
					if (Annotationoffset >= selectedLineOffset && Annotationoffset < N1LineOffset) {
						return annotation.getText();
					}
				}
			}
			// codeResolve may return several candidates, but only the first is used. getNameString
			// can still give null or an empty string for it.
			IJavaElement[] selected = SelectionConverter.codeResolve(editor);
			// nothing resolved
			if (selected.length == 0)
				return null;
			String searchString = CompilationUnitHelperUtil.getNameString(selected[0]);
			return searchString;
		} catch (CoreException e) {
			// ignored
		} catch (BadLocationException e) {
			// A BadLocationException from the line lookups is printed, and then null is returned
			// as with the other failures.
			e.printStackTrace();
		}

		return null;
	}
}
