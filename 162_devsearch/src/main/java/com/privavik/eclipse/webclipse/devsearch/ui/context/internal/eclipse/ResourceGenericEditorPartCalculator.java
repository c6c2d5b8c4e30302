package com.privavik.eclipse.webclipse.devsearch.ui.context.internal.eclipse;

import com.privavik.eclipse.webclipse.devsearch.ui.context.IDevSearchContext;
import com.privavik.eclipse.webclipse.devsearch.ui.context.SinglePropertyContextCalculator;

import org.eclipse.core.resources.IResource;
import org.eclipse.ui.IEditorPart;

/**
 * Derives the resource property from the input of the editor the search starts in, when no
 * resource is set yet.
 */
public class ResourceGenericEditorPartCalculator extends SinglePropertyContextCalculator
{

    public ResourceGenericEditorPartCalculator()
    {
        super(PROP_RESOURCE);
    }

    @Override
    protected Object calculateValue(IDevSearchContext context)
    {
        if (context.getResource() != null || !(context.getPart() instanceof IEditorPart))
        {
            return null;
        }
        IEditorPart editor = (IEditorPart) context.getPart();
        return editor.getEditorInput() != null ? editor.getEditorInput().getAdapter(IResource.class) : null;
    }

}
