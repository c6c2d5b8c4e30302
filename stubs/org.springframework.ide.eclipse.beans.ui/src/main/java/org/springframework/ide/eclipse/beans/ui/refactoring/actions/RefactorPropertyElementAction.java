// Stand-in for Spring IDE's org.springframework.ide.eclipse.beans.ui (served by no registry): the refactoring of a
// <property> element of a beans config. It is enabled when the selection is in a <property> element with a name and
// renames that element's name attribute in the editor's model, asking for the new name; the rename of the bean
// class's setter that the real refactoring also does is not rebuilt.
package org.springframework.ide.eclipse.beans.ui.refactoring.actions;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorPart;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class RefactorPropertyElementAction implements IEditorActionDelegate {

	private IEditorPart editor;
	private Element property;

	@Override
	public void setActiveEditor(IAction action, IEditorPart targetEditor) {
		editor = targetEditor;
	}

	@Override
	public void selectionChanged(IAction action, ISelection selection) {
		property = null;
		if (selection instanceof IStructuredSelection) {
			Object first = ((IStructuredSelection) selection).getFirstElement();
			for (Node n = first instanceof Node ? (Node) first : null; n != null; n = n.getParentNode()) {
				if (n instanceof Element && "property".equals(localName(n))) { //$NON-NLS-1$
					if (((Element) n).getAttribute("name").length() > 0) //$NON-NLS-1$
						property = (Element) n;
					break;
				}
			}
		}
		action.setEnabled(property != null);
	}

	@Override
	public void run(IAction action) {
		if (property == null || editor == null)
			return;
		final String old = property.getAttribute("name"); //$NON-NLS-1$
		IInputValidator valid = text -> text.matches("[A-Za-z_$][A-Za-z0-9_$]*") ? null : "Not a property name"; //$NON-NLS-1$ //$NON-NLS-2$
		InputDialog dialog = new InputDialog(editor.getSite().getShell(), action.getText(), "New name of property '" + old + "':", old, valid); //$NON-NLS-1$ //$NON-NLS-2$
		if (dialog.open() == Window.OK && !old.equals(dialog.getValue()))
			property.setAttribute("name", dialog.getValue()); //$NON-NLS-1$
	}

	private static String localName(Node n) {
		return n.getLocalName() != null ? n.getLocalName() : n.getNodeName();
	}
}
