// Stand-in for the JavaScript development tools' folding (org.eclipse.wst.jsdt.ui), which no registry serves:
// the provider's computation context, used here only as a type.
package org.eclipse.wst.jsdt.ui.text.folding;

public class DefaultJavaFoldingStructureProvider {

	public static class FoldingStructureComputationContext {

		/** The folds computed, in order; the script editor's projection (not rebuilt) shows them. */
		private final java.util.Map<JavaProjectionAnnotation, org.eclipse.jface.text.Position> ranges = new java.util.LinkedHashMap<JavaProjectionAnnotation, org.eclipse.jface.text.Position>();

		/** Whether member folds start collapsed; the editor's folding preferences are not rebuilt, so they start expanded. */
		public boolean collapseMembers() {
			return false;
		}

		public void addProjectionRange(JavaProjectionAnnotation annotation, org.eclipse.jface.text.Position position) {
			ranges.put(annotation, position);
		}
	}

	/** A fold of a script element: collapsed or not, and whether it is a comment. */
	public static class JavaProjectionAnnotation extends org.eclipse.jface.text.source.projection.ProjectionAnnotation {
		private final org.eclipse.wst.jsdt.core.IJavaScriptElement element;
		private final boolean isComment;

		public JavaProjectionAnnotation(boolean isCollapsed, org.eclipse.wst.jsdt.core.IJavaScriptElement element, boolean isComment) {
			super(isCollapsed);
			this.element = element;
			this.isComment = isComment;
		}

		public org.eclipse.wst.jsdt.core.IJavaScriptElement getElement() {
			return element;
		}

		public boolean isComment() {
			return isComment;
		}
	}

	/** The folded range of a member. */
	public static class JavaElementPosition extends org.eclipse.jface.text.Position {
		private final org.eclipse.wst.jsdt.core.IMember member;

		public JavaElementPosition(int offset, int length, org.eclipse.wst.jsdt.core.IMember member) {
			super(offset, length);
			this.member = member;
		}

		public org.eclipse.wst.jsdt.core.IMember getMember() {
			return member;
		}
	}

	/** The folded range of a comment. */
	public static class CommentPosition extends org.eclipse.jface.text.Position {
		public CommentPosition(int offset, int length) {
			super(offset, length);
		}
	}
}
