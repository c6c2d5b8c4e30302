package com.privavik.eclipse.editor.model.j2ee13.ejb.internal;

import com.privavik.eclipse.editor.model.Messages;
import com.privavik.eclipse.editor.model.j2ee13.ejb.IEJBRelation;
import com.privavik.eclipse.editor.model.j2ee13.ejb.IEJBRelationshipRole;

import java.text.MessageFormat;

import org.eclipse.sapphire.modeling.ModelPropertyValidationService;
import org.eclipse.sapphire.modeling.Status;
import org.eclipse.sapphire.modeling.Value;

/**
 * Rejects a relationship role name that duplicates the name of role 1 in the same relation.
 */
public class EJBRelationshipRoleNameValidator extends ModelPropertyValidationService<Value<String>> {

    @Override
    public Status validate() {
        final Value<String> obj = (Value<String>) target();
        
        // An unset name is always valid here.
        if(obj.getText() == null) {
            return Status.createOkStatus();
        }
        
        String relationRoleName = obj.getText();
        IEJBRelation rel = obj.nearest(IEJBRelation.class);
        IEJBRelationshipRole role1 = rel.getEjbRelationshipRole1();
        
        // The identity check skips role 1's own name value, so role 1 is never compared with
        // itself. Only the other role is checked.
        if(role1 != null && role1.getEjbRelationshipRoleName() != obj) {
            // A role 1 with no name cannot clash, so the result is OK.
            if(role1.getEjbRelationshipRoleName().getText() != null && 
                    relationRoleName.equals(role1.getEjbRelationshipRoleName().getText())) {
                return Status.createErrorStatus(MessageFormat.format(Messages.EJBRelationshipRoleNameValidator_second_role_name_different, relationRoleName));
            }
            return Status.createOkStatus();
        }
        
        return Status.createOkStatus();
    }

}
