/* Stand-in for the dynamic languages toolkit editor, which no registry serves. The script editor is not rebuilt:
 * only the annotation that shows a compiler problem in it. */
package org.eclipse.dltk.internal.ui.editor;

import org.eclipse.dltk.compiler.problem.IProblem;
import org.eclipse.jface.text.source.Annotation;

public class SourceModuleDocumentProvider {

	/** Marks a compiler problem in a script editor. */
	public static class ProblemAnnotation extends Annotation {
		private final IProblem fProblem;

		public ProblemAnnotation(IProblem problem) {
			super("org.eclipse.ui.workbench.texteditor.error", false, problem.getMessage());
			this.fProblem = problem;
		}
	}
}
