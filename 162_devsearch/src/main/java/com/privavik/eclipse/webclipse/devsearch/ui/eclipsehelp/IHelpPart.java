package com.privavik.eclipse.webclipse.devsearch.ui.eclipsehelp;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.forms.IFormPart;

/**
 * A part that lives on a page of a {@link ReusableHelpPart}: the container creates it, hands itself
 * over in init, shows or hides its control and asks it for menus and global actions.
 */
public interface IHelpPart extends IFormPart {

	void init(ReusableHelpPart parent, String id, IMemento memento);

	void saveState(IMemento memento);

	Control getControl();

	String getId();

	void setVisible(boolean visible);

	boolean hasFocusControl(Control control);

	boolean fillContextMenu(IMenuManager manager);

	IAction getGlobalAction(String id);

	void stop();

	void toggleRoleFilter();

	void refilter();
}
