/*
 * Receives remote diagnostics for a file as an encrypted JSON array and reconciles them with the
 * file's existing problem markers of this plugin's type. A marker that matches an incoming
 * diagnostic by serialized range and normalized message is kept. Leftover markers are deleted and
 * unmatched diagnostics become new markers, all in one workspace operation under the file's marker
 * rule, scheduled through the editing service so an open text editor's document can supply
 * character offsets. Markers created without a document carry only line and range attributes;
 * checkMarkersForEditor later fills in their character offsets on a worker thread once a text
 * editor for the file opens.
 */
package com.privavik.eclipse.codetogether.idetoide.services;

import com.privavik.eclipse.codetogether.CodeTogetherCore;
import com.privavik.eclipse.codetogether.apis.structs.Participant;
import com.privavik.eclipse.codetogether.comms.JsonUtil;
import com.privavik.eclipse.codetogether.comms.RpcWorkerPool;
import com.privavik.eclipse.codetogether.idetoide.apis.IClBackendConnection;
import com.privavik.eclipse.codetogether.idetoide.apis.IClEditingEvents;
import com.privavik.eclipse.codetogether.idetoide.apis.IClMarkerEventsClient;
import org.eclipse.lsp4j.Diagnostic;
import org.eclipse.lsp4j.Range;
import org.eclipse.lsp4j.jsonrpc.json.MessageJsonHandler;
import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import java.io.FileNotFoundException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.texteditor.ITextEditor;

public class ClMarkerEventClient implements IClMarkerEventsClient {

	/**
	 * Attribute key under which each marker stores its LSP range as JSON; findMatch compares
	 * against it and checkMarkersFor parses it back to compute offsets.
	 */
	public static final String MARKER_RANGE = "diagnostic.range";

	private static final String PROBLEM_MARKER_TYPE = "com.privavik.eclipse.codetogether.problem";

	private IClBackendConnection connection;

	/**
	 * Resolved by the connection; setMarkers chains its marker update onto this future, so nothing
	 * is applied until the editing service is available.
	 */
	private CompletableFuture<IClEditingEvents> editing;

	private Gson gson;

	@Override
	public void init(IClBackendConnection connection) {
		this.connection = connection;
		this.editing = connection.getService(IClEditingEvents.class);
		// Built from lsp4j's default Gson builder so the lsp4j type adapters are registered and
		// the Diagnostic array, including its enum fields, deserializes from the decrypted
		// payload.
		gson = new MessageJsonHandler(new HashMap<>()).getDefaultGsonBuilder().create();
	}

	@Override
	public void dispose() {
	}

	@Override
	public Participant getParticipant() {
		return connection.getParticipant();
	}

	@Override
	public void setMarkers(String uri, String owner, String data) {
		try {
			String encrypted = connection.decrypt(data, false);
			JsonReader jsonReader = new JsonReader(new StringReader(encrypted));
			Diagnostic diagnostics[] = gson.fromJson(jsonReader, Diagnostic[].class);
			IFile file = connection.toFile(uri);
			// Diagnostics for a URI that doesn't resolve to an existing file are dropped without
			// touching any markers.
			if (!file.exists()) {
				return;
			}

			// Mutable copy because matched markers are removed from it; whatever is left after the
			// loop is the set of stale markers to delete.
			List<IMarker> existingMarkers = new ArrayList<IMarker>(
					Arrays.asList(file.findMarkers(PROBLEM_MARKER_TYPE, false, IResource.DEPTH_ZERO)));
			List<Diagnostic> toCreate = new ArrayList<>();

			// Example: markers A and B exist, incoming diagnostics match A plus a new one C;
			// existingMarkers ends as [B] and toCreate as [C], and A is left untouched. Removing
			// each match means a duplicate diagnostic can't reuse the same marker and gets its
			// own.
			for (Diagnostic next : diagnostics) {
				IMarker match = findMatch(existingMarkers, next);
				if (match != null) {
					existingMarkers.remove(match);
				} else {
					toCreate.add(next);
				}
			}
			// When every diagnostic matched and no marker is left over, no workspace operation is
			// scheduled.
			if (existingMarkers.isEmpty() && toCreate.isEmpty()) {
				return;
			}

			// The editor callback passes the open editor so offsets can be computed; the other
			// callback passes no editor, so markers get only line and range attributes.
			editing.thenAccept(service -> {
				try {
					service.runInEditor(uri, false, false, (handle, input) -> {
						createMarkers(file, existingMarkers, toCreate, handle.editor);
						return null;
					}, () -> {
						createMarkers(file, existingMarkers, toCreate, null);
					}, true);
				} catch (FileNotFoundException e) {
				}
			});
		} catch (Exception e) {
			CodeTogetherCore.log(e);
		}
	}

	private void createMarkers(IFile file, List<IMarker> existingMarkers, List<Diagnostic> toCreate,
			IEditorPart editor) {
		try {
			// Only a text editor yields a document; otherwise doc is null and
			// createMarkerAttributes leaves out character offsets.
			IDocument doc = (editor instanceof ITextEditor) ? ClEditingEventsHandler.getDocumentFor((ITextEditor) editor)
					: null;

			IWorkspace workspace = ResourcesPlugin.getWorkspace();

			// Deletes and creates run as one operation under the file's marker scheduling rule,
			// and AVOID_UPDATE lets the workspace defer resource change notifications until the
			// batch finishes.
			workspace.run(new IWorkspaceRunnable() {

				@Override
				public void run(IProgressMonitor monitor) throws CoreException {
					for (IMarker toDelete : existingMarkers) {
						toDelete.delete();
					}
					for (Diagnostic diagnostic : toCreate) {
						createMarker(file, diagnostic, doc);
					}
				}
			}, workspace.getRuleFactory().markerRule(file), IWorkspace.AVOID_UPDATE, new NullProgressMonitor());
		} catch (Throwable t) {
			CodeTogetherCore.log(t);
		}
	}

	private void createMarker(IFile file, Diagnostic diagnostic, IDocument doc) {
		try {
			// A failure here is only debug-logged, so the remaining diagnostics in the loop still
			// get markers.
			IMarker marker = file.createMarker(PROBLEM_MARKER_TYPE);
			marker.setAttributes(createMarkerAttributes(diagnostic, doc));
		} catch (Exception e) {
			CodeTogetherCore.debug(file.getName() + " createMarker failed: " + e);
		}
	}

	private IMarker findMatch(List<IMarker> existingMarkers, Diagnostic diagnostic) {
		// The key must be built exactly as createMarkerAttributes stores it (JSON range, trimmed
		// message with newlines as spaces); changing only one side would make every marker look
		// stale and be recreated on each update.
		String range = JsonUtil.toJson(diagnostic.getRange());
		String message = diagnostic.getMessage().trim().replace('\n', ' ');
		for (IMarker next : existingMarkers) {
			try {
				if (range.equals(next.getAttribute(MARKER_RANGE)) && message.equals(next.getAttribute(IMarker.MESSAGE))) {
					return next;
				}
			} catch (Exception e) {
			}
		}
		return null;
	}

	/**
	 * For a text editor with a document and a workspace file, queues checkMarkersFor on the worker
	 * pool instead of running it on the calling thread.
	 */
	public static void checkMarkersForEditor(IEditorPart part) {
		if (part instanceof ITextEditor) {
			try {
				IDocument doc = ClEditingEventsHandler.getDocumentFor((ITextEditor) part);
				IFile file = part.getEditorInput().getAdapter(IFile.class);
				if (doc != null && file != null) {
					RpcWorkerPool.getInstance().add(() -> checkMarkersFor(file, doc));
				}
			} catch (Exception e) {
			}
		}
	}

	private static void checkMarkersFor(IFile file, IDocument doc) {
		try {
			List<IMarker> existingMarkers = new ArrayList<IMarker>(
					Arrays.asList(file.findMarkers(PROBLEM_MARKER_TYPE, false, IResource.DEPTH_ZERO)));
			// Pre-scan so a workspace operation is started only when some marker still lacks
			// CHAR_START.
			boolean process = false;
			for (IMarker next : existingMarkers) {
				if (next.getAttribute(IMarker.CHAR_START) == null) {
					process = true;
					break;
				}
			}
			if (process) {
				IWorkspace workspace = ResourcesPlugin.getWorkspace();

				workspace.run(new IWorkspaceRunnable() {

					@Override
					public void run(IProgressMonitor monitor) throws CoreException {
						for (IMarker next : existingMarkers) {
							if (next.getAttribute(IMarker.CHAR_START) == null) {
								try {
									Object rangeObj = next.getAttribute(MARKER_RANGE);
									if (rangeObj instanceof String) {
										Range range = JsonUtil.fromJson((String) next.getAttribute(MARKER_RANGE),
												Range.class);
										// Offset is the document offset of the line start plus the
										// character column; a line starting at offset 40 with
										// character 5 gives 45. A line past the document end
										// throws, which is caught below and leaves that marker
										// without offsets.
										int startOffset = doc.getLineOffset(range.getStart().getLine())
												+ range.getStart().getCharacter();
										int endOffset = doc.getLineOffset(range.getEnd().getLine())
												+ range.getEnd().getCharacter();
										next.setAttribute(IMarker.CHAR_START, startOffset);
										next.setAttribute(IMarker.CHAR_END, endOffset);
									}
								} catch (Exception e) {
									CodeTogetherCore.debug("Unable to get character-based offset: " + e);
								}
							}
						}
					}
				}, workspace.getRuleFactory().markerRule(file), IWorkspace.AVOID_UPDATE, new NullProgressMonitor());
			}
		} catch (Exception e) {
			CodeTogetherCore.log(e);
		}
	}

	private static Map<String, Object> createMarkerAttributes(Diagnostic diagnostic, IDocument doc) {
		Map<String, Object> attributes = new HashMap<>();
		// The whole Diagnostic object is kept on the marker alongside the derived standard
		// attributes.
		attributes.put("lspDiagnostic", diagnostic);

		// Same normalization as findMatch, so a marker created here matches the same diagnostic on
		// the next update.
		attributes.put(IMarker.MESSAGE, diagnostic.getMessage().trim().replace('\n', ' '));
		attributes.put(IMarker.PRIORITY, IMarker.PRIORITY_NORMAL);
		attributes.put(IMarker.LINE_NUMBER, diagnostic.getRange().getStart().getLine() + 1);
		attributes.put(MARKER_RANGE, JsonUtil.toJson(diagnostic.getRange()));

		// A null severity, or a Hint, which has no case below, falls back to SEVERITY_INFO.
		int severity = IMarker.SEVERITY_INFO;
		if (diagnostic.getSeverity() != null) switch (diagnostic.getSeverity()) {
		case Error:
			severity = IMarker.SEVERITY_ERROR;
			break;
		case Warning:
			severity = IMarker.SEVERITY_WARNING;
			break;
		case Information:
			severity = IMarker.SEVERITY_INFO;
			break;
		}
		attributes.put(IMarker.SEVERITY, severity);
		attributes.put(IMarker.SOURCE_ID, diagnostic.getSource());

		if (doc != null) {
			try {
				Range range = diagnostic.getRange();
				int startOffset = doc.getLineOffset(range.getStart().getLine()) + range.getStart().getCharacter();
				int endOffset = doc.getLineOffset(range.getEnd().getLine()) + range.getEnd().getCharacter();
				attributes.put(IMarker.CHAR_START, startOffset);
				attributes.put(IMarker.CHAR_END, endOffset);
			} catch (Exception e) {
				CodeTogetherCore.debug("Unable to get character-based offset: " + e);
			}
		}

		return attributes;
	}
}
