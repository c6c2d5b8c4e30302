/*
 * Adds a Struts module to a web project. One page collects the module name and config path.
 * perform then declares the module in web.xml, writes a new struts-config file and an empty .mex
 * flow-layout file beside it, re-registers the project's modules and opens the new config in the
 * Struts config editor. Exceptions raised inside each step's try block are logged and shown as a
 * warning, and the later steps still run. The version set in the constructor, 1 here, decides
 * which struts-config document is generated.
 */
package com.privavik.eclipse.struts.wizards;

import com.solrovio.generator.jdt.JdtSimpleResourceOld;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.core.vU;
import com.privavik.eclipse.j2eedt.core.IWebProject;
import com.privavik.eclipse.struts.Messages;
import com.privavik.eclipse.struts.StrutsPlugin;
import com.privavik.eclipse.struts.editor.multipage.StrutsConfigEditor;
import com.privavik.struts.easystruts.core.StrutsProject;
import com.privavik.struts.easystruts.core.StrutsProjectRegistry;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.text.MessageFormat;

import org.easystruts.eclipse.EasyStrutsPlugin;
import org.easystruts.eclipse.utils.ProjectEclipseUtils;
import org.easystruts.jdom.JDomStruts;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.internal.ui.JavaPlugin;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.part.FileEditorInput;
import org.jdom.Document;

public class NewModuleCreationWizard1_1 extends NewEasyStrutsWizard {

    /**
     * Defaults to initializing the web project through initWebProject.
     */
    public NewModuleCreationWizard1_1() {
        this(true);
    }

    /**
     * Passing false skips initWebProject; NewModuleCreationWizard1_2 uses this before setting its
     * own version.
     */
    public NewModuleCreationWizard1_1(boolean shouldInitWebProject) {
        setStrutsVersion(1);
        if (shouldInitWebProject) {
            initWebProject();
        }
        setDefaultPageImageDescriptor(create(StrutsPlugin.MODULE_WIZ_IMAGE));
        setDialogSettings(JavaPlugin.getDefault().getDialogSettings());
        setWindowTitle(Messages.common_title_new);
    }

    /**
     * Takes the web project from the caller instead of calling initWebProject; this constructor
     * does not call setStrutsVersion.
     */
    public NewModuleCreationWizard1_1(IWebProject webProject) {
        super(webProject);
        setDefaultPageImageDescriptor(create(StrutsPlugin.MODULE_WIZ_IMAGE));
        setDialogSettings(JavaPlugin.getDefault().getDialogSettings());
        setWindowTitle(Messages.common_title_new);
    }

    /**
     * The page is stored in moduleWizardPage because perform reads its name and config fields
     * directly.
     */
    public void setPages() {
        moduleWizardPage = new NewModuleWizardPage();
        addPage(moduleWizardPage);
        moduleWizardPage.init(getSelection());
    }

    public boolean perform() {
        // When this first check fails, perform returns false before creating or changing any file.
        if (!vU.A__111164asdfae2342fa(true))
            return false;
        boolean hasWebXmlFile = true;
        boolean hasValidWebXmlFile = true;

        // With no Struts project, webXML stays null and the descriptor counts as missing.
        StrutsProject strutsPrj = getStrutsProject(false);
        ProjectEclipseUtils.setSelectedProject(strutsProject.getProject());
        updateProjectPath(strutsProject.getProject());
        IFile webXML = strutsPrj != null ? strutsPrj.getWebProject().getDeploymentDescriptorFile()
                : null;
        hasWebXmlFile = webXML != null && webXML.exists();
        String name = moduleWizardPage.name.getText();
        String config = moduleWizardPage.config.getText();
        // A missing descriptor only warns and skips the web.xml update; the module's struts-config
        // is still created below. The message falls back to "web.xml" when no path is known.
        if (!hasWebXmlFile) {
            MessageDialog.openWarning(null, Messages.StrutsPlugin_common_warning_title, MessageFormat.format(
                    Messages.NewModuleCreationWizard1_1_dialog_error_message_file_not_found, name, strutsPrj.getName(),
                    webXML != null ? webXML.getProjectRelativePath().toString() : "web.xml"));
        } else {

            // Parses web.xml from its OS path under the web root; a parse failure sets
            // hasValidWebXmlFile to false so the update block below is skipped.
            IPath realPathOS = getWebProject().getWebRootOSPath().append("/WEB-INF/web.xml");
            Document document = null;
            try {
                document = JDomStruts.loadWebAppDocument(new FileInputStream(realPathOS.toString()), false, 3);
            } catch (Exception ex) {
                StrutsPlugin.getDefault().log(ex);
                hasValidWebXmlFile = false;
                MessageDialog.openWarning(null, Messages.StrutsPlugin_common_warning_title, MessageFormat.format(
                        Messages.NewModuleCreationWizard1_1_dialog_error_message_invalid_format, name,
                        strutsPrj.getName(), webXML.getProjectRelativePath()));

            }
            if (hasValidWebXmlFile) {
                try {
                    // Reuses the existing file's encoding both for the rewritten document and for
                    // the bytes written, so the two agree.
                    String encoding = JDomStruts.getXMLEncoding(webXML);

                    String webXmlContent = JDomStruts.declareModule(document, name, config, strutsPrj.getServletName(),
                            encoding);

                    // Builds a workspace-relative path, for example
                    // "shop/WebContent/WEB-INF/web.xml" for project "shop" with web root
                    // "WebContent". java.io.File then splits it into the parent folder and file
                    // name that JdtSimpleResourceOld takes.
                    String webXmlPath = (strutsPrj.getProject().getName() + "/" + strutsPrj.getWebRootPath().append(
                            "/WEB-INF/web.xml"));

                    File webXmlFile = new File(webXmlPath);
                    String file = webXmlFile.getName();
                    String path = (webXmlFile.getParent());

                    JdtSimpleResourceOld webXmlSc = new JdtSimpleResourceOld(path, file, new ByteArrayInputStream(
                            webXmlContent.getBytes(encoding)), getContainer(), EasyStrutsPlugin
                            .getActiveWorkbenchWindow().getWorkbench());
                    EasyStrutsPlugin.println(this, new StringBuffer().append("Create ").append(path).append(file)
                            .toString());
                    webXmlSc.create();

                    // removeFirstSegments(1) drops the project name, so getFile receives a
                    // project-relative path to open.
                    Util.openDefaultEditor(strutsPrj.getProject().getFile(new Path(webXmlPath).removeFirstSegments(1)));

                } catch (Exception e) {
                    StrutsPlugin.getDefault().log(e);
                    MessageDialog
                            .openWarning(
                                    null,
                                    Messages.StrutsPlugin_common_warning_title,
                                    MessageFormat
                                            .format(
                                                    Messages.NewModuleCreationWizard1_1_dialog_error_message_unable_to_update_web_xml,
                                                    e.getLocalizedMessage()));
                }
            }
        }

        // creating struts-config

        String strutsConfigPath = config.substring(0, config.lastIndexOf("/"));
        // The config path is split at its last slash: "/WEB-INF/struts-config-admin.xml" gives
        // folder "/WEB-INF" and file "struts-config-admin.xml". The folder is then placed under
        // the project's full path and web root.
        String strutsConfigFile = config.substring(config.lastIndexOf("/") + 1, config.length());
        String realPath = strutsPrj.getProject().getFullPath().append(strutsPrj.getWebRootPath()).append(
                strutsConfigPath).toString();
        try {
            // The new config uses the encoding preference rather than web.xml's encoding.
            String encoding = JDomStruts.getXMLEncodingPreference();
            // Generates a fresh struts-config document for the wizard's Struts version and prints
            // it with the chosen encoding.
            String strutsConfigContent = JDomStruts.printDocument(JDomStruts
                    .createStrutsConfigDocument(getStrutsVersion()), getStrutsVersion(), true, encoding);
            JdtSimpleResourceOld moduleSc = new JdtSimpleResourceOld(realPath, strutsConfigFile,
                    new ByteArrayInputStream(strutsConfigContent.getBytes(encoding)), getContainer(), EasyStrutsPlugin
                            .getActiveWorkbenchWindow().getWorkbench());
            moduleSc.create();

            // flow view layout (.mex) file beside the struts-config
            IPath mexPath = new Path(strutsConfigFile);
            IPath mexFile = new Path(mexPath.lastSegment());
            // strutsConfigFile holds no slash, so removeLastSegments(1) leaves an empty path and
            // mexPath becomes just the renamed file. "struts-config-admin.xml" becomes
            // "struts-config-admin.mex", and the leading "." added below makes it
            // ".struts-config-admin.mex" in the same folder.
            mexFile = mexFile.removeFileExtension().addFileExtension("mex");
            mexPath = mexPath.removeLastSegments(1).append(mexFile);
            // The layout file starts as an empty root element and is always written as UTF-8.
            String mexContent = "<FlowViewLayout Version=\"1.1\">\n</FlowViewLayout>";
            JdtSimpleResourceOld mexXmlSc = new JdtSimpleResourceOld(realPath, new StringBuffer().append(".")
                    .append(mexPath.toString()).toString(), new ByteArrayInputStream(mexContent.getBytes("UTF-8")),
                    getContainer(), EasyStrutsPlugin.getActiveWorkbenchWindow().getWorkbench());
            mexXmlSc.create();

        } catch (Exception e) {
            StrutsPlugin.getDefault().log(e);
            MessageDialog.openWarning(null, Messages.StrutsPlugin_common_warning_title, MessageFormat.format(
                    Messages.NewModuleCreationWizard1_1_dialog_error_message_cannot_create_module, strutsPrj
                            .getWebRootPath().append(strutsConfigPath), e.getLocalizedMessage()));
        }

        // Registration runs after the files are written, so the registry's scan of the web project
        // can include the new module.
        StrutsProjectRegistry.getSingleton().registerModules(strutsPrj.getWebProject());
        try {
            // Opens the new struts-config, resolved as web root plus config path inside the
            // project; a failure here is only logged.
            IFile newFile = strutsPrj.getProject().getFile(webProject.getWebRootPath().append(config));
            FileEditorInput input = new FileEditorInput(newFile);
            StrutsConfigEditor editor = (StrutsConfigEditor) Util.getActivePage().openEditor(input,
                    StrutsConfigEditor.class.getName());
        } catch (Exception e) {
            StrutsPlugin.getDefault().log(e);
        }

        // Returns true after the initial check passes, even when an earlier step only produced a
        // warning.
        return true;
    }

    /**
     * This wizard creates the module itself, so it does not ask for an existing one.
     */
    public boolean isModuleRequired() {
        return false;
    }

    /**
     * Reports every version as supported, and the version as configurable.
     */
    public boolean isWizardSupported(int version) {
        return true;
    }

    public boolean hasConfigurableVersion() {
        return true;
    }
}
