package com.privavik.eclipse.editor.model.javaee6.ejb.internal;

import com.privavik.eclipse.editor.model.Messages;
import com.privavik.eclipse.editor.model.javaee6.ejb.IEnterpriseBeans;
import com.privavik.eclipse.editor.model.javaee6.ejb.part.IBeanCommonPart;

import org.eclipse.sapphire.modeling.ModelPropertyValidationService;
import org.eclipse.sapphire.modeling.Status;
import org.eclipse.sapphire.modeling.Value;

/**
 * Reports an error when another bean in the same enterprise-beans list has the same name.
 */
public class EJBNameValidator extends ModelPropertyValidationService<Value<String>> {
  
    public Status validate() {
        Value<String> obj = target();
        // An unset name is never flagged.
        if (obj.getText() == null)
            return Status.createOkStatus();
        
        String ejbName = obj.getText();
        IEnterpriseBeans list = obj.nearest(IEnterpriseBeans.class);
        
        for (IBeanCommonPart b : list.getBeans())
        {
            String tmp = b.getEjbName().getText();
            // The identity check skips the value under validation. The match is exact and
            // case-sensitive.
            if (tmp != null && tmp.equals(ejbName) && b.getEjbName() != obj)
                return Status.createErrorStatus(Messages.EJBNameValidator_EJB_name_must_be_unique);
        }
        
        
        return Status.createOkStatus();
    }
    
}
