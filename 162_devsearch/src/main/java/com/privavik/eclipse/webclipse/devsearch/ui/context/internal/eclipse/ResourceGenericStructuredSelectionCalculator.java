/*
 * Derives the resource property from a structured selection when none is set yet, adapting each
 * element to IResource. One resource, or repeats of the same one, give that resource. Distinct
 * resources in one project collapse to the project. Resources from different projects, or any
 * element that is not IAdaptable, give null.
 */
package com.privavik.eclipse.webclipse.devsearch.ui.context.internal.eclipse;

import com.privavik.eclipse.webclipse.devsearch.ui.context.IDevSearchContext;
import com.privavik.eclipse.webclipse.devsearch.ui.context.SinglePropertyContextCalculator;

import java.util.List;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;

public class ResourceGenericStructuredSelectionCalculator extends SinglePropertyContextCalculator
{

    public ResourceGenericStructuredSelectionCalculator()
    {
        super("resource");
    }

    @Override
    protected Object calculateValue(IDevSearchContext context)
    {
        if (context.getResource() != null)
        {
            return null;
        }
        
        ISelection selection = context.getSelection();
        Object o = null;
        if (selection instanceof IStructuredSelection)
        {
            List<?> elements = ((IStructuredSelection) selection).toList();
            // Example: /p/a.xml then /p/b.xml gives project p, and a further /q/c.xml then returns
            // null. An empty selection returns null.
            for (Object element : elements)
            {
                if (!(element instanceof IAdaptable))
                {
                    return null;
                }
                IResource res = ((IAdaptable) element).getAdapter(IResource.class);
                // Elements that adapt to null are passed over, so the first non-null adapter
                // becomes the reference resource.
                if (o == null)
                {
                    o = res;
                }
                else if (res != null && !res.equals(o))
                {
                    // several resources of one project resolve to that project
                    if (res.getProject() != null && res.getProject().equals(((IResource) o).getProject()))
                    {
                        o = ((IResource) o).getProject();
                    }
                    else
                    {
                        return null;
                    }
                }
            }
        }
        return o;
    }

}
