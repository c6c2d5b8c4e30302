/*
 * Form editor for EJB jar deployment descriptors that selects the model type and page definition
 * matching the descriptor version read from the file. Seven static settings cover six detected
 * versions plus a fallback, and the base XML editor calls determineEditorSettings, getLicenseLevel
 * and getDefaultEditorElementType to configure itself.
 */
package com.privavik.eclipse.editor.ui.ejb;

import com.privavik.eclipse.editor.core.EJBVersion;
import com.privavik.eclipse.editor.model.ModelUtils;
import com.privavik.eclipse.editor.ui.internal.MyEclipseEditorForXML;

import org.eclipse.sapphire.ElementType;

@SuppressWarnings("restriction")
public final class EJBDeploymentDescrEditor extends MyEclipseEditorForXML {

	private static final EditorSettings EJB = new EditorSettings( com.privavik.eclipse.editor.model.stub.IEJBJar.TYPE, "com.privavik.eclipse.editor.ui.ejb.EJBJar" ); //$NON-NLS-1$
	
	/**
	 * Version 1.1 shares the stub model type with the fallback but loads its own page definition,
	 * so only the layout differs.
	 */
	private static final EditorSettings EJB_11 = new EditorSettings( com.privavik.eclipse.editor.model.stub.IEJBJar.TYPE, "com.privavik.eclipse.editor.ui.ejb.EJB11Jar" ); //$NON-NLS-1$
	
	private static final EditorSettings EJB_20 = new EditorSettings( com.privavik.eclipse.editor.model.j2ee13.ejb.IEJBJar.TYPE, "com.privavik.eclipse.editor.ui.ejb.EJB20Jar" ); //$NON-NLS-1$
	
	private static final EditorSettings EJB_21 = new EditorSettings( com.privavik.eclipse.editor.model.j2ee14.ejb.IEJBJar.TYPE, "com.privavik.eclipse.editor.ui.ejb.EJB21Jar" ); //$NON-NLS-1$
	
	private static final EditorSettings EJB_30 = new EditorSettings( com.privavik.eclipse.editor.model.javaee5.ejb.IEJBJar.TYPE, "com.privavik.eclipse.editor.ui.ejb.EJB30Jar" ); //$NON-NLS-1$
	
	private static final EditorSettings EJB_31 = new EditorSettings( com.privavik.eclipse.editor.model.javaee6.ejb.IEJBJar.TYPE, "com.privavik.eclipse.editor.ui.ejb.EJB31Jar" ); //$NON-NLS-1$
	
	private static final EditorSettings EJB_32 = new EditorSettings( com.privavik.eclipse.editor.model.javaee7.ejb.IEJBJar.TYPE, "com.privavik.eclipse.editor.ui.ejb.EJB32Jar" ); //$NON-NLS-1$
	
	@Override
	protected EditorSettings determineEditorSettings() {
		// Version constants with no case here skip the switch and get the fallback EJB setting.
		EJBVersion version = ModelUtils.determineEJBVersion(getFile());
		switch (version) {
		case VER_1_1: return EJB_11;
		case VER_2_0: return EJB_20;
		case VER_2_1: return EJB_21;
		case VER_3_0: return EJB_30;
		case VER_3_1: return EJB_31;
		case VER_3_2: return EJB_32;
		}
		return EJB;
	}

	@Override
	protected LicenseLevel getLicenseLevel() {
		// Unlike the connector editor, this one needs only the STD license level.
		return LicenseLevel.STD;
	}
	
	@Override
	protected ElementType getDefaultEditorElementType() {
		return com.privavik.eclipse.editor.model.stub.IEJBJar.TYPE;
	}
}
