/*
 * Supplies template thumbnails in two sizes and caches them per template in memory and as files
 * under the plugin state location. getGalleryImage checks the memory cache, then the cache file
 * named after the URL's last segment, and otherwise submits an ImageDownloadRunnable and returns a
 * placeholder. doLoadFromLocalFile decodes a file and stores both a gallery-size and a wizard-size
 * copy. getWizardImage only reads the memory cache, so it returns its placeholder until the
 * gallery path has loaded that template.
 */
package com.privavik.eclipse.dashboard.templates;

import com.privavik.eclipse.dashboard.common.DashboardCommonPlugin;
import com.privavik.eclipse.dashboard.templates.model.Template;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class TemplateImageProvider {

    /**
     * Target sizes: 200x133 for gallery items and 300x200 for the wizard.
     */
    private static final int GALLERY_IMG_WIDTH = 200;
    private static final int GALLERY_IMG_HEIGHT = 133;
    private static final int WIZ_IMG_WIDTH = 300;
    private static final int WIZ_IMG_HEIGHT = 200;

    private static String themeImagesCacheLocation = DashboardCommonPlugin.getDefault().getStateLocation().append("theme_images").toOSString();
    /**
     * Synchronized wrappers are used because download threads write these maps while the UI thread
     * reads them.
     */
    private static Map<Template, Image> galleryImages = Collections.synchronizedMap(new HashMap<Template, Image>());
    private static Map<Template, Image> wizardImages = Collections.synchronizedMap(new HashMap<Template, Image>());
    /**
     * The placeholders are created once and returned to every caller, so callers must not dispose
     * them.
     */
    private static Image tempImage = AbstractUIPlugin
            .imageDescriptorFromPlugin("com.privavik.eclipse.dashboard.common", "templates/images/thumbnail_200.png").createImage();
    private static Image tempWizImage = AbstractUIPlugin
            .imageDescriptorFromPlugin("com.privavik.eclipse.dashboard.common", "templates/images/thumbnail_300.png").createImage();

    private static ExecutorService service;

    public static Image getGalleryImage(Template template, IImageObtainedListener callback) {
        Image image = galleryImages.get(template);

        if (image == null) {
            String imageUrl = template.getThumbnailUrl();
            File imageFile = checkGetImageFile(imageUrl);

            // A cached file is decoded and scaled synchronously on the caller's thread.
            if (imageFile.exists()) {
                // image was downloaded and cached in a local file before
                image = doLoadFromLocalFile(template, imageFile);
            } else {
                // not cached locally yet, download it in the background
                getExecutorService().submit(new ImageDownloadRunnable(template, callback));
            }

            // image is still null when a download was started or when the cached file failed to
            // decode.
            if (image == null) {
                // temporary thumbnail is used until the real image is loaded
                return tempImage;
            }
        }

        return image;
    }

    public static Image getWizardImage(Template template) {
        Image wizImage = wizardImages.get(template);
        if (wizImage != null) {
            return wizImage;
        }
        return tempWizImage;
    }

    /**
     * Returns the gallery-size image, or null if the file is missing or cannot be decoded; decode
     * errors are logged.
     */
    static Image doLoadFromLocalFile(Template template, File imageFile) {
        if (imageFile != null && imageFile.exists()) {
            try (InputStream stream = new BufferedInputStream(new FileInputStream(imageFile))) {
                Image image = new Image(Display.getDefault(), stream);
                Image galImage = resize(image, GALLERY_IMG_WIDTH, GALLERY_IMG_HEIGHT);
                Image wizImage = resize(image, WIZ_IMG_WIDTH, WIZ_IMG_HEIGHT);
                setImages(template, galImage, wizImage);
                // The full-size decoded image is disposed once both scaled copies have been drawn
                // from it.
                image.dispose();
                return galImage;
            } catch (Exception e) {
                DashboardCommonPlugin.getDefault().log("Error loading " + imageFile, e);
            }
        }
        return null;
    }

    /**
     * The cache file name is the URL's last segment, so an address ending in /b/thumb.png maps to
     * thumb.png in the cache folder.
     */
    static File checkGetImageFile(String imageUrl) {
        File themesFolder = new File(themeImagesCacheLocation);
        return new File(themesFolder, getFileName(imageUrl));
    }

    /**
     * With no slash, the whole string is used as the file name.
     */
    private static String getFileName(String imageUrl) {
        int idx = imageUrl.lastIndexOf('/');
        if (idx >= 0) {
            return imageUrl.substring(idx + 1);
        }
        return imageUrl;
    }

    private static Image resize(Image image, int width, int height) {
        Image scaled = new Image(Display.getDefault(), width, height);
        GC gc = new GC(scaled);
        gc.setAntialias(SWT.ON);
        gc.setInterpolation(SWT.HIGH);
        // Stretches the whole source image to the exact target size without keeping the aspect
        // ratio; for example, 400x400 becomes 200x133.
        gc.drawImage(image, 0, 0, image.getBounds().width, image.getBounds().height, 0, 0, width, height);
        gc.dispose();
        return scaled;
    }

    private static ExecutorService getExecutorService() {
        // The pool is created on first use; a cached pool starts threads as downloads need them
        // and reuses idle ones.
        if (service == null) {
            service = Executors.newCachedThreadPool();
        }
        return service;
    }

    /**
     * Both sizes are stored together, so a template is always present in both maps or in neither.
     */
    private static void setImages(Template template, Image galImage, Image wizImage) {
        galleryImages.put(template, galImage);
        wizardImages.put(template, wizImage);
    }

}
