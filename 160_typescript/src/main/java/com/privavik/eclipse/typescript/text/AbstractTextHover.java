/*
 * Builds hover content for a source viewer. getHoverRegion picks the identifier around the cursor,
 * and getHoverInfo2 looks for an overlapping annotation chosen by findBestAnnotation and
 * AnnotationComparator. It falls back to the subclass's TypeScript quick info only when no
 * annotation is found. Subclasses decide which annotations count through isIncluded. An
 * annotation's HTML-escaped text is shown with a severity icon and any quick-assist proposals for
 * it.
 */
package com.privavik.eclipse.typescript.text;

import com.privavik.eclipse.typescript.TypeScriptPlugin;
import com.privavik.eclipse.typescript.services.language.QuickInfo;
import com.privavik.eclipse.typescript.services.language.ScriptElementKind;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextHover;
import org.eclipse.jface.text.ITextHoverExtension;
import org.eclipse.jface.text.ITextHoverExtension2;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.IAnnotationAccessExtension;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.ui.texteditor.DefaultMarkerAnnotationAccess;
import org.eclipse.ui.texteditor.MarkerAnnotation;
import org.eclipse.wst.sse.ui.StructuredTextInvocationContext;

/**
 * A text hover which is able track error markers inside the document and
 * display them as hover over document. Additionally, it queries the TypeScript
 * service for Quick Info and, if available, also shows tool tips showing the
 * details of the JavaScript symbol hovered over
 */
public abstract class AbstractTextHover implements
		ITextHover,
		ITextHoverExtension,
		ITextHoverExtension2 {

    protected abstract boolean isIncluded(Annotation annotation);

    protected abstract QuickInfo getQuickInfoAtPosition(
			SourceViewer sourceViewer, int offset);

	/**
	 * Gives AnnotationComparator the layer of each annotation, so higher-layer annotations win.
	 */
	protected IAnnotationAccessExtension annotationAccessExt;

	public AbstractTextHover() {
		annotationAccessExt = new DefaultMarkerAnnotationAccess();
	}

	public Object getHoverInfo2(ITextViewer textViewer, IRegion hoverRegion) {
		// check it is a source viewer we are working on
		if (!(textViewer instanceof SourceViewer)) {
			return null;
		}

		SourceViewer sourceViewer = (SourceViewer) textViewer;
		ScriptElementKind image = null;
		String message = null;
		// Any annotation returned here has non-blank text, so message below is non-null exactly
		// when an annotation was found.
		Annotation foundAnnot = findBestAnnotation(sourceViewer, hoverRegion);

		if (foundAnnot != null) {
			message = foundAnnot.getText();
			String type = foundAnnot.getType();

			// Marker annotations get their icon from the marker's SEVERITY attribute; other
			// annotations get it from the suffix of their type name. Severities other than error
			// and warning leave image null.
			if (foundAnnot instanceof MarkerAnnotation) {
				// get image icon for marker
				try {
					IMarker marker = ((MarkerAnnotation) foundAnnot)
							.getMarker();
					Object attr = marker
							.getAttribute(IMarker.SEVERITY);

					if (attr instanceof Integer) {
						switch ((Integer) attr) {
						case IMarker.SEVERITY_ERROR:
							image = ScriptElementKind.ERROR;
							break;
						case IMarker.SEVERITY_WARNING:
							image = ScriptElementKind.WARNING;
							break;
						}
					}
				} catch (CoreException e) {
					TypeScriptPlugin.getDefault().log(e);
				}
			} else {
				if (type.endsWith(".error")) {
					image = ScriptElementKind.ERROR;
				} else if (type.endsWith(".warning")) {
					image = ScriptElementKind.WARNING;
				}
			}
		}

		// Quick info is only requested when no annotation matched and the region covers a word,
		// since a zero-length region means the cursor is not on an identifier.
		if (message == null && hoverRegion.getLength() > 0) {
			// get quick info
			int offset = hoverRegion.getOffset();
			QuickInfo quickInfo = getQuickInfoAtPosition(
					sourceViewer, offset);

			if (quickInfo != null) {
				return HTMLTypeScriptPrinter
						.getQuickInfo(quickInfo);
			}
		}

		ICompletionProposal[] quickAssistProposals = null;
		if (foundAnnot != null
				&& sourceViewer.getQuickAssistAssistant().canFix(foundAnnot)) {
			Position pos = sourceViewer.getAnnotationModel().getPosition(
					foundAnnot);

			// A deleted position no longer maps to text, so no invocation context is built for it;
			// the annotation itself is handed over under the key "annotation".
			if (pos != null && !pos.isDeleted) {
				quickAssistProposals = sourceViewer
						.getQuickAssistAssistant()
						.getQuickAssistProcessor()
						.computeQuickAssistProposals(
								new StructuredTextInvocationContext(
										sourceViewer, pos.getOffset(), pos
												.getLength(),
										Collections.singletonMap(
												"annotation", foundAnnot)));
			}
		}

		// Escaping keeps annotation text such as a generic List<T> from being read as markup; with
		// neither an annotation nor quick info, null is returned.
		return message != null ? HTMLTypeScriptPrinter.getMessage(
				StringEscapeUtils.escapeHtml4(message), image,
				quickAssistProposals) : null;
	}

	/**
	 * Find the best annotation to be shown in the hover
	 * 
	 * @param sourceViewer
	 * @param hoverRegion
	 * @return
	 */
	private Annotation findBestAnnotation(SourceViewer sourceViewer,
			IRegion hoverRegion) {
		// Collects annotations that pass isIncluded, overlap the hover region, and have non-blank
		// text and a type. It sorts them so the highest layer comes first and returns that one, or
		// null when the model is absent or nothing matches.
		IAnnotationModel model = sourceViewer.getAnnotationModel();
		if (model != null) {
			List<Annotation> annots = new ArrayList<Annotation>();
			Iterator<Annotation> iterator = model.getAnnotationIterator();

			while (iterator.hasNext()) {
				Annotation annotation = iterator.next();
				if (isIncluded(annotation)) {
					Position position = model.getPosition(annotation);
					if (position != null
							&& position.overlapsWith(hoverRegion.getOffset(),
									hoverRegion.getLength())) {
						String message = annotation.getText();
						if (message != null && message.trim().length() > 0) {
							if (annotation.getType() != null) {
								annots.add(annotation);
							}
						}
					}
				}
			}

			if (!annots.isEmpty()) {
				Collections.sort(annots, new AnnotationComparator(
						annotationAccessExt));
				return annots.get(0);
			}
		}
		return null;
	}

	public IInformationControlCreator getHoverControlCreator() {
		return new HoverControlCreator();
	}

	/**
	 * Hover content comes from getHoverInfo2 instead, which JFace calls for ITextHoverExtension2
	 * hovers.
	 */
	public String getHoverInfo(ITextViewer textViewer, IRegion hoverRegion) {
		return null;
	}

	public IRegion getHoverRegion(ITextViewer textViewer, int offset) {
		return findWord(textViewer.getDocument(), offset);
	}

	/**
	 * Find a word to show hover for.
	 * 
	 * @param document
	 *            The document (never <code>null</code>).
	 * @param offset
	 *            The offset to find a word for (a valid offset within the
	 *            document).
	 * 
	 * @return a Region denoting the word or <code>null</code> if none could be
	 *         found.
	 */
	private IRegion findWord(IDocument document, int offset) {

		// These are sentinels: if getChar throws for an offset outside the document, start stays
		// -2 and the check below returns null.
		int start = -2;
		int end = -1;

		try {

			int pos = offset;
			char c;

			while (pos >= 0) {
				c = document.getChar(pos);
				if (!Character.isUnicodeIdentifierPart(c))
					break;
				--pos;
			}

			// start is the index just before the word, or -1 when the word begins the document.
			start = pos;

			pos = offset;
			int length = document.getLength();

			while (pos < length) {
				c = document.getChar(pos);
				if (!Character.isUnicodeIdentifierPart(c))
					break;
				++pos;
			}

			end = pos;

		} catch (BadLocationException x) {
		}

		// In "foo bar" at offset 5, start 3 and end 7 give Region(4, 3), the word "bar". In "foo"
		// at offset 1, start -1 gives Region(0, 3). At offset 3 of "foo bar" the space stops both
		// loops, giving an empty Region(3, 0).
		if (start >= -1 && end > -1) {
			if (start == offset && end == offset)
				return new Region(offset, 0);
			else if (start == offset)
				return new Region(start, end - start);
			else
				return new Region(start + 1, end - start - 1);
		}

		return null;
	}

}
