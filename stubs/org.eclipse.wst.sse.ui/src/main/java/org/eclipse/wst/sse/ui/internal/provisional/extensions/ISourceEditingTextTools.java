// Stand-in for the WTP structured source editing UI (org.eclipse.wst.sse.ui), which no registry
// serves: only the members the parts call.
package org.eclipse.wst.sse.ui.internal.provisional.extensions;

/**
 * Text tools of a structured source editor, handed to its breakpoint providers.
 */
public interface ISourceEditingTextTools {

	/** The offset of the caret in the editor's document. */
	int getCaretOffset();
}
