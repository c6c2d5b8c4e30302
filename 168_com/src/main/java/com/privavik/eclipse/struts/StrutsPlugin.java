/*
 * Acts as the Eclipse plug-in activator for the Struts tooling: the constructor records the single
 * instance, loads a resource bundle and registers itself with ProjectEclipseUtils as the
 * edit-context finder, and earlyStartup/shutdown start and stop the shared StrutsSelectionManager.
 * The static helpers depend on that stored instance, because getActiveWorkbenchWindow and error
 * both go through getDefault(), which returns null until the constructor has run. The instance
 * methods find the active Struts config editor, module and project from the workbench, and list
 * Struts-enabled web projects by filtering J2EECore's web projects through StrutsProjectRegistry.
 * The class also fills the image registry and the preference defaults, and turns a selected model
 * element's XML block into a ConfigHolder.
 */
package com.privavik.eclipse.struts;

import com.privavik.eclipse.core.PrivavikPlugin;
import com.privavik.eclipse.j2eedt.core.IWebProject;
import com.privavik.eclipse.j2eedt.core.J2EECore;
import com.privavik.eclipse.struts.editor.model.StrutsModelElement;
import com.privavik.eclipse.struts.editor.model.StrutsModelUtils;
import com.privavik.eclipse.struts.editor.model.StrutsModuleRef;
import com.privavik.eclipse.struts.editor.modeler.core.StrutsConstants;
import com.privavik.eclipse.struts.editor.multipage.StrutsConfigEditor;
import com.privavik.struts.easystruts.core.StrutsProject;
import com.privavik.struts.easystruts.core.StrutsProjectRegistry;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.easystruts.eclipse.EasyStrutsPlugin;
import org.easystruts.eclipse.utils.IStrutsEditContextFinder;
import org.easystruts.eclipse.utils.ProjectEclipseUtils;
import org.easystruts.struts.config.ConfigHolder;
import org.easystruts.struts.config.EasyStrutsConfigLoader;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMNode;

public class StrutsPlugin extends PrivavikPlugin
  implements IStrutsEditContextFinder,
    IStartup
{

    public static final boolean DEBUG                   = false;

    // Image Resources
    public static java.lang.String EDITOR_TREE_IMAGE = "editor_treeico";
    
    /**
     * Keys under which initializeImageRegistry stores the wizard banner descriptors. They are
     * already lowercase, so getImage and getImageDescriptor, which lowercase the key before
     * lookup, find them unchanged.
     */
    public static java.lang.String DATASOURCE_WIZ_IMAGE = "datasource_wizban";
    public static java.lang.String FORMBEAN_WIZ_IMAGE = "frombean_wizban";
    public static java.lang.String EXCEPTION_WIZ_IMAGE = "exception_wizban";
    public static java.lang.String FORWARD_WIZ_IMAGE = "forward_wizban";
    public static java.lang.String ACTION_WIZ_IMAGE = "action_wizban";
    public static java.lang.String MSGRESOURCES_WIZ_IMAGE = "msgresources_wizban";
    public static java.lang.String PLUGIN_WIZ_IMAGE = "plugin_wizban";
    public static java.lang.String MODULE_WIZ_IMAGE = "module_wizban";
    public static java.lang.String STRUTS_ENABLE_WIZ_IMAGE = "struts_enable_wizban";
    
    /**
     * Flow view image keys. FLOW_JSP_IMAGE, FLOW_HTML_IMAGE, FLOW_XML_IMAGE and FLOW_ACTION_IMAGE
     * are passed to reg.put twice in initializeImageRegistry, once in the flow view block and once
     * in the page flow toolbar block.
     */
    public static java.lang.String FLOW_JSP_IMAGE   = "flow_jsp";
    public static java.lang.String FLOW_HTML_IMAGE  = "flow_html";
    public static java.lang.String FLOW_XML_IMAGE   = "flow_xml";
    public static java.lang.String FLOW_ACTION_IMAGE  = "flow_action";
    public static java.lang.String FLOW_ACTION_FORWARD_IMAGE  = "flow_action_forward";
    public static java.lang.String FLOW_FORWARD_IMAGE = "flow_forward";
    public static java.lang.String FLOW_START_IMAGE = "flow_start";
    public static java.lang.String FLOW_WEB_IMAGE = "flow_web";
    public static java.lang.String FLOW_ERROR_IMAGE = "flow_error";
    public static java.lang.String FLOW_REFRESH_IMAGE = "flow_refresh";
    public static java.lang.String FLOW_EXPORT_IMAGE = "flow_export";
        
    /**
     * Palette image keys in a 16 pixel size, named by their "16" suffix; the matching 24 pixel
     * keys follow. Each key is registered with a file of the same size under
     * icons/modeler/palette.
     */
    public static java.lang.String PALETTE_ACTION_IMAGE16 = "palette_action16";
    public static java.lang.String PALETTE_ACTIONFORWARD_IMAGE16 = "palette_actionforward16";
    public static java.lang.String PALETTE_WEBPAGE_IMAGE16 = "palette_web16";
    public static java.lang.String PALETTE_GLOBAL_FORWARD_IMAGE16 = "palette_global_forward16";
    public static java.lang.String PALETTE_CONNECTION_IMAGE16 = "palette_connection16";
    public static java.lang.String PALETTE_FORWARD_IMAGE16 = "palette_forward16";
    public static java.lang.String PALETTE_JSP_IMAGE16 = "palette_jsp16";
    public static java.lang.String PALETTE_XML_IMAGE16 = "palette_xml16";
    public static java.lang.String PALETTE_HTML_IMAGE16 = "palette_html16";
    public static java.lang.String PALETTE_APPLET_IMAGE16 = "palette_applet16";
    
    
    /**
     * The 24 pixel palette keys. The action forward entry exists only in the 16 pixel group, so no
     * 24 pixel action forward image is registered.
     */
    public static java.lang.String PALETTE_ACTION_IMAGE24 = "palette_action24";
    public static java.lang.String PALETTE_WEBPAGE_IMAGE24 = "palette_web24";
    public static java.lang.String PALETTE_GLOBAL_FORWARD_IMAGE24 = "palette_global_forward24";
    public static java.lang.String PALETTE_CONNECTION_IMAGE24 = "palette_connection24";
    public static java.lang.String PALETTE_FORWARD_IMAGE24 = "palette_forward24";   
    public static java.lang.String PALETTE_JSP_IMAGE24 = "palette_jsp24";
    public static java.lang.String PALETTE_XML_IMAGE24 = "palette_xml24";
    public static java.lang.String PALETTE_HTML_IMAGE24 = "palette_html24";
    public static java.lang.String PALETTE_APPLET_IMAGE24 = "palette_applet24";
        
    /**
     * Uppercase keys put into the registry next to their lowercase file extension keys. getImage
     * lowercases its argument, so a lookup with "HTML" actually reads the "html" entry, which
     * holds the same descriptor.
     */
    public static final String HTML_IMAGE16 = "HTML";
    public static final String JSP_IMAGE16 = "JSP";
    public static final String XML_IMAGE16 = "XML";
    public static final String FILE_IMAGE16 = "FILE";
    
    public static java.lang.String MODULE_TREE_IMAGE = "module";
        
    /**
     * Returned by getId() and used as the plug-in id on every Status that error() logs.
     */
    public static final String PLUGIN_ID = "com.privavik.eclipse.struts";
    
    //Problem marker
    public static final String STRUTS_CONFIG_PROBMARKER_ID = "com.privavik.eclipse.struts.StrutsConfigError";
    
    //Editor id
    public static final String STRUTSCONFIG_EDITOR_ID = "com.privavik.eclipse.struts.strutsconfigeditor";   
    
    //Outline ID
    public static final String OUTLINE_VIEW_ID = "com.privavik.eclipse.struts.outline";
    
    public static final String DEFAULT_MODULE_NAME = "<default>";
    
    private static final boolean   out   = true;
    //Preferences
    public static final String ROOT_PREF_PAGE_ID = "org.easystruts.eclipse.preferences.capabilities.strutsPreferencePage";
    public static final String STRUTS_PREF_RC2_UPGRADED = "me.rc2.upgraded";   
    
    /**
     * The single instance of this plugin.
     */
    private static StrutsPlugin plugin;

    /**
     * Resource bundle used for this plugin.
     */
    private ResourceBundle      resourceBundle;

    /**
     * Creates a new instance.
     *
     * @param pluginDescriptor
     */
    public StrutsPlugin()
    {
        super();
        // The singleton is stored before anything else runs, so getDefault() already works for
        // code called later in this constructor, including the registration at the end.
        plugin = this;
        try
        {            
            // A missing bundle is not fatal: getResourceBundle() then returns null, and callers
            // must allow for that.
            resourceBundle = ResourceBundle
            			.getBundle("zzz.zzzPluginResources"); //NON-NLS-1
        }
        catch (MissingResourceException ex)
        {
            resourceBundle = null;
        }
        
        /*
         * Set EasyStruts utils to use a reference to this plugin which implements IStrutsEditContextFinder
         */
        ProjectEclipseUtils.setStrutsEditContextFinder(this);
    }

    /**
     * Return the current active plugin
     *
     * @return Returns the currently active plugin
     */
    public static StrutsPlugin getDefault()
    {
        // Null until the framework has constructed the plug-in. Every static helper that goes
        // through getDefault() relies on this being set.
        return plugin;
    }

    public static String getId()
    {
        return PLUGIN_ID;
    }
    
    public static IWorkspace getWorkspace()
    {
        // A shortcut to the workspace singleton, so callers don't need to import ResourcesPlugin.
        return ResourcesPlugin.getWorkspace();
    }

    /**
     * IStartup callback that the workbench runs after startup. It delegates to customStartup and
     * only prints a CoreException, so a failure there doesn't stop the workbench from starting.
     */
    public void earlyStartup()
    {
        try
        {
            customStartup();
        }
        catch (CoreException ex)
        {
            ex.printStackTrace();
        }
    }
    
    /**
     * Starts the shared selection manager, which supports multi-selection in the navigation tree.
     * shutdown() stops it, so the two calls form a pair across the plug-in's lifetime.
     */
    public void customStartup() throws CoreException
    {   
        //start the selection manager to enable selecting multiple items from the navigation tree
        StrutsSelectionManager.getSingleton().startup();
        
        IPreferenceStore prefStore = this.getPreferenceStore();

    }
    

    public void shutdown() throws CoreException
    {   
        // The selection manager is stopped before the superclass shuts the plug-in down, so it is
        // released while the plug-in is still active.
        StrutsSelectionManager.getSingleton().shutdown();
        super.shutdown();
    }
    
    /**
     * Returns the plugin's resource resourceBundle.
     *
     * @return Returns the plugin's resource resourceBundle.
     */
    public ResourceBundle getResourceBundle() {
		// May be null when the bundle failed to load in the constructor.
		return resourceBundle;
	}

    

    /**
     * Returns the config editor for the module's config file. An editor already open on the same
     * input is reused; otherwise the editor is opened with STRUTSCONFIG_EDITOR_ID. It returns null
     * when the module has no config path, when opening fails, or when the part found is not a
     * StrutsConfigEditor. The shouldLaunch argument is not read in this method.
     */
    public StrutsConfigEditor getStrutsConfigEditor(final StrutsModuleRef theModuleRef, boolean shouldLaunch) {
        final IPath path = theModuleRef.configPath;
        if (path == null) { // abort
            return null;
        }
        
        // getFile only builds a handle and does not need the file to exist, which is why existence
        // is checked separately below.
        IFile configFile = ResourcesPlugin.getWorkspace().getRoot().getFile(path);
        if (!configFile.exists()) {
            // A missing file is logged but not treated as an abort, so the method still goes on
            // and tries to find or open an editor on that handle.
            this.getDefault().log("no configfile found: "+path);  
        }
        
        FileEditorInput input = new FileEditorInput(configFile);
        // findEditor matches by editor input, and FileEditorInput compares its file. A second
        // request for the same config file therefore brings back the open editor instead of
        // opening a duplicate.
        IEditorPart part = EasyStrutsPlugin.getActiveWorkbenchWindow().getActivePage().findEditor(input);
        if (part == null){
            try {
                part = EasyStrutsPlugin.getActiveWorkbenchWindow().getActivePage().openEditor(input,STRUTSCONFIG_EDITOR_ID);
            } catch (PartInitException e) {
                // A PartInitException is swallowed here, so the instanceof test below turns the
                // failure into a null return.
                part = null;
            }
        }
    	
        return part instanceof StrutsConfigEditor ? (StrutsConfigEditor)part :null;
    }

    /**
     * Null when no editor is active or the active editor is a different kind.
     */
    public StrutsConfigEditor getActiveStrutsConfigEditor() {
        IEditorPart editor = getActiveEditor();
        return editor instanceof StrutsConfigEditor ? (StrutsConfigEditor)editor :null;
    }
    
	/**
	 * Both an active config editor and a selected project are needed. The editor's module counts
	 * only when its project has the same name as the selected one. For example, with the editor on
	 * project "shop" and "admin" selected in the navigator, the result is null.
	 */
	public StrutsModuleRef getActiveStrutsModuleRef() {
	    StrutsConfigEditor editor = getActiveStrutsConfigEditor();
	    IProject prj = ProjectEclipseUtils.getSelectedProject();
	    
        if (editor == null || prj==null) {
        	return null;
        }
        
        if (!editor.getProject().getName().equals(prj.getName())) {
        	return null;
        }
        
	    return editor.getModuleRef();
	}
	
    public String getActiveStrutsModuleName() {
        /*
         * Finds the active config editor and returns the module name,
         * or null if there is no active module
         */
        StrutsModuleRef moduleRef = getActiveStrutsModuleRef();
        // Reads the moduleName field directly, so a null result means either no active module or a
        // module whose name field is null.
        return moduleRef != null ? moduleRef.moduleName : null;
    }
    
    public StrutsProject getActiveStrutsProject()
    {
        StrutsModuleRef moduleRef = getActiveStrutsModuleRef();
        // Builds a new StrutsProject around the module's project on each call, without asking
        // StrutsProjectRegistry, so two calls return distinct objects.
        StrutsProject result = moduleRef != null ? new StrutsProject(moduleRef.getProject()) : null;
        return result;
    }
    
    
    /**
     * Returns the selected element only when the selection is structured, holds exactly one item,
     * and that item is a StrutsModelElement of type ACTION_TAG. Any other selection, including
     * several actions at once, gives null.
     */
    public StrutsModelElement getActiveAction()
    {
    	StrutsModelElement result = null;
    	ISelection selection = getActiveWorkbenchWindow().getSelectionService().getSelection();
    	if (selection instanceof IStructuredSelection)
    	{ 
    		IStructuredSelection structSelection = (IStructuredSelection)selection; 
    		// With zero or several selected items the method returns at once, so a multi-selection
    		// never yields an action.
    		if (structSelection.size() != 1)
    			return null;
    		Object selectObj = structSelection.getFirstElement();

    			if (selectObj instanceof StrutsModelElement)
    			{
    				StrutsModelElement element = (StrutsModelElement)selectObj;
    				// 12 is the action element type
    				if (element.getType() == StrutsModelElement.ACTION_TAG)
    					result =  element;
    			}    			
    	}
    	return result;    	
    }    


    /**
     * The root model element of the active config editor, or null when the active editor is
     * missing or is another kind.
     */
    public static StrutsModelElement getActiveStrutsModel() {
        final IEditorPart editor = getActiveEditor();
        if (editor != null) {
            if (editor instanceof StrutsConfigEditor) {
                final StrutsConfigEditor strutsConfigEditor = (StrutsConfigEditor)editor;
                return strutsConfigEditor.getStrutsRootElement();
            }
        }
        return null;
    }

    public static Shell getActiveWorkbenchShell() {
        IWorkbenchWindow window = getActiveWorkbenchWindow();
        // Guards against there being no active workbench window, for example when called from a
        // non-UI thread, where the workbench has none.
        if (window != null) {
            return window.getShell();
        }
        return null;
    }

    public static IEditorPart getActiveEditor() {
        // Chains window → page → editor with no null checks, so it needs an active window and page
        // to be present.
        return getActiveWorkbenchWindow().getActivePage().getActiveEditor();
    }

    public static IWorkbenchWindow getActiveWorkbenchWindow() {
        return getDefault().getWorkbench().getActiveWorkbenchWindow();
    }
    
    /**
     * A version of -1 means no filter on the Struts version, as the negative test in the overload
     * shows.
     */
    public static IWebProject[] getStrutsEnabledWebProjects() {
        return getStrutsEnabledWebProjects(-1);
    }
    
    /**
     * Returns web projects that StrutsProjectRegistry knows as Struts projects. A negative
     * theVersionNum accepts any version; otherwise the version must match exactly. For example,
     * with registered projects at versions 1, 1 and 2 and theVersionNum 1, two projects come back.
     * Projects with no registry entry are always left out.
     */
    public static IWebProject[] getStrutsEnabledWebProjects(int theVersionNum) {
        // first - find all Web Projects
            List list = J2EECore.getDefault().getWebProjectsList();
        if (list.isEmpty()) {
            // An empty web project list short-circuits to a new empty array, so callers never get
            // null.
            return new IWebProject[0];
        }
        
        // second - filter out those not struts-enabled
        int sz = list.size();
        ArrayList strutsList = new ArrayList(sz);
        for (int i=0; i<sz; i++) {
            IWebProject webProject = (IWebProject)list.get(i);
            StrutsProject strutsProject = StrutsProjectRegistry.getSingleton().getStrutsProject(webProject.getProject());
            // A null StrutsProject means the registry doesn't see the project as Struts-enabled,
            // and that decides exclusion before the version is compared.
            if (strutsProject != null && (theVersionNum<0 || theVersionNum == strutsProject.getStrutsVersion())) {
                strutsList.add(webProject);
            }
        }
        
        // return resulting array
        return (IWebProject[])strutsList.toArray(new IWebProject[strutsList.size()]);
    }
    
    public static String[] getStrutsEnabledWebProjectNames () {
        return getStrutsEnabledWebProjectNames(-1);
    }
    
    /**
     * Maps the filtered projects to their names and sorts them with String's natural order, which
     * is case-sensitive. For example, "beta" and "Alpha" come back as "Alpha", "beta", because
     * uppercase letters sort first.
     */
    public static String[] getStrutsEnabledWebProjectNames (int theVersionNum) {
        // first - find Web Projects Names
        IWebProject[] webProjects = getStrutsEnabledWebProjects(theVersionNum);
        // Returns an empty array rather than null when nothing matches, like
        // getStrutsEnabledWebProjects.
        if (webProjects.length==0) {
            return new String[0];
        }
        
        // second - create resulting array
        ArrayList nameList = new ArrayList(webProjects.length);
        for (int i=0; i<webProjects.length; i++) {
            nameList.add(webProjects[i].getName());
        }
        
        // third - sort resulting array
        String[] names = (String[])nameList.toArray(new String[nameList.size()]);
        java.util.Arrays.sort(names);
        
        // return resulting names
        return names;
    }
    
    /**
     * Logs at ERROR severity to the plug-in log, using Status.ERROR both as severity and as the
     * status code. String.valueOf turns a null message into the text "null" instead of failing.
     */
    public static void error (String theMsg, Throwable theThrowable) {
        StrutsPlugin plugin = getDefault();
        plugin.getLog().log(new Status(Status.ERROR, PLUGIN_ID, Status.ERROR, String.valueOf(theMsg), theThrowable));
    }


    public org.eclipse.swt.graphics.Image getImage(String key) {
        // The key is lowercased before lookup, so "JSP" and "jsp" reach the same entry. A key with
        // nothing registered under its lowercase form yields null.
        return getImageRegistry().get(key.toLowerCase());
    }
    
    public org.eclipse.jface.resource.ImageDescriptor getImageDescriptor(String key) {
        // Same lowercase lookup as getImage, but returns the descriptor without creating an image.
        return getImageRegistry().getDescriptor(key.toLowerCase());
    }
    
    /*
     * @see AbstractUIPlugin#initializeImageRegistry(ImageRegistry)
     */
    protected void initializeImageRegistry(ImageRegistry reg) {
        // The framework calls this when the image registry is first needed, and it fills the
        // registry with descriptors only. Images are created on first get.
        ImageDescriptor descriptor = null;
        URL url = null;
        
        // retrieve the images for the tree, keyed by element type
        try {
            // Every URL is resolved against the bundle's root entry. All registrations share one
            // try block, so a MalformedURLException at any step skips every registration after it.
            url = new URL(StrutsPlugin.getDefault().getBundle().getEntry("/"), "icons/datasources.gif");
            descriptor = ImageDescriptor.createFromURL(url);
            // Numeric keys are the element type values the tree asks for. For instance, the
            // existing comment in getActiveAction ties 12 to the action element type, which is why
            // action.gif goes under "12" below.
            reg.put("2", descriptor);

            url = new URL(StrutsPlugin.getDefault().getBundle().getEntry("/"), "icons/datasource.gif");
            descriptor = ImageDescriptor.createFromURL(url);
            reg.put("3", descriptor);

            url = new URL(StrutsPlugin.getDefault().getBundle().getEntry("/"), "icons/formbeans.gif");
            descriptor = ImageDescriptor.createFromURL(url);
            reg.put("4", descriptor);

            url = new URL(StrutsPlugin.getDefault().getBundle().getEntry("/"), "icons/formbean.gif");
            descriptor = ImageDescriptor.createFromURL(url);
            reg.put("5", descriptor);

            url = new URL(StrutsPlugin.getDefault().getBundle().getEntry("/"), "icons/global_exceptions.gif");
            descriptor = ImageDescriptor.createFromURL(url);
            reg.put("6", descriptor);

            url = new URL(StrutsPlugin.getDefault().getBundle().getEntry("/"), "icons/exception.gif");
            descriptor = ImageDescriptor.createFromURL(url);
            reg.put("7", descriptor);

            url = new URL(StrutsPlugin.getDefault().getBundle().getEntry("/"), "icons/global_forwards.gif");
            descriptor = ImageDescriptor.createFromURL(url);
            reg.put("8", descriptor);

            url = new URL(StrutsPlugin.getDefault().getBundle().getEntry("/"), "icons/forward.gif");
            descriptor = ImageDescriptor.createFromURL(url);
            reg.put("9", descriptor);

            url = new URL(StrutsPlugin.getDefault().getBundle().getEntry("/"), "icons/action_mappings.gif");
            descriptor = ImageDescriptor.createFromURL(url);
            reg.put("10", descriptor);

            url = new URL(StrutsPlugin.getDefault().getBundle().getEntry("/"), "icons/action.gif");
            descriptor = ImageDescriptor.createFromURL(url);
            reg.put("12", descriptor);
            // The action icon is also stored under "do", so a lookup by that extension-style key
            // gets the same descriptor as element type 12.
            reg.put("do", descriptor);

            url = new URL(StrutsPlugin.getDefault().getBundle().getEntry("/"), "icons/controller.gif");
            descriptor = ImageDescriptor.createFromURL(url);
            reg.put("13", descriptor);
            
            url = new URL(StrutsPlugin.getDefault().getBundle().getEntry("/"), "icons/message_resources.gif");
            descriptor = ImageDescriptor.createFromURL(url);
            reg.put("15", descriptor);
            
            url = new URL(StrutsPlugin.getDefault().getBundle().getEntry("/"), "icons/plugin.gif");
            descriptor = ImageDescriptor.createFromURL(url);
            reg.put("17", descriptor);                        

            url = new URL(StrutsPlugin.getDefault().getBundle().getEntry("/"), "icons/file.gif");
            descriptor = ImageDescriptor.createFromURL(url);
            // FILE_IMAGE16 is stored as "FILE". A lookup through getImage lowercases it to "file",
            // which is not put in this method.
            reg.put(StrutsPlugin.FILE_IMAGE16, descriptor);                        
                        
            url = new URL(StrutsPlugin.getDefault().getBundle().getEntry("/"), "icons/java-small.gif");
            descriptor = ImageDescriptor.createFromURL(url);
            // Extension keys such as "java", "jsp" and "html" allow an icon to be looked up by a
            // file's extension.
            reg.put("java", descriptor);
            
            url = new URL(StrutsPlugin.getDefault().getBundle().getEntry("/"), "icons/jsp-small.png");
            descriptor = ImageDescriptor.createFromURL(url);
            // One descriptor serves several JSP-like extensions and the uppercase JSP_IMAGE16 key,
            // so they all show the same picture.
            reg.put("jsp", descriptor);
            reg.put("jspf", descriptor);
            reg.put("jsf", descriptor);
            reg.put("JSP", descriptor);

            url = new URL(StrutsPlugin.getDefault().getBundle().getEntry("/"), "icons/html-small.png");
            descriptor = ImageDescriptor.createFromURL(url);
            reg.put("htm", descriptor);
            reg.put("html", descriptor);
            reg.put("HTML", descriptor);
            
            url = new URL(StrutsPlugin.getDefault().getBundle().getEntry("/"), "icons/xml-small.png");
            descriptor = ImageDescriptor.createFromURL(url);
            reg.put("xml", descriptor);
            reg.put("XML", descriptor);
            
            url = new URL(StrutsPlugin.getDefault().getBundle().getEntry("/"), "icons/key1.gif");
            descriptor = ImageDescriptor.createFromURL(url);
            reg.put("key", descriptor);
            
            url = new URL(StrutsPlugin.getDefault().getBundle().getEntry("/"), "icons/actionforward.gif");
            descriptor = ImageDescriptor.createFromURL(url);
            reg.put("action-forward", descriptor);
            
            /// WIZARD icon mappings
            
            url = new URL(StrutsPlugin.getDefault().getBundle().getEntry("/"), "icons/wizban/datasource_wizban.gif");
            // Wizard banner images, each stored under the matching *_WIZ_IMAGE key declared at the
            // top of the class.
            descriptor = ImageDescriptor.createFromURL(url);
            reg.put(DATASOURCE_WIZ_IMAGE, descriptor);

            url = new URL(StrutsPlugin.getDefault().getBundle().getEntry("/"), "icons/wizban/formbean_wizban.gif");
            descriptor = ImageDescriptor.createFromURL(url);
            reg.put(FORMBEAN_WIZ_IMAGE, descriptor);

            url = new URL(StrutsPlugin.getDefault().getBundle().getEntry("/"), "icons/wizban/exception_wizban.gif");
            descriptor = ImageDescriptor.createFromURL(url);
            reg.put(EXCEPTION_WIZ_IMAGE, descriptor);
            
            url = new URL(StrutsPlugin.getDefault().getBundle().getEntry("/"), "icons/wizban/forward_wizban.gif");
            descriptor = ImageDescriptor.createFromURL(url);
            reg.put(FORWARD_WIZ_IMAGE, descriptor);
            
            url = new URL(StrutsPlugin.getDefault().getBundle().getEntry("/"), "icons/wizban/action_wizban.gif");
            descriptor = ImageDescriptor.createFromURL(url);
            reg.put(ACTION_WIZ_IMAGE, descriptor);
            
            url = new URL(StrutsPlugin.getDefault().getBundle().getEntry("/"), "icons/wizban/message_resources_wizban.gif");
            descriptor = ImageDescriptor.createFromURL(url);
            reg.put(MSGRESOURCES_WIZ_IMAGE, descriptor);

            url = new URL(StrutsPlugin.getDefault().getBundle().getEntry("/"), "icons/wizban/plugin_wizban.gif");
            descriptor = ImageDescriptor.createFromURL(url);
            reg.put(PLUGIN_WIZ_IMAGE, descriptor);
            
            url = new URL(StrutsPlugin.getDefault().getBundle().getEntry("/"), "icons/wizban/module_wizban.gif");
            descriptor = ImageDescriptor.createFromURL(url);
            reg.put(MODULE_WIZ_IMAGE, descriptor);

            url = new URL(StrutsPlugin.getDefault().getBundle().getEntry("/"), "icons/wizban/struts_enable_wizban.gif");
            descriptor = ImageDescriptor.createFromURL(url);
            reg.put(STRUTS_ENABLE_WIZ_IMAGE, descriptor);
            
            //Flow view icons
            url = new URL(StrutsPlugin.getDefault().getBundle().getEntry("/"), "icons/flow/flow_view_forward.gif");
            descriptor = ImageDescriptor.createFromURL(url);
            // FLOW_START_IMAGE uses the flow_view_forward picture from icons/flow, which is a
            // different folder from the one used for FLOW_FORWARD_IMAGE further down.
            reg.put(FLOW_START_IMAGE, descriptor);
            
            url = new URL(StrutsPlugin.getDefault().getBundle().getEntry("/"), "icons/flow/flow_view_JSP.gif");
            descriptor = ImageDescriptor.createFromURL(url);
            reg.put(FLOW_JSP_IMAGE, descriptor);
            
            url = new URL(StrutsPlugin.getDefault().getBundle().getEntry("/"), "icons/flow/flow_view_HTML.gif");
            descriptor = ImageDescriptor.createFromURL(url);
            reg.put(FLOW_HTML_IMAGE, descriptor);
 
            
            url = new URL(StrutsPlugin.getDefault().getBundle().getEntry("/"), "icons/flow/flow_view_XML.gif");
            descriptor = ImageDescriptor.createFromURL(url);
            reg.put(FLOW_XML_IMAGE, descriptor);
            
            url = new URL(StrutsPlugin.getDefault().getBundle().getEntry("/"), "icons/flow/flow_view_action.gif");
            descriptor = ImageDescriptor.createFromURL(url);
            reg.put(FLOW_ACTION_IMAGE, descriptor);         

            url = new URL(StrutsPlugin.getDefault().getBundle().getEntry("/"), "icons/editor.gif");
            descriptor = ImageDescriptor.createFromURL(url);
            // Icons for the editor node and module node of the tree, stored under
            // EDITOR_TREE_IMAGE and MODULE_TREE_IMAGE.
            reg.put(EDITOR_TREE_IMAGE, descriptor);
            
            url = new URL(StrutsPlugin.getDefault().getBundle().getEntry("/"), "icons/module.gif");
            descriptor = ImageDescriptor.createFromURL(url);
            reg.put(MODULE_TREE_IMAGE, descriptor);

            //Graphic Modeler icons   
            url = new URL(StrutsPlugin.getDefault().getBundle().getEntry("/"), "icons/modeler/palette/palette_action16.gif");
            descriptor = ImageDescriptor.createFromURL(url);
            // Palette images for the graphic modeler, with 16 and 24 pixel files put under the key
            // of the matching size.
            reg.put(PALETTE_ACTION_IMAGE16, descriptor);

            url = new URL(StrutsPlugin.getDefault().getBundle().getEntry("/"), "icons/modeler/palette/palette_action24.gif");
            descriptor = ImageDescriptor.createFromURL(url);
            reg.put(PALETTE_ACTION_IMAGE24, descriptor);

            url = new URL(StrutsPlugin.getDefault().getBundle().getEntry("/"), "icons/modeler/palette/palette_actionforward16.gif");
            descriptor = ImageDescriptor.createFromURL(url);
            reg.put(PALETTE_ACTIONFORWARD_IMAGE16, descriptor);

            url = new URL(StrutsPlugin.getDefault().getBundle().getEntry("/"), "icons/modeler/palette/palette_global_forward16.gif");
            descriptor = ImageDescriptor.createFromURL(url);
            reg.put(PALETTE_GLOBAL_FORWARD_IMAGE16, descriptor);

            url = new URL(StrutsPlugin.getDefault().getBundle().getEntry("/"), "icons/modeler/palette/palette_global_forward24.gif");
            descriptor = ImageDescriptor.createFromURL(url);
            reg.put(PALETTE_GLOBAL_FORWARD_IMAGE24, descriptor);
            
            url = new URL(StrutsPlugin.getDefault().getBundle().getEntry("/"), "icons/modeler/palette/palette_webpage16.gif");
            descriptor = ImageDescriptor.createFromURL(url);
            reg.put(PALETTE_WEBPAGE_IMAGE16, descriptor);
            
            url = new URL(StrutsPlugin.getDefault().getBundle().getEntry("/"), "icons/modeler/palette/palette_webpage24.gif");
            descriptor = ImageDescriptor.createFromURL(url);
            reg.put(PALETTE_WEBPAGE_IMAGE24, descriptor);
            
            url = new URL(StrutsPlugin.getDefault().getBundle().getEntry("/"), "icons/modeler/palette/palette_jsp16.gif");
            descriptor = ImageDescriptor.createFromURL(url);
            reg.put(PALETTE_JSP_IMAGE16, descriptor);

            url = new URL(StrutsPlugin.getDefault().getBundle().getEntry("/"), "icons/modeler/palette/palette_jsp24.gif");
            descriptor = ImageDescriptor.createFromURL(url);
            reg.put(PALETTE_JSP_IMAGE24, descriptor);
            
            url = new URL(StrutsPlugin.getDefault().getBundle().getEntry("/"), "icons/modeler/palette/palette_xml16.gif");
            descriptor = ImageDescriptor.createFromURL(url);
            reg.put(PALETTE_XML_IMAGE16, descriptor);
            
            url = new URL(StrutsPlugin.getDefault().getBundle().getEntry("/"), "icons/modeler/palette/palette_xml24.gif");
            descriptor = ImageDescriptor.createFromURL(url);
            reg.put(PALETTE_XML_IMAGE24, descriptor);

            url = new URL(StrutsPlugin.getDefault().getBundle().getEntry("/"), "icons/modeler/palette/palette_html16.gif");
            descriptor = ImageDescriptor.createFromURL(url);
            reg.put(PALETTE_HTML_IMAGE16, descriptor);
            
            url = new URL(StrutsPlugin.getDefault().getBundle().getEntry("/"), "icons/modeler/palette/palette_html24.gif");
            descriptor = ImageDescriptor.createFromURL(url);
            reg.put(PALETTE_HTML_IMAGE24, descriptor);
  
            url = new URL(StrutsPlugin.getDefault().getBundle().getEntry("/"), "icons/modeler/palette/palette_webpage16.gif");
            descriptor = ImageDescriptor.createFromURL(url);
            // The applet palette keys are given the webpage image files, so the applet and webpage
            // palette entries show the same picture.
            reg.put(PALETTE_APPLET_IMAGE16, descriptor);
            
            url = new URL(StrutsPlugin.getDefault().getBundle().getEntry("/"), "icons/modeler/palette/palette_webpage24.gif");
            descriptor = ImageDescriptor.createFromURL(url);
            reg.put(PALETTE_APPLET_IMAGE24, descriptor);
            
            url = new URL(StrutsPlugin.getDefault().getBundle().getEntry("/"), "icons/modeler/palette/palette_forward16.gif");
            descriptor = ImageDescriptor.createFromURL(url);
            reg.put(PALETTE_FORWARD_IMAGE16, descriptor);
            
            url = new URL(StrutsPlugin.getDefault().getBundle().getEntry("/"), "icons/modeler/palette/palette_forward24.gif");
            descriptor = ImageDescriptor.createFromURL(url);
            reg.put(PALETTE_FORWARD_IMAGE24, descriptor);

            url = new URL(StrutsPlugin.getDefault().getBundle().getEntry("/"), "icons/modeler/palette/palette_connection16.gif");
            descriptor = ImageDescriptor.createFromURL(url);
            reg.put(PALETTE_CONNECTION_IMAGE16, descriptor);

            url = new URL(StrutsPlugin.getDefault().getBundle().getEntry("/"), "icons/modeler/palette/palette_connection24.gif");
            descriptor = ImageDescriptor.createFromURL(url);
            reg.put(PALETTE_CONNECTION_IMAGE24, descriptor);

            /* Page Flow Sub Toolbar Buttons  */
            
            url = new URL(StrutsPlugin.getDefault().getBundle().getEntry("/"), "icons/modeler/flow_view_html.gif");
            descriptor = ImageDescriptor.createFromURL(url);
            // These toolbar images are put under the flow keys, some of which were already used
            // above, and they come from icons/modeler instead of icons/flow.
            reg.put(FLOW_HTML_IMAGE, descriptor);
            
            url = new URL(StrutsPlugin.getDefault().getBundle().getEntry("/"), "icons/modeler/flow_view_jsp.gif");
            descriptor = ImageDescriptor.createFromURL(url);
            reg.put(FLOW_JSP_IMAGE, descriptor);

            url = new URL(StrutsPlugin.getDefault().getBundle().getEntry("/"), "icons/modeler/flow_view_xml.gif");
            descriptor = ImageDescriptor.createFromURL(url);
            reg.put(FLOW_XML_IMAGE, descriptor);

            url = new URL(StrutsPlugin.getDefault().getBundle().getEntry("/"), "icons/modeler/flow_view_action.gif");
            descriptor = ImageDescriptor.createFromURL(url);
            reg.put(FLOW_ACTION_IMAGE, descriptor);

            url = new URL(StrutsPlugin.getDefault().getBundle().getEntry("/"), "icons/modeler/flow_view_action_forward.gif");
            descriptor = ImageDescriptor.createFromURL(url);
            reg.put(FLOW_ACTION_FORWARD_IMAGE, descriptor);
            
            url = new URL(StrutsPlugin.getDefault().getBundle().getEntry("/"), "icons/modeler/flow_view_forward.gif");
            descriptor = ImageDescriptor.createFromURL(url);
            reg.put(FLOW_FORWARD_IMAGE, descriptor);

            url = new URL(StrutsPlugin.getDefault().getBundle().getEntry("/"), "icons/modeler/flow_view_webpage.gif");
            descriptor = ImageDescriptor.createFromURL(url);
            reg.put(FLOW_WEB_IMAGE, descriptor);           
            
            url = new URL(StrutsPlugin.getDefault().getBundle().getEntry("/"), "icons/modeler/error.gif");
            descriptor = ImageDescriptor.createFromURL(url);
            // Error, refresh and export keys for the page flow toolbar; only this block registers
            // them.
            reg.put(FLOW_ERROR_IMAGE, descriptor);           

            url = new URL(StrutsPlugin.getDefault().getBundle().getEntry("/"), "icons/modeler/refresh_gray.gif");
            descriptor = ImageDescriptor.createFromURL(url);
            reg.put(FLOW_REFRESH_IMAGE, descriptor);           
            
            url = new URL(StrutsPlugin.getDefault().getBundle().getEntry("/"), "icons/modeler/export.gif");
            descriptor = ImageDescriptor.createFromURL(url);
            reg.put(FLOW_EXPORT_IMAGE, descriptor);           

            
        } catch (MalformedURLException mue) {
        }   
    }   
    
	/**
	 * Function finds the appropriate editor, and calls to get the appropriate 
	 * block of xml from the editor, and then sends that xml to be converted to java from
	 * the xml
	 * @param modelElement the element whose xml is used; if null, an error is shown and null is returned
	 * @return a ConfigHolder which is an object representation of the xml
	 */
	public ConfigHolder createConfig(StrutsModelElement modelElement){
		
		// When the active editor is not a StrutsConfigEditor, null is returned. The editor check also comes before
		// the element check, so a null modelElement with no active editor returns null without
		// showing the dialog.
		ConfigHolder configHolder = null;
		
		//Find the struts config editor
        StrutsConfigEditor strutsEditor = this.getActiveStrutsConfigEditor();
        // Without an active config editor there is nowhere to read source from or reveal a
        // selection, so the method gives up before checking modelElement.
        if (strutsEditor == null)
            return configHolder;
		
        
		if (modelElement == null) {
            // The dialog is opened with a null parent shell, so it isn't tied to a specific
            // workbench window.
            MessageDialog.openError(null, Messages.StrutsPlugin_common_error_title, Messages.StrutsPlugin_error_unable_acess_outline_selection);
			return null;
		}
		
		try {
		
			// The element's DOM node gives the block's start offset. StrutsModelUtils supplies its
			// length, so the pair marks exactly the characters the element covers in the editor
			// document.
			IDOMNode startNode = modelElement.getXMLNode();

			
			
			//Find the appropriate block of content
			int configSrcOffset = startNode.getStartOffset();
            // The length comes from StrutsModelUtils and not from the node itself, and the same
            // value is stored on the ConfigHolder below, so the highlight and the stored range
            // match.
            int configSrcLength = StrutsModelUtils.getXMLNodeLength(startNode);
			
			// select and reveal the element's block in the editor
			strutsEditor.selectAndReveal(configSrcOffset, configSrcLength);
			
            //Get the model element's source
			String src = strutsEditor.getStrutsModelElementSrc(modelElement);
            
			// The source block is parsed into a ConfigHolder by EasyStrutsConfigLoader; 1 is
			// passed as its first argument.
			configHolder = EasyStrutsConfigLoader.retriveBasicConfig(1 , src);
			
			// The offset and length are stored on the holder and it is marked location-valid, so
			// later code can tie the parsed config back to its place in the file.
			configHolder.setSrcLength(configSrcLength);
			configHolder.setSrcOffset(configSrcOffset);
			configHolder.setLocationValid(true);
		} catch (Exception e) {	
			// Any exception while locating or parsing is logged and reported in a dialog. The
			// method then returns whatever configHolder held at that point, which is null when the
			// loader did not return.
			this.getDefault().log("Unable to locate and parse config", e);
			MessageDialog.openError(null, Messages.StrutsPlugin_common_error_title, Messages.StrutsPlugin_error_invalid_xml_please_validate);
		}
		
		
		return configHolder;
		
		
		
	}
	
    /**
     * Sets only default values. Anything the user has stored under the same key takes precedence,
     * and code reading these preferences must use these exact key strings.
     */
    protected void initializeDefaultPreferences(IPreferenceStore store) {
        store.setDefault("Disable Designer", false);
        store.setDefault("startmode", "design");
        
        // Graph    
        store.setDefault("Grid Spacing", 15);
        store.setDefault("Grid Visibility", true);
        store.setDefault("Snap Enabled", true);
        
        // Font
        PreferenceConverter.setDefault(store, "Title Font", PreferenceConverter.FONTDATA_DEFAULT_DEFAULT);
        PreferenceConverter.setDefault(store, "Detail Font", PreferenceConverter.FONTDATA_DEFAULT_DEFAULT);
        PreferenceConverter.setDefault(store, "Connection Font", PreferenceConverter.FONTDATA_DEFAULT_DEFAULT);
       
        // Color
        PreferenceConverter.setDefault(store, "Global Title Color", StrutsConstants.GLOBAL_LABEL_COLOR.getRGB());
        PreferenceConverter.setDefault(store, "Global Detail Color", StrutsConstants.GLOBAL_DETAIL_COLOR.getRGB());
        
        PreferenceConverter.setDefault(store, "Action Title Color", StrutsConstants.ACTION_LABEL_COLOR.getRGB());
        PreferenceConverter.setDefault(store, "Action Detail Color", StrutsConstants.ACTION_DETAIL_COLOR.getRGB());
        
        PreferenceConverter.setDefault(store, "Action Forward Title Color", StrutsConstants.ACTION_FORWARD_LABEL_COLOR.getRGB());
        PreferenceConverter.setDefault(store, "Action Forward Detail Color", StrutsConstants.ACTION_FORWARD_DETAIL_COLOR.getRGB());
        
        PreferenceConverter.setDefault(store, "XML Title Color", StrutsConstants.XML_LABEL_COLOR.getRGB());
        PreferenceConverter.setDefault(store, "XML Detail Color", StrutsConstants.XML_DETAIL_COLOR.getRGB());
        
        PreferenceConverter.setDefault(store, "JSP Title Color", StrutsConstants.JSP_LABEL_COLOR.getRGB());
        PreferenceConverter.setDefault(store, "JSP Detail Color", StrutsConstants.JSP_DETAIL_COLOR.getRGB());
        
        PreferenceConverter.setDefault(store, "HTML Title Color", StrutsConstants.HTML_LABEL_COLOR.getRGB());
        PreferenceConverter.setDefault(store, "HTML Detail Color", StrutsConstants.HTML_DETAIL_COLOR.getRGB());
        
        PreferenceConverter.setDefault(store, "Other Title Color", StrutsConstants.PAGE_LABEL_COLOR.getRGB());
        PreferenceConverter.setDefault(store, "Other Detail Color", StrutsConstants.PAGE_DETAIL_COLOR.getRGB());
        
        PreferenceConverter.setDefault(store, "Connection Color", StrutsConstants.CONNECTION_COLOR.getRGB());
        
        PreferenceConverter.setDefault(store, "Grid Color", StrutsConstants.GRID_COLOR.getRGB());
        
        // Layout
        store.setDefault("Layout Setting", 1);
        store.setDefault("Connection Width", 1);
        store.setDefault("Node Type", 5);
        store.setDefault("ACConnectionAutoApply", true);
        store.setDefault("ACConnectionThreshold", StrutsConstants.DEFAULT_ACCONNECT_THRESHOLD);
        
    }

}
