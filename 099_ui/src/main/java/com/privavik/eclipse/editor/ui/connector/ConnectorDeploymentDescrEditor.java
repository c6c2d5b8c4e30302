/*
 * Form editor for connector deployment descriptors that picks a model type and page definition
 * matching the version read from the file. determineEditorSettings maps the detected version to
 * one of five prebuilt settings, while the license level and default element type answer the other
 * hooks the base XML editor calls.
 */
package com.privavik.eclipse.editor.ui.connector;

import com.privavik.eclipse.editor.core.ConnectorVersion;
import com.privavik.eclipse.editor.model.ModelUtils;
import com.privavik.eclipse.editor.ui.internal.MyEclipseEditorForXML;

import org.eclipse.sapphire.ElementType;

public final class ConnectorDeploymentDescrEditor extends MyEclipseEditorForXML {

	/**
	 * Each setting pairs a model element type with the id of the page definition to load; this
	 * stub-model one is the fallback.
	 */
	private static final EditorSettings CONNECTOR = new EditorSettings(com.privavik.eclipse.editor.model.stub.IConnector.TYPE, "com.privavik.eclipse.editor.ui.connector.Connector"); //$NON-NLS-1$
	
	private static final EditorSettings CONNECTOR_10 = new EditorSettings(com.privavik.eclipse.editor.model.j2ee13.connector.IConnector.TYPE, "com.privavik.eclipse.editor.ui.connector.Connector10"); //$NON-NLS-1$
	
	private static final EditorSettings CONNECTOR_15 = new EditorSettings(com.privavik.eclipse.editor.model.j2ee14.connector.IConnector.TYPE, "com.privavik.eclipse.editor.ui.connector.Connector15"); //$NON-NLS-1$
	
	private static final EditorSettings CONNECTOR_16 = new EditorSettings(com.privavik.eclipse.editor.model.javaee6.connector.IConnector.TYPE, "com.privavik.eclipse.editor.ui.connector.Connector16"); //$NON-NLS-1$
	
	private static final EditorSettings CONNECTOR_17 = new EditorSettings(com.privavik.eclipse.editor.model.javaee7.connector.IConnector.TYPE, "com.privavik.eclipse.editor.ui.connector.Connector17"); //$NON-NLS-1$
	
	@Override
	protected LicenseLevel getLicenseLevel() {
		// Opening this editor requires the BLUE license level.
		return LicenseLevel.BLUE;
	}

	@Override
	protected ElementType getDefaultEditorElementType() {
		return  com.privavik.eclipse.editor.model.stub.IConnector.TYPE;
	}
	
	@Override
	protected EditorSettings determineEditorSettings() {
		// ModelUtils reads the version from the file, and because the switch has no default, a
		// constant not listed here reaches the CONNECTOR fallback.
		ConnectorVersion version = ModelUtils.determineConnectorVersion(getFile());
		switch (version) {
		case VER_1_0: return CONNECTOR_10;
		case VER_1_5: return CONNECTOR_15;
		case VER_1_6: return CONNECTOR_16;
		case VER_1_7: return CONNECTOR_17;
		}
		return CONNECTOR;
	}

}
