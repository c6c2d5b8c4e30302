package com.privavik.eclipse.dashboard.templates;

import com.privavik.eclipse.dashboard.templates.model.Template;

/**
 * Callback used to notify that someone selected a template for use.
 */
public interface ITemplateSelectionHandler {

    /**
     * Receives the template the user chose for use.
     */
    void templateSelected(Template t);

}
