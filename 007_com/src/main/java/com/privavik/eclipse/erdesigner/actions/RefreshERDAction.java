/*
 * Action that reloads the whole diagram of its ER designer editor and stays enabled whatever the
 * selection.
 */
package com.privavik.eclipse.erdesigner.actions;

import com.privavik.eclipse.core.vU;
import com.privavik.eclipse.erdesigner.ERDesignerEditor;
import com.privavik.eclipse.erdesigner.model.ERDiagram;
import com.privavik.eclipse.sqlexplorer.Messages;
import com.privavik.eclipse.sqlexplorer.core.SQLExplorerImages;

import org.eclipse.gef.ui.actions.SelectionAction;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IWorkbenchPart;

public class RefreshERDAction extends SelectionAction
{
	public static final String REFRESH_ERD = Messages.RefreshERDAction_action_Refresh_diagram;

	private ERDesignerEditor editor;

	/**
	 * Instantiate a new <code>SelectionAction</code>.
	 * @param part
	 *            The part which will use this action.
	 */
	public RefreshERDAction(IWorkbenchPart part)
	{
		super(part);
		editor = (ERDesignerEditor) part;
		setId(REFRESH_ERD);
	}
	
	protected boolean calculateEnabled()
	{
		return true;
	}

	public void run()
	{
		if (!vU.A__111164asdfae2342fa(true))
			return;
		// The constructor's cast means the part must be an ERDesignerEditor; the reload applies to
		// whatever diagram it holds now.
		ERDiagram diagram = editor.getDiagram();
		diagram.reloadDiagram();
	}
	
	/**
	 * Called from the inherited constructor before editor is assigned, so it sets only tooltip,
	 * text and icon and must not touch editor.
	 */
	@Override
	protected void init()
	{
		super.init();
		setToolTipText(Messages.RefreshERDAction_tooltip);
		setText(Messages.RefreshERDAction_text);
		setImageDescriptor(ImageDescriptor.createFromURL(SQLExplorerImages.getRefreshIcon()));
	}
}
