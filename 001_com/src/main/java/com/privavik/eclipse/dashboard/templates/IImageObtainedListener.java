package com.privavik.eclipse.dashboard.templates;

import com.privavik.eclipse.dashboard.templates.model.Template;

import org.eclipse.swt.graphics.Image;

/**
 * Interface that allows anyone to get notified about when image is downloaded and cached.
 */
public interface IImageObtainedListener {

    /**
     * Called from a download worker thread, and image may be null.
     */
    void imageObtained(Template template, Image image);

}
