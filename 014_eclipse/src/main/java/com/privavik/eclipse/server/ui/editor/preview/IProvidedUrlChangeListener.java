/*
 * Callback told which resource's provided URL has changed.
 */
package com.privavik.eclipse.server.ui.editor.preview;

import org.eclipse.core.resources.IResource;

public interface IProvidedUrlChangeListener
{
    public void providedUrlChangedFor(IResource resource);
}
