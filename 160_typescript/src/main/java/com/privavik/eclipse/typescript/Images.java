package com.privavik.eclipse.typescript;

import com.privavik.eclipse.typescript.services.language.ScriptElementKind;
import com.privavik.eclipse.typescript.services.language.ScriptElementKindModifier;

import java.net.URL;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * The images of script elements, in the plug-in's image registry: an element kind's image is
 * "obj16/&lt;kind&gt;.png" (spaces as underscores), an overlay "ovr16/&lt;modifier or kind&gt;_co.png".
 * A picture that the bundle lacks is the "missing" image.
 */
public final class Images {

    private Images() {
    }

    public static ImageDescriptor getImageDescriptor(String path) {
        ImageDescriptor descriptor = AbstractUIPlugin.imageDescriptorFromPlugin(TypeScriptPlugin.ID, path);
        return descriptor != null ? descriptor : ImageDescriptor.getMissingImageDescriptor();
    }

    static String getKindPath(ScriptElementKind kind) {
        return ImageConstants.OBJ_FOLDER + kind.getValue().replace(' ', '_') + ImageConstants.PNG_EXTENSION;
    }

    private static Image getRegistered(String key, ImageDescriptor descriptor) {
        ImageRegistry registry = TypeScriptPlugin.getDefault().getImageRegistry();
        Image image = registry.get(key);
        if (image == null) {
            registry.put(key, descriptor);
            image = registry.get(key);
        }
        return image;
    }

    public static Image getImage(ScriptElementKind kind, List<ScriptElementKindModifier> modifiers) {
        String path = getKindPath(kind);
        return getRegistered(path, getImageDescriptor(path));
    }

    /** The kind's image with the overlays of its modifiers, at ImageConstants.BIG_SIZE. */
    public static Image getDecoratedImage(ScriptElementKind kind, List<ScriptElementKindModifier> modifiers) {
        List<ScriptElementKindModifier> mods = modifiers != null ? modifiers
                : Collections.<ScriptElementKindModifier>emptyList();
        int flags = 0;
        for (ScriptElementKindModifier modifier : mods) {
            flags |= modifier.getFlag();
        }
        String path = getKindPath(kind);
        return getRegistered(path + "#" + flags, new TypeScriptImageDescriptor(getImageDescriptor(path),
                ImageConstants.BIG_SIZE, kind, mods));
    }

    public static URL getImageURL(ScriptElementKind kind, List<ScriptElementKindModifier> modifiers) {
        return FileLocator.find(TypeScriptPlugin.getDefault().getBundle(), new Path(getKindPath(kind)), null);
    }

    public static Image getOverlayImage(ScriptElementKindModifier modifier) {
        String path = ImageConstants.OVERLAY_FOLDER + modifier.getValue() + "_co" + ImageConstants.PNG_EXTENSION;
        return getRegistered(path, getImageDescriptor(path));
    }

    public static Image getOverlayImage(ScriptElementKind kind) {
        String path = ImageConstants.OVERLAY_FOLDER + kind.getValue().replace(' ', '_') + "_co"
                + ImageConstants.PNG_EXTENSION;
        return getRegistered(path, getImageDescriptor(path));
    }
}
