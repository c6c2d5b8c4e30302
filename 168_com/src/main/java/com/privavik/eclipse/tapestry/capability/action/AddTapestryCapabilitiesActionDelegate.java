/*
 * Workbench action that opens a wizard for adding Tapestry support to a web project.
 * selectionChanged enables it only for an accessible Java project with the web nature and
 * remembers that project. run() then calls preRunValidate, which checks the web root, reads
 * servlet names from WEB-INF/web.xml and looks for a servlet that is, or extends, the Tapestry
 * ApplicationServlet. basicRun opens the full wizard with the known servlet names, or the minimal
 * wizard when such a servlet was found.
 */
package com.privavik.eclipse.tapestry.capability.action;

import com.privavik.eclipse.code.ui.action.LicenseValidatingActionDelegate;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.j2eedt.core.J2EEProjectUtil;
import com.privavik.eclipse.j2eedt.core.WebProject;
import com.privavik.eclipse.tapestry.TapestryMessages;
import com.privavik.eclipse.tapestry.TapestryPlugin;
import com.privavik.eclipse.tapestry.capability.MinimalTapestrySupportCreationWizard;
import com.privavik.eclipse.tapestry.capability.NewTapestrySupportCreationWizard;
import com.iw.plugins.spindle.core.util.CoreUtils;
import com.iw.plugins.spindle.xmlinspector.WebXMLInspector;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.internal.ui.dialogs.StatusInfo;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.jdom.Document;

public class AddTapestryCapabilitiesActionDelegate extends LicenseValidatingActionDelegate implements
        IObjectActionDelegate, IWorkbenchWindowActionDelegate
{
    /**
     * Set by selectionChanged and reset to null there when the selection is not a suitable web
     * project; both preRunValidate and basicRun stop when it is null.
     */
    private WebProject webProject;

    private IAction action;

    /**
     * Servlet names found in web.xml, passed to the full wizard so that a new application name
     * cannot collide with them.
     */
    private Set preExistingServletNames;
    /**
     * Set true by preRunValidate when a Tapestry servlet already exists, which makes basicRun open
     * the minimal wizard.
     */
    private boolean addNatureAndJarsOnly;

    /**
     * The part this action is bound to, when there is one; it supplies the shell for dialogs.
     */
    private IWorkbenchPart part;

    private ISelection selection;

    public void setActivePart(IAction action, IWorkbenchPart targetPart)
    {
        part = targetPart;
    }

    /**
     * @see IActionDelegate#run(IAction)
     */
    public void run(IAction theAction)
    {
        // Cleared on every run, because preRunValidate only ever sets it to true.
        addNatureAndJarsOnly = false;

        if (!preRunValidate())
            return;

        basicRun();

    }

    public void basicRun()
    {
        if (webProject == null)
            return;

        // Prefers the bound part's shell and falls back to the active shell when the action was
        // invoked from a workbench window.
        Shell shell = (part != null) ? part.getSite().getShell() : Util.getActiveShell();
        NewTapestrySupportCreationWizard wizard;
        if (addNatureAndJarsOnly)
            wizard = new MinimalTapestrySupportCreationWizard(webProject);
        else
            wizard = new NewTapestrySupportCreationWizard(webProject, preExistingServletNames);
        WizardDialog dialog = new WizardDialog(shell, wizard);
        dialog.open();
        return;
    }

    /**
     * Returns false to cancel the run and true to continue. A project with no WEB-INF folder or no
     * web.xml still returns true, with no servlet names.
     */
    public boolean preRunValidate()
    {
        // Reset first so an early return leaves an empty set instead of names from an earlier run.
        preExistingServletNames = Collections.EMPTY_SET;
        if (!super.preRunValidate())
            return false;

        if (!(webProject != null))
            return false;
        IProject project = webProject.getProject();
        if (project == null || !project.exists())
            return false;
        IPath webRootPath = webProject.getWebRootPath();
        Shell shell = (part != null) ? part.getSite().getShell() : Util.getActiveShell();
        // A web root with zero segments is the project root itself, which is rejected with an
        // error dialog.
        if (webRootPath.segmentCount() == 0)
        {
            MessageDialog.openError(shell, TapestryMessages.getString("support.error.action.title"),
                    TapestryMessages.getString("support.error.illegalwebrootpath", project.getName()));
            return false;
        }

        IJavaProject jproject = JavaCore.create(project);
        if (jproject == null || !jproject.exists())
            return false;
        
        // find the tapestry servlet, if on the classpath
        String tapestryServletTypeName = "org.apache.tapestry.ApplicationServlet";
        IType tapestryServletType =null;
        try
        {
            // findType returns null when the class is not on the project classpath. The exception
            // is swallowed, so the lookup also ends as null, and later subclass checks are then
            // skipped.
            tapestryServletType = jproject.findType(tapestryServletTypeName);
        }
        catch(JavaModelException e)
        {
            // swallow
        }
        
        // try to read any existing web.xml 
        IFolder webInf = project.getFolder(webProject.getWebRootPath().append("WEB-INF"));
        if (webInf == null || !webInf.exists())
            return true;

        IFile webXML = webInf.getFile("web.xml");
        if (webXML == null || !webXML.exists())
            return true;

        Document document = null;
        try
        {
            // Any failure to read or parse web.xml shows an error dialog and cancels the run. A
            // CoreException supplies its own status, and other exceptions are wrapped in an ERROR
            // status.
            document = WebXMLInspector.loadWebXML(webXML.getContents());
        }
        catch (CoreException e)
        {
            ErrorDialog.openError(shell, TapestryMessages.getString("support.error.action.title"),
                TapestryMessages.getString("support.error.cantaccess.web.xml.message"), e.getStatus());
            return false;
        }
        catch(Exception ex)
        {
            ErrorDialog.openError(shell, TapestryMessages.getString("support.error.action.title"),
                TapestryMessages.getString("support.error.cantaccess.web.xml.message"), (new StatusInfo(IStatus.ERROR, ex.getMessage())));
            return false;
        }

        preExistingServletNames = WebXMLInspector.getServletNames(document);   
        
        // make a map for possible use of all servlet names and their type names
        Map nameTypeMap = new HashMap();  
        // Builds a map from each servlet name to its declared class name, read from the same
        // parsed document.
        Iterator iter = preExistingServletNames.iterator();
        while(iter.hasNext())
        {
            String name = (String)iter.next();
            nameTypeMap.put(name,WebXMLInspector.getServletType(document,name));   
        }
        
        IStatus status = checkForPreExistingTapestryServlet(nameTypeMap, tapestryServletTypeName, tapestryServletType,jproject);
        if(!status.isOK())
        {
            // A non-OK result means a Tapestry servlet is already declared, so only the nature and
            // jars are added.
            addNatureAndJarsOnly = true; 
        }
           
        return true;
    }

    /**
     * Collects the entries whose class name equals the framework servlet name, or whose class
     * extends the framework servlet type. Example: {"app" ->
     * "org.apache.tapestry.ApplicationServlet"} matches by name, while {"main" -> some subclass}
     * matches only when both types resolve in the project. Any match gives a WARNING status; no
     * match gives OK.
     */
    private IStatus checkForPreExistingTapestryServlet(Map typeNameMap, String tapServTypeName, IType tapServlet,IJavaProject jproject)
    {
        IStatus status = StatusInfo.OK_STATUS;
        ArrayList collector = new ArrayList();
        Iterator iter = typeNameMap.entrySet().iterator();
        while(iter.hasNext())
        {
            Map.Entry entry = (Map.Entry)iter.next();  
            String type = (String)entry.getValue();
            if(tapServTypeName.equals(type))
            {
                collector.add(entry);  
                continue;  
            }
            // Without a resolved framework type there is nothing to test inheritance against, so
            // only exact name matches count.
            if(tapServlet == null)
                continue;
            try
            {
                IType declared = jproject.findType(type); 
                // A servlet class that cannot be found in the project is skipped instead of
                // failing the whole check.
                if(declared == null)
                    continue;
                if(CoreUtils.extendsType(declared,tapServlet))
                    collector.add(entry);
            }
            catch (JavaModelException e)
            {
                 // swallow
            }
        }
        if(!collector.isEmpty())
            status = new StatusInfo(IStatus.WARNING,"");
        return status;
    }
    
    /**
     * @see IActionDelegate#selectionChanged(IAction, ISelection)
     */
    public void selectionChanged(IAction theAction, ISelection selection)
    {
        action = theAction;
        this.selection = selection;
        // Cleared before inspecting the new selection, so every rejection path leaves the action
        // disabled and run() does nothing.
        webProject = null;
        boolean ok = selection instanceof IStructuredSelection;
        if (!ok)
        {
            setActionEnabled(action, false);
            return;
        }
        try
        {
            IResource resource = Util.extractSelection(selection);
            if (resource == null)
            {
                setActionEnabled(action, false);
                return;
            }
            IProject project = resource.getProject();
            if (project != null && project.isAccessible())
            {
                IJavaProject jproject = JavaCore.create(project);
                // A project qualifies only if it is a Java project that exists and has the web
                // nature.
                if (jproject != null && jproject.exists() && J2EEProjectUtil.hasWebNature(project))
                    webProject = new WebProject(project);
            }
            setActionEnabled(action, webProject != null);
        }
        catch (Exception e)
        {
            // Any failure while inspecting the selection is logged and disables the action instead
            // of propagating.
            TapestryPlugin.getDefault();
            TapestryPlugin.log("Error:", e);
            setActionEnabled(action, false);
        }
    }

    /**
     * @see IWorkbenchWindowActionDelegate#init(IWorkbenchWindow)
     */
    public void init(IWorkbenchWindow window)
    {
    }

    /**
     * @see IActionDelegate#dispose()
     */
    public void dispose()
    {

    }

}
