/*
 * Customizes the XML content outline for Struts 2 files. The outline menu keeps every item the XML
 * outline already offers and gets one outline-style action bound to the tree viewer. Labels come
 * from a Struts2OutlineLabelProvider that is handed the inherited XML label provider.
 */
package com.privavik.eclipse.struts2.editor;

import com.privavik.eclipse.struts2.action.Struts2OutlineStyleAction;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.wst.xml.ui.views.contentoutline.XMLContentOutlineConfiguration;

@SuppressWarnings("restriction")
public class Struts2OutlineViewerConfiguration extends XMLContentOutlineConfiguration {

	@Override
	protected IContributionItem[] createMenuContributions(TreeViewer viewer) {
		// reuse XML menus
		IContributionItem[] contributions= super.createMenuContributions(viewer);
		IContributionItem[] newContributions= new IContributionItem[contributions.length + 1];
		System.arraycopy(contributions, 0, newContributions, 0, contributions.length);
		
		// The new action fills the one extra slot, so it always comes after all inherited menu
		// items.
		newContributions[contributions.length]= new ActionContributionItem(new Struts2OutlineStyleAction(viewer));
		return newContributions;
	}

	@Override
	public ILabelProvider getLabelProvider(TreeViewer treeViewer) {
		return new Struts2OutlineLabelProvider(super.getLabelProvider(treeViewer));
	}

}
