/*
 * Supplies the search phrase from an exception when no phrase exists yet. The exception property
 * is used as it is; without one, the message of an Error Log entry selected in a tree is used.
 */
package com.privavik.eclipse.webclipse.devsearch.ui.context.internal.eclipse;

import com.privavik.eclipse.webclipse.devsearch.ui.context.IDevSearchContext;
import com.privavik.eclipse.webclipse.devsearch.ui.context.SinglePropertyContextCalculator;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.ui.internal.views.log.LogEntry;

public class SearchPhraseGenericExceptionCalculator extends SinglePropertyContextCalculator
{

    public SearchPhraseGenericExceptionCalculator()
    {
        super("search-phrase");
    }

    @Override
    protected Object calculateValue(IDevSearchContext context)
    {
        // The property is cast to String, matching the String values the log and marker exception
        // calculator returns.
        String exception = (String) context.getProperty("exception");
        if (context.getSearchPhrase() != null)
        {
            return null;
        }
        
        Object result = null;
        if (exception == null)
        {
            ISelection selection = context.getSelection();
            // Only a TreeSelection and its first element are examined, so with several log entries
            // selected the first one's message is used. An empty tree selection returns null.
            if (selection instanceof TreeSelection)
            {
                TreeSelection treeSelection = (TreeSelection) selection;
                Object firstElement = treeSelection.getFirstElement();
                
                if (firstElement == null) {
                    return null;
                }
                
                if (firstElement instanceof LogEntry)
                {
                    LogEntry logEntry = (LogEntry)firstElement;
                    result=logEntry.getMessage();
                }
            }
        }
        else
        {
            result = exception;
        }
        
        return result;
    }

}
