package com.privavik.eclipse.editor.model;

import org.eclipse.osgi.util.NLS;

/**
 * Messages of the descriptor model's validators and value providers, filled from messages.properties
 * beside this class in the bundle. Placeholders take the offending value.
 */
public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.privavik.eclipse.editor.model.messages"; //$NON-NLS-1$
	public static String EJBNameProvider_EJB_not_found;
	public static String EJBNameValidator_EJB_name_must_be_unique;
	public static String EJBRelationNameValidator_relation_name_must_be_unique;
	public static String EJBRelationshipRoleNameValidator_second_role_name_different;
	public static String RoleNameProvider_role_name_not_found;
	public static String RoleNameValidator_role_name_must_be_uniqe;
	static {
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
