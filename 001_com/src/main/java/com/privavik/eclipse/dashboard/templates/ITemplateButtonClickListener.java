package com.privavik.eclipse.dashboard.templates;

import org.eclipse.nebula.widgets.gallery.GalleryItem;

/**
 * Interface which is used to track user button clicks. <br>
 * This interface is needed because <b>Gallery (NEBULA)</b> doesn't allow to add buttons to item so we have to synthetically add them
 * and track user button clicks.
 */
public interface ITemplateButtonClickListener {

    /**
     * Receives the gallery item under the click, once for each registration of the listener.
     */
    void previewButtonClicked(GalleryItem item);

    void wizardButtonClicked(GalleryItem item);

}
