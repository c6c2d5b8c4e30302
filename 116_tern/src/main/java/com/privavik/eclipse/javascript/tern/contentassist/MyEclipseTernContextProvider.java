/*
 * Builds the Tern context (project, file over the live document, offset and viewer) for content
 * assist in JavaScript and structured-model editors. It extends the JSDT provider to cover files
 * outside the workspace and files outside Tern projects. getTernContext delegates to
 * doGetTernContext, which branches on the invocation-context type and falls back to the
 * superclass. The two private overloads wrap a plain file in an external-script project: one is
 * standalone, and the other is tied to a workspace project's name.
 */
package com.privavik.eclipse.javascript.tern.contentassist;

import com.privavik.eclipse.core.vU;
import com.privavik.eclipse.javascript.tern.external.ExternalScriptFileTernProject;
import com.privavik.eclipse.javascript.tern.external.ExternalScriptFilesManager;
import com.privavik.eclipse.javascript.tern.external.ExternalScriptTernDocumentFile;
import com.privavik.eclipse.javascript.tern.metrics.JSjetMetricsProvider;

import java.io.File;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.wst.jsdt.internal.core.CompilationUnit;
import org.eclipse.wst.jsdt.internal.ui.javaeditor.ExtFileWorkingCopyOwner;
import org.eclipse.wst.jsdt.ui.text.java.JavaContentAssistInvocationContext;
import org.eclipse.wst.sse.core.StructuredModelManager;
import org.eclipse.wst.sse.core.internal.provisional.IStructuredModel;
import org.eclipse.wst.sse.ui.contentassist.CompletionProposalInvocationContext;

import tern.ITernFile;
import tern.ITernProject;
import tern.TernResourcesManager;
import tern.eclipse.ide.core.resources.TernDocumentFile;
import tern.eclipse.ide.jsdt.internal.ui.contentassist.ITernContextProvider;
import tern.eclipse.ide.jsdt.internal.ui.contentassist.JSDTTernContextProvider;
import tern.eclipse.ide.jsdt.internal.ui.utils.DOMUtils;

public class MyEclipseTernContextProvider extends JSDTTernContextProvider
		implements ITernContextProvider {

	public MyEclipseTernContextProvider() {
	}

	public TernContext getTernContext(Object context) {
		TernContext ternContext = doGetTernContext(context);
		if (ternContext != null) {
			vU.UP__MjAxNTA4MTc_19(3);
			// Records a content-assist invocation only when a context was produced.
			JSjetMetricsProvider.record(JSjetMetricsProvider.JSjetAction.CONTENT_ASSIST$INVOKE);
		}
		return ternContext;
	}

	private TernContext doGetTernContext(Object context) {
		if (context instanceof JavaContentAssistInvocationContext) {
			JavaContentAssistInvocationContext javaContext = (JavaContentAssistInvocationContext) context;
			IResource res = javaContext.getCompilationUnit().getResource();
			// A missing resource whose working-copy owner is ExtFileWorkingCopyOwner means the
			// editor holds a file outside the workspace, so its path drives a standalone external
			// context.
			if (!res.exists() && ((CompilationUnit) javaContext
					.getCompilationUnit()).owner instanceof ExtFileWorkingCopyOwner) {
				IPath filePath = ((ExtFileWorkingCopyOwner) ((CompilationUnit) javaContext
						.getCompilationUnit()).owner).getPath();
				return getTernContext(filePath.toFile(), javaContext
						.getDocument(), javaContext.getInvocationOffset(),
						javaContext.getViewer());

			} else {
				// JSDT's own context comes first. If it yields none and the resource exists, a
				// non-JS project context is built from the resource's location and project.
				TernContext result = super.getTernContext(javaContext);
				if (result == null && res.exists()) {
					result = getTernContext(res.getLocation().toFile(), res
							.getProject(), javaContext.getDocument(),
							javaContext.getInvocationOffset(), javaContext
									.getViewer());
				}
				return result;
			}
		} else if (context instanceof CompletionProposalInvocationContext) {
			CompletionProposalInvocationContext htmlContext = (CompletionProposalInvocationContext) context;
			IDocument document = htmlContext.getDocument();
			if (document == null)
				return null;
			// Declared outside try so that finally releases the read lock on every return path.
			IStructuredModel model = null;
			try {
				// Only an already-loaded model is used; if there is none, control falls through to
				// the superclass.
				model = StructuredModelManager.getModelManager()
						.getExistingModelForRead(document);
				if (model != null) {
					IFile file = DOMUtils.getFile(model);
					if (file != null && file.exists()) {
						ITernProject ternProject = TernResourcesManager
								.getTernProject(file.getProject());
						// A Tern project gets a context over the document directly; otherwise the
						// file is wrapped as a non-JS project.
						if (ternProject != null) {
							ITernFile ternFile = new TernDocumentFile(file,
									document);
							return new TernContext(ternProject, ternFile,
									htmlContext.getInvocationOffset(),
									htmlContext.getViewer());
						} else {
							return getTernContext(file.getLocation().toFile(),
									file.getProject(), document,
									htmlContext.getInvocationOffset(),
									htmlContext.getViewer());
						}
					} else {
						// With no existing workspace file, the model's base location is treated as
						// a filesystem path and used only if that path exists.
						File f = new File(model.getBaseLocation());
						if (f.exists()) {
							return getTernContext(f, document, htmlContext
									.getInvocationOffset(),
									htmlContext.getViewer());
						}
					}
				}
			} finally {
				if (model != null) {
					model.releaseFromRead();
				}
			}

		}
		// Reached for other context types, and for structured documents with no document, no model
		// or no usable file.
		return super.getTernContext(context);
	}

	/**
	 * Builds a standalone external project for a file outside the workspace and reads the live
	 * document through it.
	 */
	private TernContext getTernContext(File file, IDocument document,
			int invocationOffset, ITextViewer viewer) {
		ExternalScriptFileTernProject ternProject = ExternalScriptFilesManager
				.getExternalFileProject(file);
		ITernFile tf = new ExternalScriptTernDocumentFile(
				ternProject.getFile(), document);
		return new TernContext(ternProject, tf, invocationOffset, viewer);
	}

	/**
	 * Like the overload above, but looks the project up by the file and the workspace project's
	 * name.
	 */
	private TernContext getTernContext(File file, IProject project,
			IDocument document, int invocationOffset, ITextViewer viewer) {
		ExternalScriptFileTernProject ternProject = ExternalScriptFilesManager
				.getNonJSProject(file, project.getName());
		ITernFile tf = new ExternalScriptTernDocumentFile(
				ternProject.getFile(), document);
		return new TernContext(ternProject, tf, invocationOffset, viewer);
	}

}
