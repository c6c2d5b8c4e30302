/*
 * Menu action that wraps a filter action from the composition controller, with its own id and
 * label.
 */
package com.privavik.eclipse.imageeditor.action;

import com.privavik.eclipse.imageeditor.editor.ImageEditor;
import com.jhlabs.ie.CompositionController;

import javax.swing.SwingUtilities;

/**
 * A menu action that performs a filtering operation
 */
public class FilterImageAction extends ImageEditorAction   {

    private CompositionController.FilterAction filterAction;
    private ImageEditor imageEditor;
    
    public FilterImageAction(ImageEditor theEditor, CompositionController.FilterAction theAction, String theFilterId, String theName)    {
        super(theName);
        setId(theFilterId);
        setText(theName);
        filterAction = theAction;
        imageEditor = theEditor;
    }
    
    public void basicRun()	{
        // With no filter action the run does nothing; otherwise the filter is invoked later on the
        // Swing event thread with a null event.
        if (filterAction != null)   {
        	SwingUtilities.invokeLater(new Runnable()	{
                public void run()   {
                    filterAction.actionPerformed(null);
                }
            });
        }
    }
}
