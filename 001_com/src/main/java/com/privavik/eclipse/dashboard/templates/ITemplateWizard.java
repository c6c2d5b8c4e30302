package com.privavik.eclipse.dashboard.templates;

import com.privavik.eclipse.dashboard.templates.model.Template;

/**
 * Wizard interface for getting template object.
 *
 */
public interface ITemplateWizard {

    /**
     * Hands the wizard the template it should work with.
     */
    void setDashboardTemplate(Template template);

    Template getDashboardTemplate();

}
