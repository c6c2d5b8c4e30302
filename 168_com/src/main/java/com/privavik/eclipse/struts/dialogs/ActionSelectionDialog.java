/*
 * Supplies the action elements of the active Struts model as the choices of a selection dialog,
 * optionally keeping only those that have a type attribute.
 */
package com.privavik.eclipse.struts.dialogs;

import com.privavik.eclipse.struts.Messages;
import com.privavik.eclipse.struts.StrutsPlugin;
import com.privavik.eclipse.struts.editor.model.StrutsModelElement;
import com.privavik.eclipse.struts.editor.model.StrutsModelUtils;

import java.util.ArrayList;
import java.util.List;

import org.easystruts.NoStrutsSupportException;
import org.eclipse.swt.widgets.Shell;

public class ActionSelectionDialog extends AbstractListSelectionDialog {
	/**
	 * Pass TYPED as the type argument to restrict the list to elements with a type attribute; any
	 * other value, such as the default 0, lists them all.
	 */
	public static final int	TYPED	= 1;
    private int type = 0;
	
    public ActionSelectionDialog(Shell parent, String projectName,int type) {
		super(parent, projectName);
		
		this.type = type;
		setTitle(Messages.dialog_title_select_struts_action);
		setMessage(Messages.dialog_message_following_actions_declared);
		setImage(StrutsPlugin.getDefault().getImage("12"));
	}

	/* (non-Javadoc)
	 * @see com.privavik.eclipse.struts.dialogs.AbstractListSelectionDialog#getList(java.lang.String)
	 */
	protected Object[] getList(String moduleName) throws NoStrutsSupportException {
        StrutsModelElement[] actionsElements = StrutsModelUtils.findModelElements(StrutsPlugin.getActiveStrutsModel(),12);
	
        if(actionsElements != null) {
            final List actions = new ArrayList();
            for(int i = 0; i < actionsElements.length; i++) {
            	// Keeps every element unless filtering is on; for example, with TYPED, three
            	// elements of which one has a null type attribute yield two.
            	if (type != TYPED || actionsElements[i].getTypeAttr()!=null)
            		actions.add(actionsElements[i]);
            }
            actionsElements = (StrutsModelElement[])actions.toArray(new StrutsModelElement[actions.size()]);
            return actionsElements;
        } 
        else {
            // A null lookup result becomes an empty array, so this method never returns null.
            actionsElements = new StrutsModelElement[0];
            return actionsElements;
        }
	}
}
