/*
 * Offers quick fixes whose edits the language endpoint computed ahead of time for one marker
 * position. createResolutions opens or reuses the marker's file buffer, finds the marker
 * annotation's current position, syncs the buffer to the endpoint, asks for dynamic fixes and
 * wraps each one together with a hash of the document text and a copy of the position. run later
 * repeats the buffer lookup and applies the stored edits only if the marker still sits at that
 * exact position and the text still hashes to the same value. Both methods disconnect, in a
 * finally block, any buffer they connected themselves.
 */
package com.privavik.eclipse.typescript.quickfix;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;
import com.privavik.eclipse.typescript.TypeScriptPlugin;
import com.privavik.eclipse.typescript.project.ITypeScriptProject;
import com.privavik.eclipse.typescript.project.TypeScriptProjectManager;
import com.privavik.eclipse.typescript.services.language.LanguageEndpoint;
import com.privavik.eclipse.typescript.services.language.QuickFixRequest;
import com.privavik.eclipse.typescript.services.language.TextChange;
import com.privavik.eclipse.typescript.text.FileLanguageService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.filebuffers.FileBuffers;
import org.eclipse.core.filebuffers.ITextFileBuffer;
import org.eclipse.core.filebuffers.ITextFileBufferManager;
import org.eclipse.core.filebuffers.LocationKind;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.ui.texteditor.MarkerAnnotation;

public class GenericDynamicTSMarkerResolution extends AbstractGenericTypeScriptMarkerResolution {

	private IFile file;
	/**
	 * Hash of the full document text at the moment the edits were computed; a different hash at
	 * run time means the stored offsets may no longer match the text, so nothing is applied.
	 */
	private int contentsHash;
	/**
	 * Copy of the marker's offset and length at creation time, compared for equality with the live
	 * annotation position in run.
	 */
	private Position markerPosition;
	private List<TextChange> changes;
	private List<TextChange> formattingChanges;

	public GenericDynamicTSMarkerResolution(JsonObject dynamicQuickFix, IFile file, int contentsHash,
			Position markerPosition) {
		super(dynamicQuickFix);
		this.file = file; // the file for which to apply the quickfix
		this.contentsHash = contentsHash; // document's content hash, so we don't apply if file was modified
		this.markerPosition = markerPosition; // position of the marker in the file for this quickfix
		// The "changes" array is required here, while "formattingChanges" is optional and stays
		// null when it is missing or not an array.
		changes = QuickFixUtils.convertTextChangesList(dynamicQuickFix.get("changes").asArray()); // the changes
		// the format changes
		JsonValue val = dynamicQuickFix.get("formattingChanges");
		if (val != null && val.isArray()) {
			formattingChanges = QuickFixUtils.convertTextChangesList(val.asArray());
		}
	}

	@Override
	public IMarker[] findOtherMarkers(IMarker[] markers) {
		return new IMarker[0]; // there are no other markers here that support the same fix
	}

	@Override
	public void run(IMarker marker) {

		ITextFileBufferManager manager = FileBuffers.getTextFileBufferManager();
		// An existing buffer is reused; only when none exists is one connected here, and connected
		// records that so the edits get committed and the buffer is disconnected at the end.
		ITextFileBuffer buffer = null;
		boolean connected = false;
		IPath location = file.getLocation();
		try {
			try {
				buffer = manager.getTextFileBuffer(location, LocationKind.NORMALIZE);
				if (buffer == null) {
					manager.connect(location, LocationKind.NORMALIZE, null);
					connected = true;
					buffer = manager.getTextFileBuffer(location, LocationKind.NORMALIZE);
				}
			} catch (CoreException ce) {
				TypeScriptPlugin.getDefault().log(ce);
			}

			// A failed connect leaves buffer null, and a resource out of sync with the file system
			// is skipped too; in both cases run changes nothing.
			if (buffer != null && file.isSynchronized(IResource.DEPTH_ZERO)) {
				// find this marker's position (might have moved due to reasons beyond our
				// control)
				Iterator<Annotation> annotations = buffer.getAnnotationModel().getAnnotationIterator();
				// This local hides the field of the same name; annotation positions follow
				// document edits, so if text was inserted before the marker and its offset moved
				// from 40 to 45, it no longer equals the stored position and the fix is not
				// applied.
				Position markerPosition = null;
				while (annotations.hasNext()) {
					Annotation annot = annotations.next();
					if (annot instanceof MarkerAnnotation && ((MarkerAnnotation) annot).getMarker().equals(marker)) {
						markerPosition = buffer.getAnnotationModel().getPosition(annot);
						break;
					}
				}
				// check project
				ITypeScriptProject project = TypeScriptProjectManager.getManager().getProject(file);
				// if marker still valid and project still valid
				if (markerPosition != null && !markerPosition.isDeleted && project != null
						&& markerPosition.equals(this.markerPosition)) {
					// synchronize the documents
					LanguageEndpoint endpoint = TypeScriptPlugin.getDefault().getEditorLanguageEndpoint();
					// The project is initialised and the buffer's content is pushed to the
					// language service before editing, matching what createResolutions did before
					// computing the edits.
					endpoint.initializeProject(project);
					FileLanguageService.synchronizeChanges(buffer);
					// apply the changes if the document was not modified in the meantime
					IDocument doc = buffer.getDocument();
					// String.hashCode of the whole text must equal the value taken in
					// createResolutions; otherwise the fix is dropped without any message.
					if (doc.get().hashCode() == contentsHash) {
						QuickFixUtils.applyChanges(buffer.getDocument(), changes, formattingChanges);
						if (connected) {
							try {
								// Only a buffer connected here is committed, with overwrite false;
								// a buffer that was already open elsewhere keeps the edits in
								// memory unsaved.
								buffer.commit(null, false);
							} catch (CoreException e) {
								TypeScriptPlugin.getDefault().log(e);
							}
						}
					}
				}

			}

		} finally {
			if (connected) {
				try {
					// Runs even when an exception ends the method early, so a buffer connected
					// above is released.
					manager.disconnect(location, LocationKind.NORMALIZE, null);
				} catch (CoreException e) {
					TypeScriptPlugin.getDefault().log(e);
				}
			}
		}
	}

	/**
	 * Returns a list, empty when the buffer, the marker annotation or the project cannot be found
	 * or the endpoint returns no fixes.
	 */
	public static List<GenericDynamicTSMarkerResolution> createResolutions(IMarker marker, JsonObject quickFix) {

		// The requested fix kind comes from the "tp" field and is passed to the endpoint
		// unchanged.
		String type = quickFix.getString("tp", null);
		List<GenericDynamicTSMarkerResolution> result = new ArrayList<>();

		// The marker's resource is expected to be a file; any other resource fails this cast.
		IFile file = (IFile) marker.getResource();

		ITextFileBufferManager manager = FileBuffers.getTextFileBufferManager();
		ITextFileBuffer buffer = null;
		boolean connected = false;
		IPath location = file.getLocation();
		try {
			try {
				buffer = manager.getTextFileBuffer(location, LocationKind.NORMALIZE);
				if (buffer == null) {
					manager.connect(location, LocationKind.NORMALIZE, null);
					connected = true;
					buffer = manager.getTextFileBuffer(location, LocationKind.NORMALIZE);
				}
			} catch (CoreException ce) {
				TypeScriptPlugin.getDefault().log(ce);
			}

			if (buffer != null && file.isSynchronized(IResource.DEPTH_ZERO)) {
				// find this marker's position (might have moved due to reasons beyond our
				// control)
				Iterator<Annotation> annotations = buffer.getAnnotationModel().getAnnotationIterator();
				// Stays null when the annotation model holds no annotation for this marker, in
				// which case the check below skips the endpoint call.
				Position markerPosition = null;
				while (annotations.hasNext()) {
					Annotation annot = annotations.next();
					if (annot instanceof MarkerAnnotation && ((MarkerAnnotation) annot).getMarker().equals(marker)) {
						markerPosition = buffer.getAnnotationModel().getPosition(annot);
						break;
					}
				}
				// check project
				ITypeScriptProject project = TypeScriptProjectManager.getManager().getProject(file);
				// if marker still valid and project still valid
				if (markerPosition != null && !markerPosition.isDeleted && markerPosition.offset >= 0
						&& project != null) {
					// synchronize the documents
					LanguageEndpoint endpoint = TypeScriptPlugin.getDefault().getEditorLanguageEndpoint();
					// The endpoint is brought up to date with the buffer before it is asked, so
					// the offsets it returns refer to the text that is hashed below.
					endpoint.initializeProject(project);
					FileLanguageService.synchronizeChanges(buffer);
					// prepare the quickfix
					List<JsonObject> dynamicQuickFixes = endpoint.prepareDynamicQuickFixes(project,
							new QuickFixRequest(file, markerPosition.getOffset(),
									markerPosition.getOffset() + markerPosition.getLength(), type));
					if (dynamicQuickFixes != null) {
						// The text is read once after syncing, and its hash is shared by every
						// resolution created in this call.
						String text = buffer.getDocument().get();
						for (JsonObject dynQuickFix : dynamicQuickFixes) {
							// Each resolution gets its own Position copy, so later updates the
							// annotation model makes to its live position do not alter the value
							// that run compares against.
							result.add(new GenericDynamicTSMarkerResolution(dynQuickFix, file, text.hashCode(),
									new Position(markerPosition.getOffset(), markerPosition.getLength())));
						}
					}
				}

			}

		} finally {
			if (connected) {
				try {
					manager.disconnect(location, LocationKind.NORMALIZE, null);
				} catch (CoreException e) {
					TypeScriptPlugin.getDefault().log(e);
				}
			}
		}

		return result;
	}

}
