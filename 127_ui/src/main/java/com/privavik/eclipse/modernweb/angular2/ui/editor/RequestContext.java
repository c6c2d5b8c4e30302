/*
 * Captures the file, document text and offset for one language request, resolved only for existing
 * files in Angular projects.
 */
package com.privavik.eclipse.modernweb.angular2.ui.editor;

import com.privavik.eclipse.modernweb.angular2.core.project.AngularProjectManager;
import com.privavik.eclipse.typescript.project.ITypeScriptProject;
import com.privavik.eclipse.typescript.project.TypeScriptProjectManager;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.IDocument;

class RequestContext {
	
	private ITypeScriptProject project;
	
	private String contents;
	
	private IFile file;
	
	private int invocationOffset;

	public RequestContext(IFile file, IDocument doc, int invocationOffset) {
		this.file = file;
		// Otherwise project and contents stay null and the offset stays 0; callers test
		// getProject() for null before using the rest.
		if (file != null && file.exists() && AngularProjectManager.isAngularProject( file.getProject())) {
			this.project = TypeScriptProjectManager.getManager().getProject( file );
			if (project != null)  {
				this.contents = doc.get();
				this.invocationOffset = invocationOffset;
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
