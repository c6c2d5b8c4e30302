/*
 * Receives code lens entries for a file path from the engine, queues them as updates, and lets the
 * code mining provider pull the updates that belong to a given text viewer. When the file is open
 * in an editor whose viewer supports code minings, consume also asks the viewer to recompute its
 * minings and restarts a per-path UI job that redraws the text widget. Updates whose editor is
 * unknown keep only the path, and getUpdates resolves the editor later. Each matched update is
 * removed from the queue when it is returned, so it is handed out at most once. The queue and the
 * job map are synchronized collections, because consume and getUpdates may run on different
 * threads.
 */
package com.privavik.eclipse.code.codemining;

import com.privavik.eclipse.code.core.engine.api.ICodeLensConsumer;
import com.privavik.eclipse.code.core.engine.model.CodeLensEntry;
import com.privavik.eclipse.code.ui.CodeService;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.source.ISourceViewerExtension5;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.ui.progress.UIJob;
import org.eclipse.ui.texteditor.ITextEditor;

public class CodeLensConsumer implements ICodeLensConsumer {

	/**
	 * Pairs a batch of entries with its target. The target is held as an editor, or as a file path
	 * when no editor was found at consume time; getUpdates later turns that path into an editor.
	 */
	public static class CodeLensUpdate {
		private ITextEditor editor;
		private String path;
		private List<CodeLensEntry> entries;

		public CodeLensUpdate(String path, List<CodeLensEntry> entries) {
			this.path = path;
			this.entries = entries;
		}

		public CodeLensUpdate(ITextEditor editor, List<CodeLensEntry> entries) {
			this.editor = editor;
			this.entries = entries;
		}

		public void setEditor(ITextEditor editor) {
			this.editor = editor;
		}

		public ITextEditor getEditor() {
			return editor;
		}

		public String getPath() {
			return path;
		}

		/**
		 * The adapter getters need editor to be set, so on a path-only update they can only be
		 * called after setEditor has run.
		 */
		public IDocument getDocument() {
			return editor.getAdapter(IDocument.class);
		}

		public IFile getFile() {
			return editor.getAdapter(IFile.class);
		}

		public ITextViewer getViewer() {
			return editor.getAdapter(ITextViewer.class);
		}

		public List<CodeLensEntry> getEntries() {
			return entries;
		}
	}

	/**
	 * Holds pending updates. CodeLensUpdate does not override equals, so the set compares by
	 * identity and two batches for the same file stay as separate entries.
	 */
	private Set<CodeLensUpdate> updateQueue;
	/**
	 * Keeps one redraw job per file path and reuses it across consume calls, so restart cancels a
	 * pending run instead of piling up new jobs.
	 */
	private Map<String /*FilePath*/, RefreshMiningUI> refreshMiningJobs = Collections.synchronizedMap(new HashMap<>());

	public CodeLensConsumer() {
		this.updateQueue = Collections.synchronizedSet(new HashSet<>());
	}

	public void consume(String path, List<CodeLensEntry> entries) {
		// Stamps every entry with its source path, which the mining's click action later sends
		// back to the engine.
		for (CodeLensEntry next : entries) {
			next.setPath(path);
		}

		Optional<ITextEditor> editorEntry = CodeService.getService().getCodeEditor(new File(path));
		if (editorEntry.isPresent()) {
			ITextEditor editor = editorEntry.get();
			ITextViewer viewer = editor.getAdapter(ITextViewer.class);
			if (viewer instanceof ISourceViewerExtension5) {
				ISourceViewerExtension5 codeminingExtension = (ISourceViewerExtension5) viewer;
				// The update is queued before updateCodeMinings so that the provider's getUpdates
				// can find it when the viewer recomputes its minings.
				updateQueue.add(new CodeLensUpdate(editor, entries));
				codeminingExtension.updateCodeMinings();
				RefreshMiningUI job = refreshMiningJobs.get(path);
				if (job == null) {
					job = new RefreshMiningUI(viewer, path);
					refreshMiningJobs.put(path, job);
				}
				job.restart();
			} else {
				// Without mining support the entries stay queued under their path only, and
				// getUpdates looks up the editor again.
				updateQueue.add(new CodeLensUpdate(path, entries));
			}
		} else {
			updateQueue.add(new CodeLensUpdate(path, entries));
		}
	}

	public void refresh(Object target) {
		// Only viewers that support code minings are refreshed; any other target is ignored.
		if (target instanceof ISourceViewerExtension5) {
			ISourceViewerExtension5 codeminingExtension = (ISourceViewerExtension5) target;
			codeminingExtension.updateCodeMinings();
		}
	}

	/**
	 * Returns and removes the queued updates whose editor's viewer equals the given viewer.
	 * Updates for other viewers, or with no open editor, stay queued. For example, with updates
	 * for files A and B queued and A's viewer passed in, only A's update is returned and B's
	 * remains.
	 */
	public CodeLensUpdate[] getUpdates(ITextViewer viewer) {
		// Iterating a synchronized set needs a lock on the set itself. Holding the lock also keeps
		// consume from adding an update between the filter and removeAll.
		synchronized (updateQueue) {
			List<CodeLensUpdate> matching = updateQueue.stream().filter(update -> {
				if (update.getEditor() == null) {
					// A path-only update is bound to an editor once one is open for its file. The
					// binding stays on the update even when it does not match this viewer.
					Optional<ITextEditor> editor = CodeService.getService().getCodeEditor(new File(update.getPath()));
					if (editor.isPresent()) {
						update.setEditor(editor.get());
					}
				}

				if (update.getEditor() != null && viewer.equals(update.getViewer())) {
					return true;
				}

				return false;
			}).collect(Collectors.toList());
			updateQueue.removeAll(matching);
			return matching.toArray(new CodeLensUpdate[matching.size()]);
		}
	}

	/**
	 * A UI job that redraws the editor's text widget so new minings become visible. It removes
	 * itself from refreshMiningJobs when the widget is disposed or no editor is open for its path.
	 */
	private final class RefreshMiningUI extends UIJob {
		private ITextViewer viewer;
		private String path;
		private boolean scheduleAgain = false;

		private RefreshMiningUI(ITextViewer viewer, String path) {
			super("Refresh Mining");
			this.viewer = viewer;
			this.path = path;
			setSystem(true);
		}

		public void restart() {
			// Cancels any pending run and reschedules after 50 ms. The flag makes the run that
			// follows redraw once more, 150 ms later.
			cancel();
			scheduleAgain = true;
			schedule(50l);
		}

		public org.eclipse.core.runtime.IStatus runInUIThread(IProgressMonitor monitor) {
			StyledText styledText = viewer.getTextWidget();
			// A disposed widget means the editor was closed, so the job is dropped and not
			// rescheduled.
			if (styledText != null && styledText.isDisposed()) {
				refreshMiningJobs.remove(path);
				return Status.OK_STATUS;
			} else if (styledText == null) {
				// With no widget yet, the viewer is fetched again from the editor currently open
				// for the path, and it replaces the stored viewer.
				Optional<ITextEditor> editorEntry = CodeService.getService().getCodeEditor(new File(path));
				if (!editorEntry.isPresent()) {
					refreshMiningJobs.remove(path);
					return Status.OK_STATUS;
				}
				ITextEditor editor = editorEntry.get();
				viewer = editor.getAdapter(ITextViewer.class);
				styledText = viewer.getTextWidget();
			}

			// Still no widget: the job tries again in 50 ms, and keeps doing so until a widget
			// appears or the editor goes away.
			if (styledText == null) {
				schedule(50l);
			} else {
				styledText.redraw();
				if (scheduleAgain) {
					// one more redraw after a restart, then stop
					scheduleAgain = false;
					schedule(150l);
				}
			}
			return Status.OK_STATUS;
		}
	}
}
