/*
 * Runs a user-visible background job that turns a Java class chosen on a wizard page into a JAX-WS
 * web service. run drives fixed steps in order: optionally generate a delegate implementation
 * class, put the annotation processor jar on the factory path and rebuild, run wsgen into a
 * temporary folder, copy the generated WSDL into the web root, register the port in web.xml and
 * sun-jaxws.xml, then copy and format the generated sources into the output location. The
 * temporary folder is held in tempOutput, which later steps read and getAdapter exposes, so those
 * steps only work after run has created it.
 */
package com.privavik.eclipse.ws.jaxws;

import com.privavik.eclipse.j2eedt.core.JEEProjectManager;
import com.privavik.eclipse.core.util.StatusInfo;
import com.privavik.eclipse.core.ui.util.PlatformSWTUtil;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.easie.core.IAppServer;
import com.privavik.eclipse.j2eedt.core.IWebProject;
import com.privavik.eclipse.j2eedt.xml.XMLFile;
import com.privavik.eclipse.ws.jaxws.wizard.NewJAXWSBottomUpWizardPage;
import com.privavik.eclipse.ws.jaxws.wizard.OverwriteDialog;
import com.privavik.eclipse.ws.xfire.Messages;
import com.privavik.eclipse.ws.xfire.XFireCore;
import com.privavik.eclipse.ws.xfire.wizards.NewWebServiceBottomUpWizardPage;
import com.sun.tools.ws.wscompile.WsgenTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.output.NullOutputStream;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jdt.apt.core.internal.VarJarFactoryContainer;
import org.eclipse.jdt.apt.core.internal.util.FactoryContainer;
import org.eclipse.jdt.apt.core.internal.util.FactoryPath;
import org.eclipse.jdt.apt.core.util.AptConfig;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;

@SuppressWarnings("deprecation")
public class JaxWSBUJob extends Job {

    /**
     * Workspace folder that wsgen writes sources, classes and WSDL into; it stays null until run
     * obtains it, and the WSDL copy, the resource copy and formatting all read from it.
     */
    protected IFolder tempOutput;
    protected NewJAXWSBottomUpWizardPage page;

    public JaxWSBUJob(NewWebServiceBottomUpWizardPage page) {
        super(Messages.JaxWSBUJob_task_generating_jax_ws);
        // Marks the job as started by the user, so the platform reports its progress to the user
        // rather than running it silently.
        setUser(true);
        // The page is narrowed to the JAX-WS wizard page here, so passing any other bottom-up page
        // fails at construction with a ClassCastException.
        this.page = (NewJAXWSBottomUpWizardPage) page;
    }

    /**
     * Callers that ask for an IFolder get the temporary generation folder, which is null before
     * run has created it; any other adapter type goes to the Job default.
     */
    public Object getAdapter(Class adapter) {
        if (adapter == IFolder.class) {
            return tempOutput;
        }
        return super.getAdapter(adapter);

    }

    protected IStatus run(IProgressMonitor monitor) {
        // The whole run is budgeted at 105 ticks; each later step takes a fixed share through
        // worked or newChild.
        SubMonitor progress = SubMonitor.convert(monitor, Messages.JaxWSBUJob_task_generating_bu_ws, 105);
        progress.subTask(Messages.JaxWSBUJob_task_loading_source);

        String delegateClass = page.getDelegateClass();
        String serviceName = page.getServiceName();
        IJavaProject javaProject = page.getJavaProject();

        IType type = null;
        try {
            // The input class is resolved to a type only to find its output location; a Java model
            // failure ends the job with an error status before anything is generated.
            type = javaProject.findType(page.getInputClass());
        } catch (JavaModelException e) {
            return new StatusInfo(IStatus.ERROR, Messages.JaxWSBUJob_error_loading_bean);
        }
        IContainer outputLocation = WSUtils.getOutputLocation(type, javaProject);
        progress.worked(5);

        // -- create service implementation if needed --

        String targetClass = null;
        ICompilationUnit extraCU = null;
        IWebProject webProject = JEEProjectManager.createWebProject(javaProject.getProject());

        Path wsdlPath = null;
        // Without WSDL generation wsdlPath stays null; for a service named Calc it becomes
        // WEB-INF/wsdl/Calc.wsdl, which is relative to the web root and is used both by the
        // delegate generator and when the WSDL is copied.
        if (page.generateWSDL()) {
            wsdlPath = new Path("WEB-INF/wsdl/" + serviceName + ".wsdl"); //$NON-NLS-1$ //$NON-NLS-2$
        }

        // With a delegate class set, a new implementation class is generated and becomes the class
        // wsgen processes; otherwise wsgen runs on the input class itself.
        if (!Util.isNullOrEmpty(delegateClass)) {
            progress.subTask(Messages.JaxWSBUJob_task_generating_service_delegate);
            ImplClassGenerator generator = new ImplClassGenerator(page.getJavaProject(), outputLocation);
            generator.setImplClassFQN(delegateClass);
            generator.setSourceClassName(page.getInputClass(), false);
            generator.setServiceDetails(serviceName, page.getPortName(), page.getTargetNamespace(),
                    page.getParameterStyle());
            generator.generate(null, null, page.soap12Binding(), page.mtomEnabled(), wsdlPath);
            targetClass = delegateClass;

            // The project is built right after the delegate is written, so the new class is
            // compiled before wsgen reads classes from the page's classpath.
            WSUtils.buildProject(javaProject.getProject(), progress.newChild(4));

            try {
                // The delegate's compilation unit is kept for the final formatting step; a lookup
                // failure is only logged and leaves extraCU null.
                extraCU = javaProject.findType(delegateClass).getCompilationUnit();
            } catch (JavaModelException e) {
                XFireCore.getDefault().log(e);
            }
            progress.worked(15);
        } else {
            targetClass = page.getInputClass();
            // No delegate work is done, so the remaining budget is reset to 65 ticks after the 5
            // already used for loading.
            progress.setWorkRemaining(65);
        }

        try {
            // A failure to configure annotation processing or to rebuild is only logged;
            // generation still goes ahead.
            aptGen(javaProject, progress);
        } catch (CoreException e) {
            XFireCore.getDefault().log(e);
        }

        try {
            // Without a temporary folder there is nowhere for wsgen to write, so this failure ends
            // the job with an error.
            tempOutput = WSUtils.getTempFolder(javaProject.getProject(), progress.newChild(5));
        } catch (CoreException e) {
            return new Status(IStatus.ERROR, "com.privavik.eclipse.ws.xfire", //$NON-NLS-1$
                    "Could not create temp generation area", e); //$NON-NLS-1$
        }
        // -- generate classes to temporary destination
        IStatus status = wsGen(targetClass, serviceName, progress);

        // A null status means the error reporter aborted wsgen; in that case, or on an error
        // status, the job stops here after logging, before any WSDL, descriptor or source file is
        // touched.
        if (status == null || status.getSeverity() == IStatus.ERROR) {
            if (status != null)
                XFireCore.getDefault().log(status);
            return WSUtils.OK_STATUS;
        }

        // The WSDL copy needs the files wsgen just wrote into tempOutput, so it runs only after
        // wsGen succeeded.
        manageWSDL(serviceName, webProject, wsdlPath, progress);
        manageWSDescriptors(webProject, targetClass, progress);

        // The lists describe what to copy from the temporary folder to the output location; a null
        // result stops the job with an error.
        List[] resourceLists = OverwriteDialog.getResourceLists(tempOutput, outputLocation, null, null,
                progress.newChild(5));
        if (resourceLists == null)
            return new Status(IStatus.ERROR, "com.privavik.eclipse.ws.xfire", "Error copying generated resources"); //$NON-NLS-1$ //$NON-NLS-2$
        // Any non-null status from the copy is returned as the job result and skips formatting;
        // null means the copy went through.
        status = OverwriteDialog.copyResources(tempOutput, outputLocation, resourceLists[0], resourceLists[1], false,
                progress.newChild(10));
        if (status != null)
            return status;

        // -- format the copied generated sources
        WSUtils.formatCode(resourceLists[0], tempOutput.getProjectRelativePath().segmentCount(), outputLocation,
                javaProject, extraCU, progress.newChild(10));

        // Reaching this point means every step ran, so the remaining progress is marked done.
        progress.done();
        return WSUtils.OK_STATUS;
    }

    /**
     * Registers the single port from the page in web.xml and in sun-jaxws.xml, mapping that port
     * name to implClass. The two manage calls each return the XML file they changed, or null, and
     * the saving is deferred to the display queue, where each non-null file is saved and then
     * released.
     */
    protected void manageWSDescriptors(final IWebProject webProject, String implClass, SubMonitor progress) {
        // create/update WEB.XML and sun-jaxws.xml entries
        final XMLFile[] changedFiles = new XMLFile[2];

        List portNames = new ArrayList();
        portNames.add(page.getPortName());
        changedFiles[0] = JAXWSJob.manageWEBXML(webProject, page.getServiceName(), portNames, null, progress.newChild(5));

        HashMap portImplClassMap = new HashMap();
        portImplClassMap.put(page.getPortName(), implClass);
        changedFiles[1] = JAXWSJob.manageSunJAXWSXML(webProject, portImplClassMap, progress.newChild(5));

        PlatformSWTUtil.postOnDisplayQueue(new Runnable() {
            public void run() {
                // save changed files and release them
                for (int i = 0; i < changedFiles.length; i++) {
                    XMLFile file = changedFiles[i];
                    if (file != null) {
                        file.save();
                        file.release();
                    }
                }
            }
        });
    }

    private void manageWSDL(String serviceName, IWebProject webProject, Path wsdlPath, SubMonitor monitor) {
        // Nothing is copied when the page does not ask for a WSDL; wsdlPath is null in that case
        // anyway.
        if (!page.generateWSDL())
            return;

        SubMonitor progress = SubMonitor.convert(monitor, Messages.JaxWSBUJob_task_copying_wsdl, 15);

        String wsdlFileName = serviceName + ".wsdl"; //$NON-NLS-1$
        // wsgen was given the temporary folder as its -r directory, so the WSDL it wrote is
        // expected there as serviceName.wsdl, for example Calc.wsdl.
        IFile wsdlFile = tempOutput.getFile(new Path(wsdlFileName));
        IContainer webRootFolder = webProject.getWebRootFolder();
        IFile targetWSDL = webRootFolder.getFile(wsdlPath);

        // The manager reads the temporary WSDL and writes it to the web root path chosen in run;
        // the web root is then refreshed so the workspace sees the new file.
        WSDLManager manager = getWSDLManager(wsdlFile, webProject, progress);
        manager.copyTo(targetWSDL);

        WSUtils.refreshLocation(webRootFolder, progress.newChild(5));
    }

    /**
     * The WSDL is passed by its file URI together with the web project's context root and the
     * target server from getTargetServer.
     */
    protected WSDLManager getWSDLManager(IFile wsdlFile, IWebProject webProject, SubMonitor progress) {
        return new WSDLManager(wsdlFile.getLocationURI().toString(), progress.newChild(15), webProject.getContextRoot(),
                true, true, getTargetServer());
    }

    /**
     * The base job supplies no target server; subclasses can override this to hand one to the WSDL
     * manager.
     */
    protected IAppServer getTargetServer() {
        return null;
    }

    /**
     * Builds the wsgen command line and runs the tool in-process. Example: class com.a.Calc with
     * SOAP 1.2 gives com.a.Calc -s dir -r dir -d dir -cp classpath -extension -wsdl:Xsoap1.2
     * -servicename {ns}Calc -portname {ns}CalcPort, where dir is the temporary folder.
     */
    protected IStatus wsGen(String targetClass, String serviceName, IProgressMonitor monitor) {
        SubMonitor progress = SubMonitor.convert(monitor, Messages.JaxWSBUJob_task_generating_classes_wsdl, 20);
        ArrayList<String> args = new ArrayList<String>();
        args.add(targetClass);

        // destination
        String destination = tempOutput.getLocation().toOSString();
        // Generated sources, WSDL and schema, and compiled classes all go to the same temporary
        // folder, which run later copies from as one tree.
        args.add("-s"); //$NON-NLS-1$
        args.add(destination);

        // wsdl & schema location
        args.add("-r"); //$NON-NLS-1$
        args.add(destination);

        // byte code
        args.add("-d"); //$NON-NLS-1$
        args.add(destination);

        // class path
        args.add("-cp"); //$NON-NLS-1$
        args.add(page.getClasspath());

        if (page.generateWSDL()) {
            // SOAP 1.2 WSDL output is only accepted by wsgen in extension mode, which is why
            // -extension comes before -wsdl:Xsoap1.2.
            if (page.soap12Binding()) {
                args.add("-extension"); //$NON-NLS-1$
                args.add("-wsdl:Xsoap1.2"); //$NON-NLS-1$
            } else {
                args.add("-wsdl"); //$NON-NLS-1$
            }
            args.add("-servicename"); //$NON-NLS-1$
            args.add("{" + page.getTargetNamespace() + "}" + serviceName); //$NON-NLS-1$ //$NON-NLS-2$
            args.add("-portname"); //$NON-NLS-1$
            args.add("{" + page.getTargetNamespace() + "}" + page.getPortName()); //$NON-NLS-1$ //$NON-NLS-2$
        }

        // Tool output is discarded; problems reach the job only through the error reporter, which
        // logs them and may show a dialog.
        NullOutputStream nullStream = new NullOutputStream();
        MEConsoleErrorReporter errorReporter = new MEConsoleErrorReporter(nullStream);
        WsgenTool tool = new WsgenTool(nullStream);
        tool.setConsoleErrorReporter(errorReporter);
        tool.run(args.toArray(new String[args.size()]));
        // The reporter sets abort on any error or when the user chose Abort; a null return tells
        // run to stop without further changes.
        if (errorReporter.abort) {
            return null;
        }

        // drop the tool reference and request a collection
        tool = null;
        System.gc();

        progress.worked(15);
        // The folder is refreshed so the workspace sees the files wsgen wrote through the file
        // system.
        WSUtils.refreshLocation(tempOutput, progress.newChild(5));
        return WSUtils.OK_STATUS;
    }

    /**
     * Identifier of the processor jar's factory container; the path starts with a classpath
     * variable, which is why a variable-based jar container is created from it.
     */
    private static final String WS_TOOLS_JAR = "MYECLIPSE_WS_TOOLS_HOME/webservices-tools.jar"; //$NON-NLS-1$

    /**
     * Makes sure the tools jar is on the project's enabled annotation processor factory path,
     * enables annotation processing, and then runs a full Java build. The factory path is saved
     * before processing is enabled and the build runs, so the build already uses the jar.
     */
    protected void aptGen(IJavaProject javaProject, SubMonitor progress) throws CoreException {
        FactoryPath fp = (FactoryPath) AptConfig.getFactoryPath(javaProject);
        Map<FactoryContainer, FactoryPath.Attributes> containers = fp.getEnabledContainers();
        boolean processorPresent = false;
        for (FactoryContainer next : containers.keySet()) {
            // The jar is matched by container id only, so an existing entry is never added a
            // second time.
            if ((WS_TOOLS_JAR.equals(next.getId()))) {
                processorPresent = true;
                break;
            }
        }

        if (!processorPresent) {
            VarJarFactoryContainer container = new VarJarFactoryContainer(new Path(WS_TOOLS_JAR));
            fp.addEntryToHead(container, true, true);
            AptConfig.setFactoryPath(javaProject, fp);
        }
        AptConfig.setEnabled(javaProject, true);
        javaProject.getProject().build(IncrementalProjectBuilder.FULL_BUILD,
                "org.eclipse.jdt.core.javabuilder", null, progress.newChild(10)); //$NON-NLS-1$
    }
}
