/*
 * Applies a language-server quick fix to one or many markers in one pass. run(IMarker[]) turns
 * each marker that offers this fix kind into a request, opens or reuses one text buffer per file,
 * refreshes each request's range from the buffer's annotation model and groups the requests by
 * project. It then initialises each project, pushes every buffer's content to the language
 * service, asks the endpoint for edits project by project, applies the returned edits file by file
 * and commits each changed buffer. findOtherMarkers chooses which markers run may batch, using the
 * same kind lookup that run uses.
 */
package com.privavik.eclipse.typescript.quickfix;

import com.eclipsesource.json.JsonObject;
import com.privavik.eclipse.typescript.TypeScriptPlugin;
import com.privavik.eclipse.typescript.metrics.TypeScriptMetricsProvider;
import com.privavik.eclipse.typescript.project.ITypeScriptProject;
import com.privavik.eclipse.typescript.project.TypeScriptProjectManager;
import com.privavik.eclipse.typescript.services.language.LanguageEndpoint;
import com.privavik.eclipse.typescript.services.language.QuickFixRequest;
import com.privavik.eclipse.typescript.services.language.TextChange;
import com.privavik.eclipse.typescript.text.FileLanguageService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.filebuffers.FileBuffers;
import org.eclipse.core.filebuffers.ITextFileBuffer;
import org.eclipse.core.filebuffers.ITextFileBufferManager;
import org.eclipse.core.filebuffers.LocationKind;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.ui.texteditor.MarkerAnnotation;

public class GenericTypeScriptMarkerResolution extends AbstractGenericTypeScriptMarkerResolution {

	public GenericTypeScriptMarkerResolution(JsonObject quickFix) {
		super(quickFix);
	}

	@Override
	public void run(IMarker marker) {
		// A single marker goes through the batch path as a one-element array, without progress
		// reporting.
		run(new IMarker[] { marker }, new NullProgressMonitor());
	}

	/*
	 * Applies the quick fix to multiple markers (of the same kind as the current
	 * one), grouping the requests per project and committing the changed
	 * documents.
	 */
	@Override
	public void run(IMarker[] markers, IProgressMonitor mon) {

		// Buffers are keyed by the request's file name, and the edit map returned by the endpoint
		// is looked up with these same keys; connectedBufs holds locations of buffers opened here,
		// and only those are disconnected at the end.
		Map<String, ITextFileBuffer> buffers = new HashMap<String, ITextFileBuffer>();
		Set<String> connectedBufs = new HashSet<String>();

		Map<ITypeScriptProject, List<QuickFixRequest>> quickFixes = new HashMap<>();

		ITextFileBufferManager manager = FileBuffers.getTextFileBufferManager();

		// The phases below take 5, 10, 10, 30 and 40 of the 100 units, 95 in all; the finally
		// block resets the remaining work for disconnecting.
		SubMonitor monitor = SubMonitor.convert(mon, 100);

		try {
			// prepare quick fix requests and reconcile documents
			monitor.subTask("Preparing documents...");
			SubMonitor subMonitor = monitor.newChild(5);
			subMonitor.beginTask("", markers.length);
			// The kind that getStrictType derives from this resolution's type is matched against
			// each marker, and markers for which findMarkerSpecificType returns null get no
			// request.
			String type = QuickFixUtils.getStrictType(this.type); // the quickfix type
			for (IMarker marker : markers) {
				IFile file = (IFile) marker.getResource();

				String markerSpecificType = QuickFixUtils.findMarkerSpecificType(marker, type); // the quickfix type for
																								// this marker
				if (markerSpecificType != null) {
					// The marker's stored character range, -1 where an attribute is missing, is
					// only a starting value; the live annotation position replaces it when one is
					// found.
					QuickFixRequest req = new QuickFixRequest(file, marker.getAttribute(IMarker.CHAR_START, -1),
							marker.getAttribute(IMarker.CHAR_END, -1), markerSpecificType);

					// find meta-data and create request
					ITextFileBuffer buffer = buffers.get(req.getFileName());
					// Each file's buffer is fetched or connected once and shared by all its
					// markers; a failed connect is logged and the marker is skipped.
					if (buffer == null) {
						try {
							IPath location = file.getLocation();
							buffer = manager.getTextFileBuffer(location, LocationKind.NORMALIZE);
							if (buffer == null) {
								manager.connect(location, LocationKind.NORMALIZE, subMonitor.newChild(1));
								// Stored as a location string so the finally block can rebuild the
								// path and disconnect it.
								connectedBufs.add(location.toString());
								buffer = manager.getTextFileBuffer(location, LocationKind.NORMALIZE);
							}
							if (buffer != null) {
								buffers.put(req.getFileName(), buffer);
							}
						} catch (CoreException ce) {
							TypeScriptPlugin.getDefault().log(ce);
						}
					}
					if (buffer != null && file.isSynchronized(IResource.DEPTH_ZERO)) {

						Iterator<Annotation> annotations = buffer.getAnnotationModel().getAnnotationIterator();
						while (annotations.hasNext()) {
							Annotation annot = annotations.next();
							if (annot instanceof MarkerAnnotation && ((MarkerAnnotation) annot).getMarker().equals(marker)) {
								Position pos = buffer.getAnnotationModel().getPosition(annot);
								// A deleted position sets start to -1, which the range check below
								// rejects, so the marker gets no request.
								if (pos.isDeleted()) {
									req.setStart(-1);
								} else {
									req.setStart(pos.getOffset());
									req.setEnd(pos.getOffset() + pos.getLength());
								}
								break;
							}
						}

						ITypeScriptProject project = TypeScriptProjectManager.getManager().getProject(file);
						// With no annotation found the marker attributes stand, so a missing
						// CHAR_START or CHAR_END drops the request, as does a file for which no
						// project is found.
						if (req.getStart() >= 0 && req.getEnd() >= 0 && project != null) {
							List<QuickFixRequest> requests = quickFixes.get(project);
							if (requests == null) {
								requests = new ArrayList<>();
								quickFixes.put(project, requests);
							}
							requests.add(req);
						}
					}
				}
			}

			LanguageEndpoint endpoint = TypeScriptPlugin.getDefault().getEditorLanguageEndpoint();

			// init all projects involved
			monitor.subTask("Initializing projects...");
			subMonitor = monitor.newChild(10);
			subMonitor.beginTask("", quickFixes.size());
			// Only projects that received at least one request are initialised.
			for (ITypeScriptProject project : quickFixes.keySet()) {
				endpoint.initializeProject(project);
				subMonitor.worked(1);
			}

			// synchronize all files
			monitor.subTask("Synchronizing files content...");
			subMonitor = monitor.newChild(10);
			subMonitor.beginTask("", buffers.size());
			// Every buffer obtained above is synced, including those of files whose requests were
			// dropped.
			for (ITextFileBuffer buf : buffers.values()) {
				FileLanguageService.synchronizeChanges(buf);
				subMonitor.worked(1);
			}

			// call the language server to gather quickfixes
			monitor.subTask("Preparing changes list...");
			Map<String, List<TextChange>> changesMap = new HashMap<>();
			subMonitor = monitor.newChild(30);
			subMonitor.beginTask("", quickFixes.size());
			for (Map.Entry<ITypeScriptProject, List<QuickFixRequest>> entry : quickFixes.entrySet()) {
				// Each call returns edits keyed by file; putAll lets a later project's entry for
				// the same file replace an earlier one.
				changesMap.putAll(endpoint.prepareQuickFixes(entry.getKey(), entry.getValue()));
				subMonitor.worked(1);
			}

			// apply the changes to different documents
			subMonitor = monitor.newChild(40);
			subMonitor.beginTask("", changesMap.size());

			for (Map.Entry<String, List<TextChange>> entry : changesMap.entrySet()) {
				// The key is expected to begin with "eclipse:", and that prefix is cut off for the
				// progress label.
				monitor.subTask("Applying changes to " + entry.getKey().substring("eclipse:".length()));
				ITextFileBuffer buffer = buffers.get(entry.getKey());
				// Edits for a file with no buffer here are skipped but still counted as done work.
				if (buffer == null) {
					subMonitor.worked(1);
					continue;
				}
				IDocument document = buffer.getDocument();
				// Only the edit list is passed here, without formatting edits.
				QuickFixUtils.applyChanges(document, entry.getValue());
				try {
					// Every changed buffer is committed with overwrite true, whether it was
					// connected here or was already open, so the edits reach the file on disk.
					buffer.commit(subMonitor.newChild(1), true);
				} catch (CoreException e) {
					TypeScriptPlugin.getDefault().log(e);
				}
			}
		} finally {

			monitor.subTask("Disconnecting documents...");
			// Runs even when an exception ends the batch early, so buffers connected above are
			// released; the remaining progress becomes one unit per connected buffer.
			monitor.setWorkRemaining(connectedBufs.size());
			for (String location : connectedBufs) {
				try {
					manager.disconnect(new Path(location), LocationKind.NORMALIZE, monitor.newChild(1));
				} catch (CoreException e) {
					TypeScriptPlugin.getDefault().log(e);
				}
			}

			monitor.done();
			// The metric is recorded once per batch, however many markers were fixed, and also
			// when an exception cut the batch short.
			TypeScriptMetricsProvider.record(TypeScriptMetricsProvider.TypeScriptAction.QUICKFIX$ACTION_INVOKE);
		}

	}

	@Override
	public IMarker[] findOtherMarkers(IMarker[] markers) {
		// Types with the "no-grouping:" or "dynamic:" prefix never batch, so no other marker is
		// proposed for them.
		if (this.type.startsWith("no-grouping:") || this.type.startsWith("dynamic:")) {
			return new IMarker[0]; // there are no other markers here that support the same fix
		} else {
			// compute the list of other markers that support the same quickfix
			List<IMarker> result = new ArrayList<>();
			// Uses the same kind matching as run, although run may still drop a returned marker
			// when its range, file sync or project check fails.
			String type = QuickFixUtils.getStrictType(this.type); // the quickfix type
			for (IMarker marker : markers) {
				String markerSpecificType = QuickFixUtils.findMarkerSpecificType(marker, type); // the quickfix type for
																								// this marker
				if (markerSpecificType != null) {
					result.add(marker);
				}
			}
			return result.toArray(new IMarker[result.size()]);
		}

	}

}
