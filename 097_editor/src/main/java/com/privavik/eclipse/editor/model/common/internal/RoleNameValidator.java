/*
 * Flags a role name that another declared security role already uses, searching the roles of the
 * nearest ISecurityRolesPart; an empty name always passes.
 */
package com.privavik.eclipse.editor.model.common.internal;

import com.privavik.eclipse.editor.model.Messages;
import com.privavik.eclipse.editor.model.common.ISecurityRole;
import com.privavik.eclipse.editor.model.common.part.ISecurityRolesPart;

import java.text.MessageFormat;

import org.eclipse.sapphire.modeling.ModelPropertyValidationService;
import org.eclipse.sapphire.modeling.Status;
import org.eclipse.sapphire.modeling.Value;

/***
 * Role name uniqueness validation implementation.
 */
public class RoleNameValidator extends ModelPropertyValidationService<Value<String>> {
	
	@Override
	public Status validate() {
		@SuppressWarnings("unchecked")
		Value<String> obj = (Value<String>) target();
		
		// ok, if empty
		if (obj.getText() == null) {
			return Status.createOkStatus();
		}
		
		String roleName = obj.getText();
		ISecurityRolesPart descr = obj.nearest(ISecurityRolesPart.class);
		
		for (ISecurityRole s : descr.getSecurityRoles()) {
			String tmp = s.getRoleName().getText();
			if (tmp == null)
				continue;
			
			// The comparison is exact and case sensitive, and the identity check skips the Value
			// being validated; two roles both named admin each get the error, while Admin and
			// admin pass.
			if (tmp.equals(roleName) && s.getRoleName() != obj)
				return Status.createErrorStatus(MessageFormat.format(Messages.RoleNameValidator_role_name_must_be_uniqe, roleName));
		}
		
		return Status.createOkStatus();
	}
}
