/*
 * Static entry points that woven image-loading code calls, at least through the reflective lookup
 * of markLoadedDelegate that URLImageDescriptorWeaver builds. Each one turns an image's location
 * into an ImageReplacementCandidate holding a bundle symbolic name and a path. The location can be
 * a bundleentry or platform:/plugin URI, or a class plus a filename inside that class's bundle.
 * The candidate then goes to the shared ImageReplacementService, either to get a replacement
 * (createFrom…) or to report a loaded image (markLoaded…). The class initializer dereferences
 * ThemingCorePlugin.getDefault(), so the plugin instance must exist before this class is first
 * used.
 */
package com.privavik.eclipse.theming.core.internal.images;

import com.privavik.eclipse.theming.core.ThemingCorePlugin;
import com.privavik.eclipse.theming.core.services.ImageReplacementCandidate;
import com.privavik.eclipse.theming.core.services.ImageReplacementService;
import com.privavik.eclipse.webicons.IconColor;
import com.privavik.eclipse.webicons.IconScale;
import com.privavik.eclipse.webicons.StandardIconDefinition;
import com.privavik.eclipse.webicons.WebIcon;
import com.privavik.eclipse.webicons.XY;

import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import org.eclipse.swt.graphics.Image;
import org.json.simple.JSONObject;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleReference;

public class ImageInterceptor
{
    /**
     * Turns the numeric bundle id found in bundleentry hosts into a Bundle.
     */
    static BundleContext context = ThemingCorePlugin.getDefault().getBundle().getBundleContext();

    static ImageReplacementService service = ImageReplacementService.getInstance();

    /**
     * Returns null for a null url, for a location that is not recognized, or when the service
     * throws; the exception is printed.
     */
    public static Object createFromURLDelegate(URL url)
    {
        if (url == null)
            return null;
        ImageReplacementCandidate candidate = replacementCandidate(url);
        if (candidate != null)
        {
            try
            {
                return service.getReplacementFor(candidate);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Resolves filename as "/" + filename inside the bundle that loaded clazz; the null and
     * failure handling match the URL variant.
     */
    public static Object createFromFileDelegate(Class<?> clazz, String filename)
    {
        if (clazz == null)
            return null;

        ImageReplacementCandidate key = replacementCandidate(clazz, filename);
        if (key != null)
        {
            try
            {
                return service.getReplacementFor(key);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static Image markLoadedDelegate(URL url, Image image)
    {
        // Expects a non-null url, since replacementCandidate calls toURI() on it without a check.
        ImageReplacementCandidate key = replacementCandidate(url);
        if (key != null)
        {
            // records a newly seen image as detected (nothing calls createFromURLDelegate)
            service.getReplacementFor(key);
            return service.markLoadedFor(key, image, true);
        }
        return image;
    }

    /**
     * A string that does not parse as a URI yields the image passed in, as the URL overload does.
     */
    public static Image markLoadedDelegate(String url, Image image)
    {
        // A null string makes the URI constructor throw NullPointerException, which the
        // URISyntaxException handler does not catch.
        ImageReplacementCandidate key;
        try
        {
            key = replacementCandidate(new URI(url));
        }
        catch (URISyntaxException e)
        {
            return image;
        }
        if (key != null)
        {
            // As in the URL overload, the service sees the candidate before the image is marked.
            service.getReplacementFor(key);
            return service.markLoadedFor(key, image, true);
        }
        return image;
    }

    public static Image markLoadedDelegate(Class<?> clazz, String filename, Image image)
    {
        if (clazz == null)
            return image;

        ImageReplacementCandidate candidate = replacementCandidate(clazz, filename);
        // Unlike the URL and String overloads, this one reports the image without first calling
        // getReplacementFor.
        if (candidate != null)
            return service.markLoadedFor(candidate, image, true);
        return image;
    }

    private static ImageReplacementCandidate replacementCandidate(URL url)
    {
        try
        {
            return replacementCandidate(url.toURI());
        }
        catch (URISyntaxException e)
        {
            // A URL that is not a valid URI counts as unrecognized, so the callers keep their
            // original image or return null.
            return null;
        }
    }

    private static ImageReplacementCandidate replacementCandidate(URI url)
    {
        ImageReplacementCandidate key = null;
        if ("bundleentry".equals(url.getScheme()))
        {
            // A path of "/" or an empty path names no file, so there is no candidate.
            if (url.getPath() == null || url.getPath().length() <= 1)
                return null;
            String host = url.getHost();
            int loc = host.indexOf('.');
            long bundleID = Long.parseLong(host.substring(0, loc));
            Bundle b = context.getBundle(bundleID);
            key = new ImageReplacementCandidate(b.getSymbolicName(), url.getPath(), url);
        }
        else if ("platform".equals(url.getScheme()))
        {
            String path = url.getPath();
            if (path.startsWith("/plugin/"))
            {
                // Example: platform:/plugin/my.bundle/icons/a.png gives the bundle "my.bundle" and
                // the path "/icons/a.png". The leading slash stays, so the path has the same form
                // as bundleentry paths.
                path = path.substring("/plugin/".length());
                int loc = path.indexOf('/');
                key = new ImageReplacementCandidate(path.substring(0, loc), path.substring(loc), url);
            }
        }
        // Schemes other than bundleentry and platform, and platform URIs outside /plugin/, give
        // null.
        return key;
    }

    public static ImageReplacementCandidate replacementCandidate(Class<?> clazz, String filename)
    {
        ImageReplacementCandidate key = null;
        // Only classes loaded through an OSGi bundle class loader qualify; any other class gives
        // null.
        if (clazz.getClassLoader() instanceof BundleReference)
        {
            Bundle b = ((BundleReference) clazz.getClassLoader()).getBundle();
            // Example: "icons/a.png" becomes "/icons/a.png", in the same form as the URI paths.
            key = new ImageReplacementCandidate(b.getSymbolicName(), "/" + filename, clazz, filename);
        }
        return key;
    }

    public static Image createViewMenuImage()
    {
        StandardIconDefinition icon = new StandardIconDefinition(new JSONObject());
        icon.setSize(new XY(16f, 16f));
        icon.getIcon().setColor(IconColor.white);
        icon.getIcon().setIcon(WebIcon.lookupByID("ionicons:ios-arrow-down", true));
        icon.getIcon().setScale(IconScale.medium);
        // The key is null, so the descriptor's createImage does not report this image to the
        // service.
        return new ReplacementIconImageDescriptor(null, icon).createImage();
    }
}
