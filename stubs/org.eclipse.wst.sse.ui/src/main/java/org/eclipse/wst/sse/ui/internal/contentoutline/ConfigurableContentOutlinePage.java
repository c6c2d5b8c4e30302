// Stand-in for WTP's org.eclipse.wst.sse.ui (served by no registry): the outline page of the structured text editor.
// The real page takes its content, labels and menus from a content outline configuration; none is rebuilt here, so
// this is the plain content outline page (a tree viewer with the selection of its nodes) that subclasses configure.
package org.eclipse.wst.sse.ui.internal.contentoutline;

import org.eclipse.ui.views.contentoutline.ContentOutlinePage;

public class ConfigurableContentOutlinePage extends ContentOutlinePage {
}
