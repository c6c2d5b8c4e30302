/*
 * Writes launch configuration text into a launch.json file and returns a future that completes
 * once the write has finished. When an editor is wanted, the work runs on the UI thread. There,
 * the document of an open or newly opened editor is replaced and passed to setDocumentContent, or
 * a missing file is created and opened. Without an editor, the text goes straight to disk. The
 * engine then opens, formats, saves and closes the file, and the parent folder is refreshed.
 * Failures in that disk path are logged and still complete the future normally.
 */
package com.privavik.eclipse.code.debug.ui;

import com.privavik.eclipse.code.core.engine.EngineService;
import com.privavik.eclipse.code.debug.CodeDebug;
import com.privavik.eclipse.code.ui.CodeService;
import com.privavik.eclipse.code.ui.util.CodeUIUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * Utility class to save Launch config contents to the launch.json file.
 */
public class LaunchConfigSaveUtil {

	/**
	 * Called off the UI thread without an editor, this blocks until formatting ends, because
	 * editOnBackground joins the future. The UI-thread, asyncExec and Job paths return at once, so
	 * the lock only serializes their scheduling.
	 */
	public static synchronized CompletableFuture<Void> saveLaunchConfigContents(final String contents,
			final IFile launchJson, boolean openEditor) throws CoreException, UnsupportedEncodingException {
		final CompletableFuture<Void> result = new CompletableFuture<>();
		if (openEditor) {
			// If we need to open the UI editor, the updates be done in the UI thread.
			if (isInUIThread()) {
				editAndOpenEditor(contents, launchJson, result);
			} else {
				// Editor work must run on the display thread, so it is queued here. An exception
				// thrown there can reach the caller only through the future.
				PlatformUI.getWorkbench().getDisplay().asyncExec(() -> {
					try {
						editAndOpenEditor(contents, launchJson, result);
					} catch (UnsupportedEncodingException | CoreException e) {
						result.completeExceptionally(e);
					}
				});
			}
		} else {
			if (!isInUIThread()) {
				editOnBackground(contents, launchJson, result);
			} else {
				// On the UI thread, the blocking disk path moves to a hidden system Job, so the
				// display thread never waits on the join.
				Job job = new Job("") { //$NON-NLS-1$ 
					@Override
					protected IStatus run(IProgressMonitor monitor) {
						editOnBackground(contents, launchJson, result);
						return Status.OK_STATUS;
					}
				};
				job.setSystem(true);
				job.setUser(false);
				job.schedule();
			}
		}

		return result;
	}

	private static void editOnBackground(String contents, IFile launchJson, CompletableFuture<Void> res) {
		File file = launchJson.getLocation().toFile();
		String path = EngineService.getPath(file);

		try {
			// The path is added to the ignored set before the disk write. handleException and the
			// IOException branch remove it again.
			CodeService.getService().addIgnoredPath(path);

			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}

			// TODO, theoretically, can this replace and the future
			// setDocumentContent be able to run on right document?
			// better if the editor is opened.
			OutputStream out = new FileOutputStream(file);
			try {
				out.write(contents.getBytes("UTF-8"));
			} finally {
				out.close();
			}

			// Format the contents
			EngineService.getEngine().openFile(file, null, null)
					.thenAccept(_void -> CodeService.getService().format(file).thenAccept(result -> {
						// Each stage starts only after the previous future completes. The parent
						// folder is refreshed one level deep so the workspace sees the rewritten
						// file.
						EngineService.getEngine().saveFile(file).thenAccept(sres -> {
							try {
								EngineService.getEngine().closeFile(file);
								launchJson.getParent().refreshLocal(IResource.DEPTH_ONE, new NullProgressMonitor());
								res.complete(null);
							} catch (Exception e) {
								CodeDebug.getDefault().log(e);
								res.complete(null);
							}
						}).exceptionally(e -> {
							return handleException(path, res, e);
						});
					}).exceptionally(e -> {
						return handleException(path, res, e);
					})).exceptionally(e -> {
						return handleException(path, res, e);
					});
			// Waits until a stage or a handler completes res. The complete call after it then has
			// no effect.
			res.join();
			res.complete(null);
		} catch (IOException e) {
			CodeDebug.getDefault().log(e);
			CodeService.getService().removeIgnoredPath(path);
			res.complete(null);
		}
	}

	/**
	 * Handle exceptions during editOnBackground
	 */
	private static Void handleException(String path, CompletableFuture<Void> res, Throwable e) {
		// Completes res normally rather than exceptionally, so a failed open, format or save still
		// lets the caller go on.
		CodeDebug.getDefault().log(e);
		CodeService.getService().removeIgnoredPath(path);
		res.complete(null);
		return null;
	}

	private static void editAndOpenEditor(final String contents, final IFile launchJson,
			final CompletableFuture<Void> result) throws PartInitException, CoreException, UnsupportedEncodingException {

		// A file with no local location can be neither written nor opened, so the future completes
		// at once.
		if (launchJson.getLocation() == null) {
			result.complete(null);
			return;
		}

		if (launchJson.exists()) {
			// An editor already showing the file is reused. Otherwise one is opened on the active
			// page, if there is one.
			Optional<ITextEditor> editor = CodeService.getService().getCodeEditor(launchJson.getLocation().toFile());
			IDocument document = null;
			IEditorPart textEditor = null;
			if (editor.isPresent()) {
				textEditor = editor.get();
				document = textEditor.getAdapter(IDocument.class);
			} else {
				IWorkbenchPage page = CodeUIUtil.getActiveWorkbenchPage();
				if (page != null) {
					// Opening the editor
					textEditor = IDE.openEditor(page, launchJson);
					if (textEditor != null) {
						document = textEditor.getAdapter(IDocument.class);
					}
				}
			}

			if (document != null) {
				try {
					// The whole document is replaced first, so the editor shows the new text
					// before setDocumentContent finishes. Either outcome of that future completes
					// result normally.
					document.replace(0, document.getLength(), contents);
					IDocument doc = document;
					CompletableFuture<Void> future = CodeService.getService().setDocumentContent(doc, contents);
					future.thenRun(() -> {
						result.complete(null);
					});
					future.exceptionally(exception -> {
						result.complete(null);
						return null;
					});
				} catch (BadLocationException e) {
					// Called directly on the UI thread, this exception leaves
					// saveLaunchConfigContents. On the asyncExec path it completes the future
					// exceptionally instead.
					throw new CoreException(
							new Status(IStatus.ERROR, "com.privavik.eclipse.code.debug", "Can't write launch.json file")); //$NON-NLS-1$ //$NON-NLS-2$
				}

				return;
			}
		} else {
			launchJson.create(new ByteArrayInputStream(contents.getBytes("UTF-8")), true, //$NON-NLS-1$
					new NullProgressMonitor());
			IWorkbenchPage page = CodeUIUtil.getActiveWorkbenchPage();
			if (page != null) {
				IDE.openEditor(page, launchJson);
			}
		}

		// Reached after creating a new file, or when no document could be obtained; in the latter
		// case nothing is written.
		result.complete(null);
	}

	/*
	 * Returns true if we are currently running in the UI thread.
	 */
	private static boolean isInUIThread() {
		if (PlatformUI.getWorkbench().getDisplay().getThread() == Thread.currentThread()) {
			return true;
		}
		return false;
	}

}
