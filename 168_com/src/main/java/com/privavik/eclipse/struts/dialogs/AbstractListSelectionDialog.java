package com.privavik.eclipse.struts.dialogs;

import com.privavik.eclipse.struts.Messages;
import com.privavik.eclipse.struts.editor.model.StrutsModelElement;

import org.easystruts.NoStrutsSupportException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;

/**
 * Lets the user choose one of the Struts config elements of a module (ActionSelectionDialog, ...): getList gives
 * them, each shown by its path (else its name, else its key); getConfig is the chosen one after OK, else null.
 */
public abstract class AbstractListSelectionDialog extends ElementListSelectionDialog {

	private final String moduleName;

	private Object config;

	public AbstractListSelectionDialog(Shell parent, String moduleName) {
		super(parent, new LabelProvider() {
			public String getText(Object element) {
				if (element instanceof StrutsModelElement) {
					StrutsModelElement modelElement = (StrutsModelElement) element;
					StrutsModelElement attr = modelElement.getPathAttr() != null ? modelElement.getPathAttr()
							: modelElement.getNameAttr() != null ? modelElement.getNameAttr() : modelElement.getKeyAttr();
					if (attr != null)
						return attr.getValue();
				}
				return String.valueOf(element);
			}
		});
		this.moduleName = moduleName;
		setMultipleSelection(false);
	}

	/** The elements of the module to choose from. */
	protected abstract Object[] getList(String moduleName) throws NoStrutsSupportException;

	public int open() {
		config = null;
		try {
			setElements(getList(moduleName));
		} catch (NoStrutsSupportException e) {
			MessageDialog.openError(getParentShell(), Messages.StrutsPlugin_common_error_title, e.getMessage());
			return CANCEL;
		}
		int result = super.open();
		if (result == OK)
			config = getFirstResult();
		return result;
	}

	/** The element chosen; null when the dialog was cancelled. */
	public Object getConfig() {
		return config;
	}
}
