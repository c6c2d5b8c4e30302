/*
 * Chooses search engines from the context resource. XML and properties files always get local help
 * search, plus stackoverflowSearch and githubSearch when has-errors is set. With no resource, an
 * is-exception flag adds stackoverflowSearch and local help. Other resources, such as folders or
 * other file types, add nothing.
 */
package com.privavik.eclipse.webclipse.devsearch.ui.context.internal.eclipse;

import com.privavik.eclipse.webclipse.devsearch.ui.context.IDevSearchContext;
import com.privavik.eclipse.webclipse.devsearch.ui.context.SearchEngineBaseCalculator;

import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;

public class SearchEnginesGenericResourceCalculator extends SearchEngineBaseCalculator
{

    public SearchEnginesGenericResourceCalculator()
    {
        super();
    }

    @Override
    protected void configureSearchEngines(IDevSearchContext context, Set<String> searchEngineIds)
    {
        IResource resource = context.getResource();
        if (resource != null)
        {
            // Matching is by name suffix only, e.g. web.xml or app.properties. The has-errors flag
            // corresponds to the property HasErrorsGenericResourceCalculator computes.
            if (resource instanceof IFile && (resource.getName().endsWith(".xml") || resource.getName().endsWith(".properties")))
            {
                if (context.getFlag("has-errors"))
                {
                    searchEngineIds.add("com.privavik.stackoverflowSearch");
                    searchEngineIds.add("com.privavik.githubSearch");
                }
                searchEngineIds.add("org.eclipse.help.ui.localSearch");
            }
        }
        else
        {
            if (context.getFlag("is-exception"))
            {
                searchEngineIds.add("com.privavik.stackoverflowSearch");
                searchEngineIds.add("org.eclipse.help.ui.localSearch");
            }
        }
    }
}
