/*
 * Snapshots what a completion request needs: the document's file, its TypeScript project, the
 * document text and the caret offset. The snapshot is filled only when the file exists, belongs to
 * an Angular project and its project has Angular enabled; otherwise contents stays null and the
 * offset 0, while file and project may already be set.
 */
package com.privavik.eclipse.modernweb.angular2.ui.contentassist;

import com.privavik.eclipse.modernweb.angular2.core.project.AngularProjectManager;
import com.privavik.eclipse.modernweb.common.core.util.DOMUtils;
import com.privavik.eclipse.typescript.project.ITypeScriptProject;
import com.privavik.eclipse.typescript.project.TypeScriptProjectManager;
import com.privavik.eclipse.typescript.services.AngularVersion;

import org.eclipse.core.resources.IFile;
import org.eclipse.wst.sse.ui.contentassist.CompletionProposalInvocationContext;

class CompletionsContext {
	private ITypeScriptProject project;
	private String contents;
	private IFile file;
	private int invocationOffset;
	
	public CompletionsContext(CompletionProposalInvocationContext context) {
		file = DOMUtils.getFile(context.getDocument());
		if (file != null && file.exists()
				&& AngularProjectManager.isAngularProject(file.getProject())) {
			
			project = TypeScriptProjectManager.getManager().getProject(file);
			if (project != null && project.getAngularVersion() != AngularVersion.DISABLED) {
				// Copying the text here fixes the contents the background job computes against,
				// even if the document changes before it runs.
				contents = context.getDocument().get();
				invocationOffset = context.getInvocationOffset();
			}
		}
	}
	
	public ITypeScriptProject getProject() {
		return project;
	}
	
	public String getContents() {
		return contents;
	}
	
	public IFile getFile() {
		return file;
	}
	
	public int getInvocationOffset() {
		return invocationOffset;
	}
	
}
