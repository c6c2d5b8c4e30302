/*
 * Sets has-errors to whether the context resource, or anything beneath it, carries a problem
 * marker.
 */
package com.privavik.eclipse.webclipse.devsearch.ui.context.internal.eclipse;

import com.privavik.eclipse.webclipse.devsearch.ui.context.IDevSearchContext;
import com.privavik.eclipse.webclipse.devsearch.ui.context.SinglePropertyContextCalculator;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

public class HasErrorsGenericResourceCalculator extends SinglePropertyContextCalculator
{

    public HasErrorsGenericResourceCalculator()
    {
        super("has-errors");
    }

    @Override
    protected Object calculateValue(IDevSearchContext context)
    {
        IResource resource = context.getResource();
        if (resource != null)
        {
            try
            {
                // includeSubtypes counts marker types derived from the problem type, and
                // DEPTH_INFINITE searches every descendant of a folder or project. No severity
                // filter is applied, so a warning alone gives true. With no resource, or when the
                // lookup throws CoreException, the result is null rather than false.
                if (resource.findMarkers(IMarker.PROBLEM, true, IResource.DEPTH_INFINITE).length > 0)
                {
                    return true;
                }
                else
                    return false;
            }
            catch (CoreException e)
            {
                return null;
            }
        }
        return null;
    }
}
