// Stand-in for WTP's org.eclipse.wst.sse.ui (served by no registry): the base source viewer
// configuration of the structured text editors, here the editors' plain text configuration.
package org.eclipse.wst.sse.ui;

import org.eclipse.ui.editors.text.TextSourceViewerConfiguration;

public class StructuredTextViewerConfiguration extends TextSourceViewerConfiguration {

	public StructuredTextViewerConfiguration() {
		super();
	}
}
