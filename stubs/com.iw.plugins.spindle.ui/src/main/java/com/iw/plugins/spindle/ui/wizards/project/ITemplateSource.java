// Stand-in for Spindle's (Tapestry tools) template source: who chose the templates of the files a project is given.
package com.iw.plugins.spindle.ui.wizards.project;

import org.eclipse.jface.text.templates.Template;

public interface ITemplateSource {

    /** The template chosen for the context type (UIPlugin's *_CONTEXT), or null. */
    Template getTemplate(String contextTypeId);
}
