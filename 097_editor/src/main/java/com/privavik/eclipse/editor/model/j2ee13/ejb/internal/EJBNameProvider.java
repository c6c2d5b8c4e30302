package com.privavik.eclipse.editor.model.j2ee13.ejb.internal;

import com.privavik.eclipse.editor.model.Messages;
import com.privavik.eclipse.editor.model.j2ee13.ejb.IEJBJar;
import com.privavik.eclipse.editor.model.j2ee13.ejb.IEnterpriseBeans;
import com.privavik.eclipse.editor.model.j2ee13.ejb.part.IBeanCommonPart;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.SortedSet;

import org.eclipse.sapphire.modeling.PossibleValuesService;

/**
 * Offers the names of all beans in the model's enterprise-beans list as possible values.
 */
public class EJBNameProvider extends PossibleValuesService {

    @Override
    public String getInvalidValueMessage(String invalidValue) 
    {
        // The message names the rejected value.
        return MessageFormat.format(Messages.EJBNameProvider_EJB_not_found, invalidValue);
    }

    @Override
    protected void fillPossibleValues(SortedSet<String> values) 
    {
        // Retrieve the list of beans from the root element (ejb-jar.xml file)
        IEnterpriseBeans list = ((IEJBJar) element().root()).getEnterpriseBeans();
        // With no enterprise-beans element the set stays empty.
        if (list == null)
            return;
        
        // Add all names from the list in the resulting values
        // Sort the values alphabetically
        ArrayList<String> names = new ArrayList<String>();
        for (IBeanCommonPart b : list.getBeans())
        {
        	// Beans without a name are skipped, so null never enters the set.
        	if (b.getEjbName().getText() != null) {
        		names.add(b.getEjbName().getText());
        	}
        }
        Collections.sort(names);
        values.addAll(names);
    }

    @Override
    public boolean isCaseSensitive() 
    {
        // Names differing only in case count as different beans.
        return true;
    }
    
}
