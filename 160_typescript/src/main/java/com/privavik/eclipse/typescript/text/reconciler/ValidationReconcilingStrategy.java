/*
 * Turns language-service diagnostics into temporary warning and error annotations for an editor's
 * annotation model. reconcile compares the document's modification stamp with the last one it saw
 * and calls the superclass reconcile only when the stamp differs. A forced call resets the stored
 * stamp first. addAnnotations fills the given map with one annotation per usable diagnostic, and
 * getAnnotationComparator supplies the marker-based ordering. A diagnostic locates itself either
 * by start and end offsets or by a line number, and info-level diagnostics yield no annotation.
 */
package com.privavik.eclipse.typescript.text.reconciler;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;
import com.privavik.eclipse.typescript.MarkerUtils;
import com.privavik.eclipse.typescript.TypeScriptPlugin;
import com.privavik.eclipse.typescript.text.AnnotationComparator;
import com.privavik.eclipse.typescript.text.FileLanguageService;
import com.privavik.eclipse.typescript.text.TypeScriptEditorAnnotation;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension4;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.ui.texteditor.DefaultMarkerAnnotationAccess;

public final class ValidationReconcilingStrategy extends
		AbstractAnnotationReconcilingStrategy {
	private Comparator<Annotation> annotComparator;
	/**
	 * Holds the stamp of the last document version reconciled; -1 marks that none has been seen.
	 */
	private AtomicLong modTimestamp = new AtomicLong(-1);

	public ValidationReconcilingStrategy(IDocument document,
			IAnnotationModel annotationModel) {
		super(document, annotationModel);
		annotComparator = new AnnotationComparator(
				new DefaultMarkerAnnotationAccess());
	}

	public void reconcile(FileLanguageService languageService, boolean forced) {
		if (forced) {
			// Clearing the stored stamp makes the check below fail for any document with a known
			// stamp, so diagnostics are re-read even if the text is unchanged.
			modTimestamp.set(-1);
		}
		reconcile(languageService);
	}

	public void reconcile(FileLanguageService languageService) {
		// avoid setting the same errors repeatedly
		long timestamp = ((IDocumentExtension4) getDocument())
				.getModificationStamp();
		// getAndSet stores the new stamp and returns the old one in one atomic step. For example,
		// stamp 5 followed by 5 returns early, while 5 followed by 6 proceeds.
		if (modTimestamp.getAndSet(timestamp) == timestamp) {
			return;
		}

		super.reconcile(true, languageService);
	}

	@Override
	protected void addAnnotations(FileLanguageService languageService,
			Map<Annotation, Position> annotationsToAdd) {
		Iterable<JsonValue> problems = languageService.getDiagnostics();
		for (JsonValue markerVal : problems) {
			TypeScriptEditorAnnotation annotation = createTempAnnotation(markerVal
					.asObject());
			// Diagnostics that have no location, an invalid line, or info severity come back null
			// and are dropped.
			if (annotation != null) {
				annotationsToAdd.put(annotation, annotation.getPosition());
			}
		}
	}

	@Override
	protected Comparator<Annotation> getAnnotationComparator() {
		return annotComparator;
	}

	private TypeScriptEditorAnnotation createTempAnnotation(
			JsonObject markerAttrs) {

		int start, end;
		JsonValue startVal = markerAttrs.get("st");
		JsonValue endVal = markerAttrs.get("end");
		// Offsets are used only when both are present and numeric; otherwise the whole line named
		// by ln becomes the range.
		if (startVal != null && endVal != null && startVal.isNumber()
				&& endVal.isNumber()) {
			start = startVal.asInt();
			end = endVal.asInt();
		} else {
			JsonValue lineNumber = markerAttrs.get("ln");
			if (lineNumber == null) {
				TypeScriptPlugin
						.getDefault()
						.log("Validation marker is missing 'start', 'end' and 'line_number' attributes.");
				return null;
			}
			IDocument doc = getDocument();
			try {
				// A line index outside the document throws BadLocationException, which is logged,
				// and the diagnostic is skipped.
				IRegion line = doc.getLineInformation(lineNumber.asInt());
				start = line.getOffset();
				// For example, a line at offset 40 with length 12 gives start 40 and end 52; the
				// line delimiter is excluded.
				end = line.getOffset() + line.getLength();
			} catch (BadLocationException e) {
				TypeScriptPlugin.getDefault().log(e);
				return null;
			}
		}
		// msg is read without a null check, so every diagnostic that gets this far must carry it.
		String text = markerAttrs.get("msg").asString();
		int severity = MarkerUtils.getSeverity(markerAttrs);
		String type;
		switch (severity) {
		case 1: // warning
			type = "org.eclipse.wst.sse.ui.temp.warning";
			break;
		case 2: // error
			type = "org.eclipse.wst.sse.ui.temp.error";
			break;
		default:
			type = null;
			// The rest ("info" severities) are shown in the Problems view, but
			// NOT in the editor.
		}

		if (type != null) {
			// Temporary annotation
			TypeScriptEditorAnnotation annot = new TypeScriptEditorAnnotation(
					new Position(start, end - start), type, text, null);

			JsonValue quickFixes = markerAttrs.get("qfx");
			// A non-empty qfx array marks the annotation quick-fixable. In that case pt must be
			// present, and it is copied into the attributes while the array itself is kept as fix
			// info.
			if (quickFixes != null && quickFixes.asArray().size() > 0) {
				annot.setQuickFixable(true);
				Map<String, String> attributes = new HashMap<String, String>();
				attributes.put("pt", markerAttrs.get("pt").asString());
				annot.setAttributes(attributes);
				annot.setAdditionalFixInfo(quickFixes);
			}
			return annot;
		}
		return null;
	}

}
