// Stand-in for GEF's org.eclipse.gef (served by no registry): the tool bar's zoom combo; this stand-in draws at 100% only, so it shows that level.
package org.eclipse.gef.ui.actions;

import org.eclipse.jface.action.ContributionItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.IPartService;

public class ZoomComboContributionItem extends ContributionItem {

	public ZoomComboContributionItem(IPartService partService) {
		super(GEFActionConstants.ZOOM_IN + ".combo"); //$NON-NLS-1$
	}

	public void fill(ToolBar parent, int index) {
		ToolItem item = new ToolItem(parent, SWT.SEPARATOR, index);
		Combo combo = new Combo(parent, SWT.DROP_DOWN | SWT.READ_ONLY);
		combo.setItems(new String[] { "100%" }); //$NON-NLS-1$
		combo.select(0);
		combo.pack();
		item.setWidth(combo.getSize().x);
		item.setControl(combo);
	}
}
