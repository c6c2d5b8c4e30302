/*
 * Routes preference changes to a JSFFlowEditor. Connection width, color and font changes are
 * broadcast to connections, and title color and font changes go to children. Grid color and
 * spacing each trigger their own update call, and any other property name is ignored.
 */
package com.privavik.eclipse.jsf.preferences;

import com.privavik.eclipse.jsf.modeler.core.JSFFlowEditor;

import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;

public class JSFFlowEditorPreferenceChangeListener implements IPropertyChangeListener {

	private JSFFlowEditor flowEditor;

	public JSFFlowEditorPreferenceChangeListener(JSFFlowEditor editor) {
		super();
		flowEditor = editor;
	}

	public void propertyChange(PropertyChangeEvent event) {
		String property = event.getProperty();
		// Matching uses exact, case-sensitive strings, so a renamed preference key must be changed
		// here as well.
		if ("Connection Width".equals(property) || "Connection Color".equals(property) //$NON-NLS-1$ //$NON-NLS-2$
				|| "Connection Font".equals(property)) //$NON-NLS-1$
			flowEditor.broadcastToConnections(property);
		else if ("Title Color".equals(property) || "Title Font".equals(property)) //$NON-NLS-1$ //$NON-NLS-2$
			flowEditor.broadcastToChildren(property);
		else if ("Grid Color".equals(property)) //$NON-NLS-1$
			flowEditor.updateGridColor();
		else if ("Grid Spacing".equals(property)) //$NON-NLS-1$
			flowEditor.updateGridSpacing();
	}

}
