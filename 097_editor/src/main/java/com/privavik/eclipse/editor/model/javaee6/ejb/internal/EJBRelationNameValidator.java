package com.privavik.eclipse.editor.model.javaee6.ejb.internal;

import com.privavik.eclipse.editor.model.Messages;
import com.privavik.eclipse.editor.model.javaee6.ejb.IEJBRelation;
import com.privavik.eclipse.editor.model.javaee6.ejb.IRelationships;

import java.text.MessageFormat;
import java.util.Iterator;

import org.eclipse.sapphire.modeling.ModelPropertyValidationService;
import org.eclipse.sapphire.modeling.Status;
import org.eclipse.sapphire.modeling.Value;

/**
 * Reports an error when another relation in the enclosing relationships element uses the same name.
 */
public class EJBRelationNameValidator extends ModelPropertyValidationService< Value < String > >
{

    @Override
    public Status validate()
    {
        Value < String > obj = target();
        // An unset name cannot clash with another.
        if (obj.getText() == null)
        {
        	return Status.createOkStatus();
        }
        final String relationName = obj.getText();
        IRelationships rels = obj.nearest(IRelationships.class);
        for (IEJBRelation r : rels.getEjbRelationships())
        {
        	// The identity check skips the target's own Value. This works because refresh keeps
        	// the same instance while the text is unchanged. The first clash found is enough to
        	// report the error.
        	if (relationName.equals(r.getEjbRelationName().getText()) &&
        			r.getEjbRelationName() != obj)
            {
	        	return Status.createErrorStatus(MessageFormat.format(Messages.EJBRelationNameValidator_relation_name_must_be_unique, new Object[] { relationName }));
            }
        }
        return Status.createOkStatus();
    }


}
