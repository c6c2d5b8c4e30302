// Stand-in for the Tern JSDT integration plug-in (tern.eclipse.ide.jsdt), which no registry serves: finds the Tern project, file and offset of a content-assist request.
package tern.eclipse.ide.jsdt.internal.ui.contentassist;

import org.eclipse.jface.text.ITextViewer;

import tern.ITernFile;
import tern.ITernProject;

public interface ITernContextProvider {

	/** The Tern context of a content-assist invocation context, or null when it has none. */
	TernContext getTernContext(Object context);

	class TernContext {
		public final ITernProject project;
		public final ITernFile file;
		public final int invocationOffset;
		public final ITextViewer viewer;

		public TernContext(ITernProject project, ITernFile file, int invocationOffset, ITextViewer viewer) {
			this.project = project;
			this.file = file;
			this.invocationOffset = invocationOffset;
			this.viewer = viewer;
		}
	}
}
