/*
 * Declares an Eclipse incremental project builder whose build pass does nothing and whose startup
 * initialization only defers to the platform default.
 */
package com.privavik.eclipse.hibernate.builder;

import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public class HibernateBuilder extends IncrementalProjectBuilder
{

    /**
     * Performs no build work.
     * 
     * @return always <code>null</code>
     */
    protected IProject[] build(final int kind, final Map args,
            final IProgressMonitor monitor) throws CoreException
    {
        // Returning null tells the platform that this builder needs no resource deltas from other
        // projects on its next run.
        return null;
    }

    /* 
     * @see org.eclipse.core.internal.events.InternalBuilder#startupOnInitialize()
     */
    protected void startupOnInitialize()
    {
        super.startupOnInitialize();
    }

}
