/*
 * Static helpers shared by the quick fix proposals: they read fix metadata from editor annotations
 * and markers, locate quick fix icons in the plugin bundle or through service extensions, map
 * documents to workspace files and projects, rebuild a project in a background job and open an
 * editor at a range. The central path is applyChanges, which normalizes line delimiters, sorts
 * edits by descending start so each replace leaves earlier offsets valid, applies them inside one
 * rewrite session where the document supports it, and computes where the caret lands after the
 * last edit.
 */
package com.privavik.eclipse.typescript.quickfix;

import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;
import com.privavik.eclipse.core.util.PlatformUtil;
import com.privavik.eclipse.typescript.ServiceExtensionsManager;
import com.privavik.eclipse.typescript.TypeScriptPlugin;
import com.privavik.eclipse.typescript.services.language.TextChange;
import com.privavik.eclipse.typescript.services.language.TextSpan;
import com.privavik.eclipse.typescript.text.TypeScriptEditorAnnotation;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.filebuffers.FileBuffers;
import org.eclipse.core.filebuffers.ITextFileBuffer;
import org.eclipse.core.filebuffers.ITextFileBufferManager;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DocumentRewriteSession;
import org.eclipse.jface.text.DocumentRewriteSessionType;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension4;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.texteditor.ITextEditor;

public class QuickFixUtils {

	/**
	 * Start of an import edit or import line; applyChanges reports no selection when it sees it.
	 */
	private static final String IMPORT_FIX_PREFFIX = "import "; //$NON-NLS-1$

	private static final String COMMON_DELIM = "\n"; //$NON-NLS-1$

	private static final String WIN_DELIM = "\r\n"; //$NON-NLS-1$

	/**
	 * Orders edits by descending span start, so applying them in list order edits the end of the
	 * document first and earlier offsets stay valid.
	 */
	private static final Comparator<TextChange> CHANGE_COMP = new Comparator<TextChange>() {

		@Override
		public int compare(TextChange o1, TextChange o2) {
			return o2.getSpan().getStart() - o1.getSpan().getStart();
		}
	};

	/**
	 * Strips the marker-specific tail after the first "%", e.g. "fix-x%12" becomes "fix-x"; a "%"
	 * at index 0 leaves the type whole, and null passes through.
	 */
	public static String getStrictType(String type) {
		if (type == null) {
			return null;
		}
		int ind = type.indexOf("%"); //$NON-NLS-1$
		if (ind > 0) {
			return type.substring(0, ind);
		}
		return type;
	}

	/**
	 * Return a value from tsQuickFixesTypes attribute whose type matches a
	 * format of 'tp' attribute, else returns null. tsQuickFixesTypes attribute
	 * is a comma separated list of quick fix types in which commas inside a
	 * type were replaced with a special symbol. This method returns the 'tp'
	 * value with that symbol converted back to commas.
	 * 
	 * @param marker
	 *            marker to be explored
	 * @param strictType
	 *            desired value of 'tp' attribute without the marker-specific
	 *            tail
	 * @return valid quickFixType, or null if doesn't contain such value
	 */
	public static String findMarkerSpecificType(IMarker marker,
			String strictType) {
		String types = marker.getAttribute("tsQuickFixesTypes", null); //$NON-NLS-1$
		if (types != null) {
			// let's find this fix declaration in tsQuickFixesTypes attribute
			String[] typesArr = StringUtils.split(types, ","); //$NON-NLS-1$
			for (String t : typesArr) {
				t = t.replace("👺", ","); // decode special symbols to comma //$NON-NLS-1$ //$NON-NLS-2$
				if (strictType.equals(getStrictType(t))) {
					return t;
				}
			}
		}
		return null;
	}

	/**
	 * Looks in this plugin's icons/quickfix folder first and falls back to images contributed
	 * through service extensions.
	 */
	public static Image getQuickFixImage(String imageName) {
		Image result = TypeScriptPlugin.getDefault().getImage(
				"icons/quickfix/" + imageName + ".png"); //$NON-NLS-1$ //$NON-NLS-2$
		if (result != null) {
			return result;
		}
		return ServiceExtensionsManager.getQuickFixImage(imageName);
	}

	/**
	 * Yields null for other annotation kinds, annotations marked deleted, and fix info that is not
	 * a JSON array.
	 */
	public static JsonArray getQuickFixInfo(Annotation annotation) {
		Object info = null;
		if (annotation instanceof TypeScriptEditorAnnotation && !annotation.isMarkedDeleted()
				&& (info = ((TypeScriptEditorAnnotation) annotation)
						.getAdditionalFixInfo()) instanceof JsonArray) {
			return (JsonArray) info;
		}
		return null;
	}

	/**
	 * The "pt" attribute is cast to String, so it must hold a String or be absent.
	 */
	public static String getQuickFixProblemType(Annotation annotation) {
		if (annotation instanceof TypeScriptEditorAnnotation && !annotation.isMarkedDeleted()) {
			return (String) ((TypeScriptEditorAnnotation) annotation).getAttributes()
					.get("pt"); //$NON-NLS-1$
		}
		return null;
	}

	/**
	 * Same lookup order as getQuickFixImage, but FileLocator.toFileURL resolves the bundle URL to
	 * a file URL before it is returned in external form; an IOException is logged and gives null.
	 */
	public static String getQuickFixImageUrl(String imageName) {
		if (imageName == null) {
			return null;
		}
		URL imageUrl = FileLocator.find(TypeScriptPlugin.getDefault().getBundle(),
				new Path("icons/quickfix/" + imageName + ".png"), null); //$NON-NLS-1$ //$NON-NLS-2$
		if (imageUrl == null) {
			imageUrl = ServiceExtensionsManager.getQuickFixImageUrl(imageName);
		}
		if (imageUrl != null) {
			try {
				imageUrl = FileLocator.toFileURL(imageUrl);
				return imageUrl.toExternalForm();
			} catch (IOException e) {
				TypeScriptPlugin.getDefault().log(e);
			}
		}
		return null;
	}

	public static IProject getProject(IDocument document) {
		IFile file = getFile(document);
		return file != null ? file.getProject() : null;
	}

	/**
	 * Maps an open document back to its workspace file through the file buffer manager; a document
	 * without a buffer or location, or whose file does not exist, gives null.
	 */
	public static IFile getFile(IDocument document) {
		ITextFileBufferManager bufferManager = FileBuffers
				.getTextFileBufferManager();
		ITextFileBuffer buffer = bufferManager.getTextFileBuffer(document);
		IPath location = buffer == null ? null : buffer.getLocation();
		if (location != null) {
			IFile iFile = ResourcesPlugin.getWorkspace().getRoot()
					.getFile(location);
			if (iFile.exists()) {
				return iFile;
			}
		}
		return null;
	}

	public static void rebuildProjectAsync(final IProject project) {
		rebuildProjectAsync(project, null);
	}

	/**
	 * Runs a full build of the project in a background job inside a workspace operation; build
	 * failures are logged and the job still reports OK.
	 */
	public static void rebuildProjectAsync(final IProject project,
			final Runnable callback) {
		Job job = new Job("Rebuilding project " + project.getName() + "...") { //$NON-NLS-1$ //$NON-NLS-2$
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				IWorkspaceRunnable build = new IWorkspaceRunnable() {
					public void run(IProgressMonitor pm) throws CoreException {
						// Cancellation before the build starts aborts it by throwing
						// OperationCanceledException out of the workspace run.
						if (pm.isCanceled())
							throw new OperationCanceledException();
						project.build(IncrementalProjectBuilder.FULL_BUILD, pm);
					}
				};
				try {
					ResourcesPlugin.getWorkspace().run(build, monitor);
				} catch (CoreException e) {
					TypeScriptPlugin.getDefault().log(e);
				}
				return Status.OK_STATUS;
			}
		};
		// done runs when the job finishes in any way, so the callback also fires after
		// cancellation or failure.
		if (callback != null) {
			job.addJobChangeListener(new JobChangeAdapter() {
				public void done(IJobChangeEvent event) {
					callback.run();
				}
			});
		}
		job.schedule();
	}

	/**
	 * Negative offsets or lengths make this a no-op; getActiveWorkbenchWindow returns null off the
	 * UI thread, and the method then does nothing as well.
	 */
	public static void selectAndReveal(final IFile file, int offset, int length) {
		if (offset < 0 || length < 0) {
			return;
		}

		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if (window != null) {
			IWorkbenchPage page = window.getActivePage();
			if (page != null) {
				try {
					IEditorPart editorPart = IDE.openEditor(page, file, true);
					if (editorPart instanceof ITextEditor) {
						((ITextEditor) editorPart).selectAndReveal(offset, length);
					}
				} catch (PartInitException e) {
					TypeScriptPlugin.getDefault().log(e);
				}
			}
		}
	}

	public static IRegion applyChanges(IDocument document,
			List<TextChange> changes) {
		return applyChanges(document, changes, null);
	}

	/**
	 * Both lists are reordered and their elements may be replaced in place, so callers get them
	 * back sorted by descending start; changes must be non-null while formattingChanges may be
	 * null.
	 */
	public static IRegion applyChanges(IDocument document,
			List<TextChange> changes, List<TextChange> formattingChanges) {
		// Line delimiters are normalized only when there are no formatting edits.
		boolean correctLineDelimiters = formattingChanges == null
				|| formattingChanges.isEmpty();
		if (document instanceof IDocumentExtension4) {
			DocumentRewriteSession session = ((IDocumentExtension4) document)
					.getActiveRewriteSession();
			// A rewrite session that is already active is reused and left open; only a session
			// started here is stopped here.
			boolean started = session == null;
			if (started) {
				session = ((IDocumentExtension4) document).startRewriteSession(
						DocumentRewriteSessionType.SEQUENTIAL);
			}
			applyChangesList(document, changes, correctLineDelimiters);
			applyChangesList(document, formattingChanges, correctLineDelimiters);
			if (started) {
				((IDocumentExtension4) document).stopRewriteSession(session);
			}
		} else {
			applyChangesList(document, changes, correctLineDelimiters);
			applyChangesList(document, formattingChanges, correctLineDelimiters);
		}

		// An empty change list yields no selection even if formatting edits were applied.
		if (changes.isEmpty()) {
			return null;
		}

		// After applyChangesList the first element has the largest start, i.e. it is the edit
		// furthest down the document.
		TextChange last = changes.get(0);

		// The caret goes to the end of that edit's new text, shifted by the net size change of
		// each earlier edit. E.g. edits at 10 (2 chars replaced by 5) and 30 (insert "abc"): 30 +
		// 3 = 33, then 33 + (5 - 2) = 36.
		int offset = last.getSpan().getStart() + last.getNewText().length();
		for (int i = 1; i < changes.size(); i++) {
			TextChange change = changes.get(i);
			offset += change.getNewText().length()
					- change.getSpan().getLength();
		}

		if (formattingChanges != null) {
			for (int i = 0; i < formattingChanges.size(); i++) {
				TextChange change = formattingChanges.get(i);

				// Formatting edits are in descending order too, so once one starts before the
				// offset all remaining ones do, and each of their size changes shifts the offset.
				if (change.getSpan().getStart() < offset) {
					for (; i < formattingChanges.size(); i++) {
						change = formattingChanges.get(i);
						offset += change.getNewText().length()
								- change.getSpan().getLength();
					}
					break;
				}
			}
		}

		// An import edit, or an offset landing on a line that starts with "import ", returns null
		// so the selection is not moved.
		if (last.getNewText().startsWith(IMPORT_FIX_PREFFIX)) {
			return null;
		}

		// A BadLocationException from the line lookup is logged and the empty region is still
		// returned.
		try {
			int lineOfOffset = document.getLineOfOffset(offset);
			int lnOffset = document.getLineOffset(lineOfOffset);
			int lnLength = document.getLineLength(lineOfOffset);

			String line = document.get(lnOffset, lnLength);
			if (line.startsWith(IMPORT_FIX_PREFFIX)) {
				return null;
			}
		} catch (BadLocationException e) {
			 TypeScriptPlugin.getDefault().log(e);
		}
		// A zero-length region places the caret without selecting text.
		return new Region(offset, 0);
	}

	private static void applyChangesList(IDocument document,
			List<TextChange> changes, boolean correctLineDelimiters) {
		// Null lists, such as absent formatting edits, are skipped.
		if (changes == null)
			return;

		if (correctLineDelimiters) {
			String delimiter = null;
			try {
				// The first line's delimiter decides; getLineDelimiter gives null for a
				// single-line document, which falls back to the platform default.
				delimiter = document.getLineDelimiter(0);
			} catch (BadLocationException e) {
				// fall back to the platform delimiter below
			}
			if (delimiter == null) {
				delimiter = PlatformUtil.isWindowsPlatform() ? WIN_DELIM
						: COMMON_DELIM;
			}
			for (int i = 0; i < changes.size(); i++) {
				TextChange change = changes.get(i);
				// CRLF is first folded to LF and then expanded again if the document uses CRLF,
				// e.g. "a\r\nb" becomes "a\nb" in an LF document; the list must be mutable since
				// elements are replaced.
				String text = change.getNewText().replace(WIN_DELIM,
						COMMON_DELIM);
				if (WIN_DELIM.equals(delimiter)) {
					text = text.replace(COMMON_DELIM, WIN_DELIM);
				}
				changes.set(i, new TextChange(change.getSpan(), text));
			}
		}

		// Reversing before the stable sort makes edits with equal starts apply in reverse input
		// order, which keeps their input order in the text: inserting "A" then "B" at offset 5
		// gives "AB".
		Collections.reverse(changes);
		Collections.sort(changes, CHANGE_COMP);
		// A failing replace is logged and skipped, and the remaining edits are still applied.
		for (TextChange change : changes) {
			try {
				document.replace(change.getSpan().getStart(),
						change.getSpan().getLength(), change.getNewText());
			} catch (BadLocationException e) {
				TypeScriptPlugin.getDefault().log(e);
			}
		}
	}

	/**
	 * Each element must be an object with a "span" object; a missing start or length becomes -1
	 * and a missing newText becomes null.
	 */
	public static List<TextChange> convertTextChangesList(JsonArray textChanges) {
		List<TextChange> result = new ArrayList<TextChange>();
		for (JsonValue val : textChanges) {
			JsonObject change = val.asObject();
			JsonObject span = change.get("span").asObject(); //$NON-NLS-1$
			result.add(new TextChange(
					new TextSpan(span.getInt("start", -1), //$NON-NLS-1$
							span.getInt("length", -1)), //$NON-NLS-1$
					change.getString("newText", null))); //$NON-NLS-1$
		}
		return result;
	}

}
