// Stand-in for Spring IDE's Web Flow graphical editor: the flow file opens as text; the flow graph
// and its palette are not rebuilt.
package org.springframework.ide.eclipse.webflow.ui.graph;

import org.eclipse.ui.editors.text.TextEditor;

public class WebflowEditor extends TextEditor {
}
