// Stand-in for the Tern JSDT integration plug-in (tern.eclipse.ide.jsdt), which no registry serves: the Tern context of a JavaScript editor's request: its file's Tern project and the document's text.
package tern.eclipse.ide.jsdt.internal.ui.contentassist;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.wst.jsdt.ui.text.java.JavaContentAssistInvocationContext;

import tern.ITernProject;
import tern.TernResourcesManager;
import tern.eclipse.ide.core.resources.TernDocumentFile;

public class JSDTTernContextProvider implements ITernContextProvider {

	public TernContext getTernContext(Object context) {
		if (context instanceof JavaContentAssistInvocationContext) {
			JavaContentAssistInvocationContext javaContext = (JavaContentAssistInvocationContext) context;
			IResource resource = javaContext.getCompilationUnit() == null ? null : javaContext.getCompilationUnit().getResource();
			if (resource instanceof IFile && resource.exists()) {
				ITernProject project = TernResourcesManager.getTernProject(resource.getProject());
				if (project != null) {
					return new TernContext(project, new TernDocumentFile((IFile) resource, javaContext.getDocument()),
							javaContext.getInvocationOffset(), javaContext.getViewer());
				}
			}
		}
		return null;
	}
}
