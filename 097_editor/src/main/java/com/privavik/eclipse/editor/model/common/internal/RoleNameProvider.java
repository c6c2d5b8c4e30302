/*
 * Supplies the possible values for a role-name property: the names of the security roles declared
 * in the model, optionally headed by "*". It finds the roles part either as the model root itself
 * or under the root's AssemblyDescriptor property, and its error message names the value that was
 * not found.
 */
package com.privavik.eclipse.editor.model.common.internal;

import com.privavik.eclipse.editor.model.Messages;
import com.privavik.eclipse.editor.model.common.ISecurityRole;
import com.privavik.eclipse.editor.model.common.part.ISecurityRolesPart;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.SortedSet;

import org.eclipse.sapphire.modeling.IModelElement;
import org.eclipse.sapphire.modeling.ModelElementList;
import org.eclipse.sapphire.modeling.ModelProperty;
import org.eclipse.sapphire.modeling.PossibleValuesService;

/***
 * Possible values provider implementation. Provides the names of the declared security roles.
 */
public class RoleNameProvider extends PossibleValuesService {

	/** Flag to add * (all roles) to the list, defaults to false */
	boolean includeAsterix = false; 
	
	@Override
	public void init(IModelElement element, ModelProperty property, String[] params) {
		super.init(element, property, params);
		// Only a first parameter that Boolean.valueOf reads as true, that is "true" in any letter
		// case, turns the asterisk on; no parameters leave it off.
		this.includeAsterix = params.length > 0 && Boolean.valueOf(params[0]);
	}
	
	@Override
	public String getInvalidValueMessage(String invalidValue) {
		return MessageFormat.format(Messages.RoleNameProvider_role_name_not_found, invalidValue);
	}
	
	@Override
	protected void fillPossibleValues(SortedSet<String> values) {
		IModelElement root = (IModelElement) element().root();
		ISecurityRolesPart descrPart = null;
		
		if (root instanceof ISecurityRolesPart) {
			descrPart = (ISecurityRolesPart) root;
		} 
		else {
			// Looks up the AssemblyDescriptor property by name on the root's type; a null result
			// stops the fill below with no values added.
			descrPart = (ISecurityRolesPart) root.read((ModelProperty)root.getModelElementType().getProperty("AssemblyDescriptor")); //$NON-NLS-1$
		}
		
		if (descrPart == null) {
			return;
		}
		
		ModelElementList<ISecurityRole> roles = descrPart.getSecurityRoles();
		
		if (roles == null) {
			return;
		}
		
		ArrayList<String> names = new ArrayList<String>();
		for (ISecurityRole s : roles) {
			// Roles without a name are skipped, and because values is a SortedSet, repeated names
			// end up in it once.
			if (s.getRoleName().getText() != null) {
				names.add(s.getRoleName().getText());
			}
		}
		
		Collections.sort(names);
		
		if (includeAsterix) {
			// Inserted after sorting so it sits first in the list; for roles named b and a the
			// list becomes *, a, b.
			names.add(0, "*"); //$NON-NLS-1$
		}
		
		values.addAll(names);
	}
	
	/**
	 * This implementation returns true - role name is case sensitive
	 */
	@Override
	public boolean isCaseSensitive() {
		return true;
	}
	
	
}
