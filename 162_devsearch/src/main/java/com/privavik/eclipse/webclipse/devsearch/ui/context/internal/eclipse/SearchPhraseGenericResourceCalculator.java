/*
 * Uses the file name as the search phrase when the context resource is an XML or properties file
 * and no phrase is set, e.g. web.xml yields "web.xml"; otherwise returns null.
 */
package com.privavik.eclipse.webclipse.devsearch.ui.context.internal.eclipse;

import com.privavik.eclipse.webclipse.devsearch.ui.context.IDevSearchContext;
import com.privavik.eclipse.webclipse.devsearch.ui.context.SinglePropertyContextCalculator;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;

public class SearchPhraseGenericResourceCalculator extends SinglePropertyContextCalculator
{

    public SearchPhraseGenericResourceCalculator()
    {
        super("search-phrase");
    }

    @Override
    protected Object calculateValue(IDevSearchContext context)
    {
        IResource resource = context.getResource();
        if (resource != null && context.getSearchPhrase() == null)
        {
            // Only files qualify, so a folder named config.xml fails the IFile check.
            if (resource instanceof IFile && (resource.getName().endsWith(".xml") || resource.getName().endsWith(".properties")))
            {
                return resource.getName(); 
            }
        }
        return null;
    }

}
