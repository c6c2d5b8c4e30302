/* Stand-in for Eclipse Sapphire UI (org.eclipse.sapphire.ui), which no registry serves: a plain form engine with only the members this suite calls. */
package org.eclipse.sapphire.ui.forms.swt;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.sapphire.ImageData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

/** SWT images made from Sapphire image data, kept until disposed. */
public final class SwtResourceCache {
    private final Map<ImageData, Image> images = new HashMap<ImageData, Image>();

    public Image image(ImageData data) {
        if (data == null) return null;
        Image img = images.get(data);
        if (img == null || img.isDisposed()) {
            img = new Image(Display.getCurrent(), new ByteArrayInputStream(data.contents()));
            images.put(data, img);
        }
        return img;
    }

    public void dispose() {
        for (Image i : images.values()) i.dispose();
        images.clear();
    }
}
