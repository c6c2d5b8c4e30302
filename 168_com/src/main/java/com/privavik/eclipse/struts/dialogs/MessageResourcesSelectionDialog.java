package com.privavik.eclipse.struts.dialogs;

import com.privavik.eclipse.struts.Messages;
import com.privavik.eclipse.struts.StrutsPlugin;
import com.privavik.eclipse.struts.editor.model.StrutsModelElement;
import com.privavik.eclipse.struts.editor.model.StrutsModelUtils;

import org.eclipse.swt.widgets.Shell;

/** Lists the message-resources elements of the active Struts model, each shown by its key. */
public class MessageResourcesSelectionDialog extends AbstractListSelectionDialog {

	public MessageResourcesSelectionDialog(Shell parent, String moduleName) {
		super(parent, moduleName);
		setTitle(Messages.BasicOpenWizardAction_label_message_resource);
		setMessage(Messages.label_message_resource_default);
	}

	protected Object[] getList(String moduleName) {
		return StrutsModelUtils.findModelElements(StrutsPlugin.getActiveStrutsModel(), StrutsModelElement.MESSAGE_RESOURCES_TAG);
	}
}
