/*
 * An image descriptor that draws an icon definition through IconImageDescriptor and ties it to an
 * ImageReplacementKey. Equality and hashing go by the key alone. Every image it creates is
 * reported to ImageReplacementService when the key is present. When adapted to URL, it yields a
 * platform:/plugin URL built from the key's bundle and path.
 */
package com.privavik.eclipse.theming.core.internal.images;

import com.privavik.eclipse.theming.core.services.ImageReplacementKey;
import com.privavik.eclipse.theming.core.services.ImageReplacementService;
import com.privavik.eclipse.webicons.IconDefinition;
import com.privavik.eclipse.webicons.IconImageDescriptor;

import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.Image;

public class ReplacementIconImageDescriptor extends IconImageDescriptor implements IAdaptable
{

    /**
     * May be null, as createViewMenuImage passes. createImage checks for that, but hashCode,
     * equals and getAdapter dereference the key, so a keyless descriptor must not be hashed,
     * compared or adapted.
     */
    private ImageReplacementKey key;

    public ReplacementIconImageDescriptor(ImageReplacementKey key, IconDefinition icon)
    {
        super(icon);
        this.key = key;
    }

    @Override
    public int hashCode()
    {
        return key.hashCode();
    }

    @Override
    public boolean equals(Object obj)
    {
        if (!(obj instanceof ReplacementIconImageDescriptor))
            return false;
        // Two descriptors with equal keys are equal even when their icon definitions differ.
        return key.equals(((ReplacementIconImageDescriptor) obj).key);
    }

    @Override
    public Image createImage(boolean returnMissingImageOnError, Device device)
    {
        Image image = super.createImage(returnMissingImageOnError, device);
        if (key != null)
            ImageReplacementService.getInstance().markLoadedFor(key, image, false);
        return image;
    }

    @Override
    public <T> T getAdapter(Class<T> adapter)
    {
        if (adapter.equals(URL.class))
        {
            try
            {
                // Example: bundle "my.bundle" and path "/icons/a.png" give
                // platform:/plugin/my.bundle/icons/a.png, which ImageInterceptor parses back to
                // the same bundle and path. The path must start with "/" for this to hold.
                return (T) new URL("platform:/plugin/" + key.getBundle() + key.getPath());
            }
            catch (MalformedURLException e)
            {
                e.printStackTrace();
                return null;
            }
        }
        // Every adapter type other than URL gives null.
        return null;
    }

}
