/*
 * Checks that a relation name is unique among all relations of the nearest enclosing relationships
 * element, and reports an error naming the duplicate.
 */
package com.privavik.eclipse.editor.model.j2ee14.ejb.internal;

import com.privavik.eclipse.editor.model.Messages;
import com.privavik.eclipse.editor.model.j2ee14.ejb.IEJBRelation;
import com.privavik.eclipse.editor.model.j2ee14.ejb.IRelationships;

import java.text.MessageFormat;

import org.eclipse.sapphire.modeling.ModelPropertyValidationService;
import org.eclipse.sapphire.modeling.Status;
import org.eclipse.sapphire.modeling.Value;

public class EJBRelationNameValidator extends ModelPropertyValidationService<Value<String>>{

	@Override
	public Status validate() {
		Value<String> obj = target();
		// A null name passes without scanning.
		if(obj.getText()==null) return Status.createOkStatus();
		String relationName = obj.getText();
		IRelationships rels = (IRelationships) obj.nearest(IRelationships.class);
		for(IEJBRelation r : rels.getEjbRelationships()){
			if(relationName.equals(r.getEjbRelationName().getText())){
				// Identity, not text, tells this value apart from its own entry; two relations
				// both named "A" each get an error.
				if(r.getEjbRelationName()!=obj){
					return Status.createErrorStatus(MessageFormat.format(Messages.EJBRelationNameValidator_relation_name_must_be_unique, new Object[]{relationName}));
				}
			}
		}
		return Status.createOkStatus();
	}

}
