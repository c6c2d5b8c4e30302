/*
 * Adds the stackoverflowSearch, githubSearch and localSearch engine ids whenever an exception
 * property is present.
 */
package com.privavik.eclipse.webclipse.devsearch.ui.context.internal.eclipse;

import com.privavik.eclipse.webclipse.devsearch.ui.context.IDevSearchContext;
import com.privavik.eclipse.webclipse.devsearch.ui.context.SearchEngineBaseCalculator;

import java.util.Set;

public class SearchEnginesGenericExceptionCalculator extends SearchEngineBaseCalculator
{

    public SearchEnginesGenericExceptionCalculator()
    {
        super();
    }

    @Override
    protected void configureSearchEngines(IDevSearchContext context, Set<String> searchEngineIds)
    {
        // searchEngineIds is a Set, so ids also added by the resource calculator are not
        // duplicated.
        if (context.getProperty("exception") != null)
        {
            searchEngineIds.add("com.privavik.stackoverflowSearch");
            searchEngineIds.add("com.privavik.githubSearch");
            searchEngineIds.add("org.eclipse.help.ui.localSearch");
        }
    }

}
