/*
 * Checks a relationship role's name against the name of the first role in the nearest enclosing
 * relation, and reports an error when the two are equal.
 */
package com.privavik.eclipse.editor.model.j2ee14.ejb.internal;

import com.privavik.eclipse.editor.model.Messages;
import com.privavik.eclipse.editor.model.j2ee14.ejb.IEJBRelation;
import com.privavik.eclipse.editor.model.j2ee14.ejb.IEJBRelationshipRole;

import java.text.MessageFormat;

import org.eclipse.sapphire.modeling.ModelPropertyValidationService;
import org.eclipse.sapphire.modeling.Status;
import org.eclipse.sapphire.modeling.Value;

public class EJBRelationshipRoleNameValidator extends ModelPropertyValidationService<Value<String>>
{
    public Status validate()
    {
        Value<String> name = target();
        // An unset name is always accepted.
        if (name.getText() == null)
        {
            return Status.createOkStatus();
        }
        
        String relationRoleName = name.getText();
        IEJBRelation rel = (IEJBRelation) name.nearest(IEJBRelation.class);
        
        IEJBRelationshipRole role1 = rel.getEjbRelationshipRole1();
        // The identity test skips the check when the target is role 1's own name Value. Example:
        // role 1 "employee" with target "employee" gives an error naming "employee"; "Employee"
        // passes because equals is case-sensitive.
        if (role1 != null && role1.getEjbRelationshipRoleName() != name)
        {
            if (role1.getEjbRelationshipRoleName().getText() != null && 
                relationRoleName.equals(role1.getEjbRelationshipRoleName().getText()))
            {
                return Status.createErrorStatus(MessageFormat.format(Messages.EJBRelationshipRoleNameValidator_second_role_name_different, relationRoleName));
            }
            else
              return Status.createOkStatus();
        }
        
        return Status.createOkStatus();
    }
}
