// Stand-in for JST's org.eclipse.jst.jsp.ui (served by no registry): the JSP editor UI's texts: the Refactor menu's label
// and the resource bundle of its retargeted Rename/Move actions (keys <prefix>label, <prefix>tooltip, <prefix>description).
package org.eclipse.jst.jsp.ui.internal;

import java.util.ListResourceBundle;
import java.util.ResourceBundle;

public final class JSPUIMessages {

	public static String ActionContributorJSP_0 = "Refac&tor"; //$NON-NLS-1$

	private static final ResourceBundle BUNDLE = new ListResourceBundle() {
		protected Object[][] getContents() {
			return new Object[][] {
					{ "RenameElement_label", "Re&name..." }, //$NON-NLS-1$ //$NON-NLS-2$
					{ "RenameElement_tooltip", "Rename the selected Java element" }, //$NON-NLS-1$ //$NON-NLS-2$
					{ "RenameElement_description", "Rename the selected Java element" }, //$NON-NLS-1$ //$NON-NLS-2$
					{ "MoveElement_label", "&Move..." }, //$NON-NLS-1$ //$NON-NLS-2$
					{ "MoveElement_tooltip", "Move the selected Java element" }, //$NON-NLS-1$ //$NON-NLS-2$
					{ "MoveElement_description", "Move the selected Java element" } }; //$NON-NLS-1$ //$NON-NLS-2$
		}
	};

	private JSPUIMessages() {
	}

	public static ResourceBundle getResourceBundle() {
		return BUNDLE;
	}
}
