/*
 * Combines IAction and IViewActionDelegate so one object can fill both roles; it adds no members.
 */
package com.privavik.eclipse.sqlexplorer.actions;

import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IViewActionDelegate;

public interface ISessionTreeAction extends IAction, IViewActionDelegate {

}
