// Stand-in for Spindle's (Tapestry tools) install settings: what TapestryProjectInstaller sets up in a project.
package com.iw.plugins.spindle.ui.wizards.project;

import com.iw.plugins.spindle.ui.wizards.factories.ApplicationFactory;
import com.iw.plugins.spindle.ui.wizards.factories.PageFactory;
import com.iw.plugins.spindle.ui.wizards.factories.TapestryTemplateFactory;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.templates.Template;

public class TapestryProjectInstallData {

    private IProject project;
    private String applicationName;
    private String contextPath;
    private boolean writingMetaData;
    private boolean writeRedirectFilter;
    private ApplicationFactory applicationFactory;
    private PageFactory pageFactory;
    private TapestryTemplateFactory templateFactory;
    private ITemplateSource templateSource;
    private Template applicationFileTemplate;

    public IProject getProject() {
        return project;
    }

    public void setProject(IProject project) {
        this.project = project;
    }

    public String getApplicationName() {
        return applicationName;
    }

    public void setApplicationName(String applicationName) {
        this.applicationName = applicationName;
    }

    /** The web context root, relative to the project. */
    public String getContextPath() {
        return contextPath;
    }

    public void setContextPath(String contextPath) {
        this.contextPath = contextPath;
    }

    public boolean isWritingMetaData() {
        return writingMetaData;
    }

    public void setWritingMetaData(boolean writingMetaData) {
        this.writingMetaData = writingMetaData;
    }

    public boolean isWriteRedirectFilter() {
        return writeRedirectFilter;
    }

    public void setWriteRedirectFilter(boolean writeRedirectFilter) {
        this.writeRedirectFilter = writeRedirectFilter;
    }

    public ApplicationFactory getApplicationFactory() {
        return applicationFactory;
    }

    public void setApplicationFactory(ApplicationFactory applicationFactory) {
        this.applicationFactory = applicationFactory;
    }

    public PageFactory getPageFactory() {
        return pageFactory;
    }

    public void setPageFactory(PageFactory pageFactory) {
        this.pageFactory = pageFactory;
    }

    public TapestryTemplateFactory getTemplateFactory() {
        return templateFactory;
    }

    public void setTemplateFactory(TapestryTemplateFactory templateFactory) {
        this.templateFactory = templateFactory;
    }

    public ITemplateSource getTemplateSource() {
        return templateSource;
    }

    public void setTemplateSource(ITemplateSource templateSource) {
        this.templateSource = templateSource;
    }

    public Template getApplicationFileTemplate() {
        return applicationFileTemplate;
    }

    public void setApplicationFileTemplate(Template applicationFileTemplate) {
        this.applicationFileTemplate = applicationFileTemplate;
    }

    /** Whether a file the installer would make, and that exists already, is written over: by default not. */
    public boolean shouldOverwrite(IFile existing) {
        return false;
    }
}
