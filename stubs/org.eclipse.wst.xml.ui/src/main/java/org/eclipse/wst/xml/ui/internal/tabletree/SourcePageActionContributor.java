// Stand-in for WTP's org.eclipse.wst.xml.ui (served by no registry): the action contributor of the XML
// multi-page editor's source page, a text editor contributor whose contributeToPopupMenu adds the page's own
// entries to the editor's context menu (none here).
package org.eclipse.wst.xml.ui.internal.tabletree;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.ui.editors.text.TextEditorActionContributor;

public class SourcePageActionContributor extends TextEditorActionContributor {

	/** Adds the source page's entries to the context menu of its editor. */
	public void contributeToPopupMenu(IMenuManager menu) {
	}
}
