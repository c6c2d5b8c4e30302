// Stand-in for WTP's org.eclipse.wst.dtd.ui (served by no registry): the DTD source viewer
// configuration, here the structured editor's base configuration.
package org.eclipse.wst.dtd.ui;

import org.eclipse.wst.sse.ui.StructuredTextViewerConfiguration;

public class StructuredTextViewerConfigurationDTD extends StructuredTextViewerConfiguration {
}
