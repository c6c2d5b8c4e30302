// Stand-in for the PHP development tools' editor UI (served by no registry): the source viewer
// configuration of the PHP editor, here the structured text editors' configuration unchanged.
package org.eclipse.php.internal.ui.editor.configuration;

import org.eclipse.wst.sse.ui.StructuredTextViewerConfiguration;

public class PHPStructuredTextViewerConfiguration extends StructuredTextViewerConfiguration {
}
