/*
 * Derives the exception property from a single selected Error Log entry or problem marker item,
 * returning the first line of its stack trace or message. Selections with several elements, and
 * non-structured selections, yield null.
 */
package com.privavik.eclipse.webclipse.devsearch.ui.context.internal.eclipse;

import com.privavik.eclipse.webclipse.devsearch.ui.context.IDevSearchContext;
import com.privavik.eclipse.webclipse.devsearch.ui.context.SinglePropertyContextCalculator;

import java.util.List;

import org.eclipse.core.resources.IMarker;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.internal.views.log.LogEntry;
import org.eclipse.ui.views.markers.MarkerItem;

public class ExceptionClassGenericLogStructSelectionCalculator extends
        SinglePropertyContextCalculator {

    public ExceptionClassGenericLogStructSelectionCalculator()
    {
        super("exception");
    }
    
    @Override
    protected Object calculateValue(IDevSearchContext context) {
        ISelection selection = context.getSelection();
        // The exception check lets a value already produced, for instance by the console
        // calculator listed earlier, stand.
        if (selection instanceof IStructuredSelection
                && context.getProperty("exception") == null)
        {
            List<?> items =  ((IStructuredSelection) selection).toList();
            if (items.size() == 1 && items.get(0) instanceof LogEntry) {
                LogEntry logEntry = (LogEntry) items.get(0);
                String stackTrace = logEntry.getStack();
                if (stackTrace != null) {
                    // Keeps the text up to the first newline; for example, "java.io.IOException:
                    // x\n\tat A.b" gives "java.io.IOException: x". With no newline, or one at
                    // index 0, the whole string is kept.
                    int ind = stackTrace.indexOf('\n');
                    if (ind > 0) {
                        stackTrace = stackTrace.substring(0, ind);
                    }
                    return stackTrace;
                }
            }
            if (items.size() == 1 && items.get(0) instanceof MarkerItem) {
                MarkerItem markerItem = (MarkerItem) items.get(0);
                // The empty-string default means a marker without a message yields an empty string
                // rather than null.
                String stackTrace = markerItem.getAttributeValue(IMarker.MESSAGE, "");
                if (stackTrace != null) {
                    int ind = stackTrace.indexOf('\n');
                    if (ind > 0) {
                        stackTrace = stackTrace.substring(0, ind);
                    }
                    return stackTrace;
                }                
            }
        }
        
        return null;
    }

}
