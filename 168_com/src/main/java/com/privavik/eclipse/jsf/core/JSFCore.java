/*
 * Acts as the plugin's shared entry point. It builds default classpath strings from the jar, zip,
 * tld and xml files under the plugin's data directory, and reads the stored library lists back
 * from preferences, expanding the home variable into that directory. initializeDefaultPreferences
 * seeds those defaults and copies several editor settings into static JSFConstants fields. It also
 * registers this object as a listener so later preference changes update those fields, and it
 * seeds the template store. Preference reads here go through getPreferenceStore, which wraps the
 * superclass store once; the template store, context registry, color registry and font registry
 * are likewise created on first use.
 */
package com.privavik.eclipse.jsf.core;

import com.privavik.eclipse.core.PrivavikPlugin;
import com.privavik.eclipse.core.util.ClasspathUtil;
import com.privavik.eclipse.core.util.EditorUtil;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.j2eedt.core.IWebProject;
import com.privavik.eclipse.j2eedt.core.J2EECore;
import com.privavik.eclipse.jsf.Messages;
import com.privavik.eclipse.jsf.editor.multipage.JSFConfigEditor;
import com.privavik.eclipse.jsf.preferences.JSFEditorPreferencePage;
import com.privavik.eclipse.jsf.validation.ValidationRule;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.easystruts.struts.config.ConfigHolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.jface.resource.ColorRegistry;
import org.eclipse.jface.resource.FontRegistry;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.resource.StringConverter;
import org.eclipse.jface.text.templates.ContextTypeRegistry;
import org.eclipse.jface.text.templates.Template;
import org.eclipse.jface.text.templates.TemplateContextType;
import org.eclipse.jface.text.templates.persistence.TemplatePersistenceData;
import org.eclipse.jface.text.templates.persistence.TemplateStore;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.editors.text.templates.ContributionContextTypeRegistry;
import org.eclipse.wst.xml.core.internal.document.ElementImpl;
import org.eclipse.wst.xml.core.internal.document.NodeImpl;
import org.eclipse.wst.xml.ui.internal.templates.TemplateContextTypeIdsXML;
import org.osgi.framework.BundleContext;
import org.w3c.dom.Node;

/**
 * The JSFCore is the main plugin class to be used in the desktop.
 */

public class JSFCore extends PrivavikPlugin implements IStartup, IPropertyChangeListener {
	
	public static final boolean DEBUG = true;
	
	/**
	 * First segment under the data directory, so library lookups resolve to data/1.1/<impl>/lib
	 * and tld lookups to data/1.1/<impl>/tld.
	 */
	public static final String JSF_VER = "1.1";
	public static final String MYFACES_DATA_ROOT = "MyFaces"; //$NON-NLS-1$
	public static final String MYFACES11_DATA_ROOT = "MyFaces1.1"; //$NON-NLS-1$
	public static final String COMMON_DATA_ROOT = "common"; //$NON-NLS-1$
	public static final String REFIMPL_DATA_ROOT = "RI"; //$NON-NLS-1$
	public static final String LIB_DATA_ROOT = "lib"; //$NON-NLS-1$
	public static final String TLD_DATA_ROOT = "tld"; //$NON-NLS-1$
	
    public static final String PLUGIN_ID = "com.privavik.eclipse.jsf"; //$NON-NLS-1$
    
    public static final String JSF_NATURE = "com.privavik.eclipse.jsf.jsfnature"; //$NON-NLS-1$
    
    /**
     * Variable name handed to createPathString when default classpath strings are built, and to
     * parseClasspathString when stored strings are expanded, together with the data directory both
     * times.
     */
    public static final String MYECLIPSE_JSF_HOME_VAR = "MYECLIPSE_JSF_HOME"; //$NON-NLS-1$
	
	public static final String JSF_CONFIG_PROBMARKER_ID = "com.privavik.eclipse.jsf.JSFError"; //$NON-NLS-1$
	
	public static final String JSFCONFIG_EDITOR_ID = "com.privavik.eclipse.jsf.jsfconfigeditor"; //$NON-NLS-1$
	
	public static final String ROOT_PREF_PAGE_ID = "com.privavik.eclipse.jsf.capabilities.preferences.JSFPreferencePage"; //$NON-NLS-1$
    
	//The shared instance.
	
	private static JSFCore plugin; 
    
    public JSFCore() {
        super();
        // The static instance is set here, so getDefault returns null until the platform has
        // constructed the plugin.
        plugin = this;
        
        try {
            // A missing configuration bundle is caught and ignored, so construction goes on
            // without a resource bundle being set.
            setResourceBundle(ResourceBundle.getBundle("com.privavik.eclipse.jsf.core.configuration")); //$NON-NLS-1$
          } catch (MissingResourceException x) {
          }
       
        // Calling getPreferenceStore here creates the LazyFontInitStore wrapper at construction,
        // so later callers share that one decorated store.
        getPreferenceStore();
    }
    
    /**
	 * Returns the shared instance.
	 */
	public static JSFCore getDefault() {
		
		return plugin;	
	} 
	
	/**
	 * Returns plugin id.
	 */
	public static String getId() {
		return PLUGIN_ID;
	} 
	
	public static IWorkspace getWorkspace() {
		return ResourcesPlugin.getWorkspace();
	}
	
	/**
	 * Returns the string from the plugin's resource bundle,
	 * or 'key' if not found.
	 */
	public String getResourceString(String key) {
		
		ResourceBundle bundle= getResourceBundle();
		try {
			
			return bundle.getString(key);
		} catch (MissingResourceException e) {
			
			// An unknown key is returned unchanged; for example, a missing "title" entry yields
			// the string "title".
			return key;
		}	
	} 
	
	public void startup() throws CoreException {
		 // make sure JDT core is loaded first
		 JavaCore.getJavaCore();
		 super.startup();
	}

    public void stop(BundleContext context) throws Exception {
        super.stop(context);
    }

	public void earlyStartup() {
		try {
			// Runs the regular startup from the IStartup hook; a CoreException is printed and not
			// rethrown, so earlyStartup itself never fails.
			startup();
		} catch (CoreException e) {
			e.printStackTrace();
		}
	}
	
    /**
     * Returns the plugin's "data" directory, with the device
     * upper-cased on Windows.
     */
    protected IPath computeMyEclipseJSFVarPath() {
        
        IPath pluginPath = getPluginOSPath();
        String deviceId = pluginPath.getDevice();
        
        if (deviceId != null && Util.isWindowsPlatform()) {
            
        	// For example, a plugin path on device "c:" is rewritten to device "C:" before "data"
        	// is appended.
        	pluginPath = pluginPath.setDevice(deviceId.toUpperCase());
        }
        
        IPath dataPath = pluginPath.append("data");           //$NON-NLS-1$
        
        return dataPath;
    }

	public IPath getSystemDataLocation() {
		// Both the builders and the expander of classpath strings use this one location, so the
		// path they tie to the home variable is the same in each direction.
		return computeMyEclipseJSFVarPath();
	}
    
    public String getDefaultRILibraryDataString() {
        
        // RI defaults come only from the RI lib directory; the MyFaces builders also append the
        // common jars.
        String[] classpathElements = getDefaultLibraryData(REFIMPL_DATA_ROOT);
            
        // Receives the data directory and the variable name, so the stored string can be expanded
        // later by getExpandedSystemDataStrings with the same pair.
        String classpathString = ClasspathUtil.createPathString(classpathElements, 
                getSystemDataLocation().toString(), MYECLIPSE_JSF_HOME_VAR);
        
        return classpathString;
    }
	
    public String[] getRILibraryData() {
        
        String[] result = null;
        
        // If preference exists, return it; else return default value
        String dataString = getPreferenceStore().getString("me.ri.libs");
        
        // The key read above is seeded by initializeDefaultPreferences, so an unset preference
        // still gives the scanned defaults; only a null or empty value yields an empty array.
        if (Util.isNullOrEmpty(dataString)) {
            
            result = new String[0];
        }
        else {
        
            // Stored values use ';' between entries, which getExpandedSystemDataStrings passes to
            // the parser.
            result = getExpandedSystemDataStrings(dataString);
        }
        
        return result;
    }

    public String getDefaultRITLDDataString() {
        
        String[] classpathElements = getDefaultTLDData(REFIMPL_DATA_ROOT);
            
        String classpathString = ClasspathUtil.createPathString(classpathElements, 
                getSystemDataLocation().toString(), MYECLIPSE_JSF_HOME_VAR);
        
        return classpathString;
    }

    public String[] getRITLDData() {
        
        String[] result = null;
        
        // If preference exists, return it; else return default value
        String dataString = getPreferenceStore().getString("me.ri.tlds");
        
        // Same rule as the RI libraries: an empty or null value yields an empty array, and
        // anything else is split and expanded.
        if (Util.isNullOrEmpty(dataString)) {
            
            result = new String[0];
        }
        else {
        
            result = getExpandedSystemDataStrings(dataString);
        }
        
        return result;
    }

    private String getDefaultMyFacesLibraryDataString() {

        String[] classpathElements = getDefaultLibraryData(MYFACES_DATA_ROOT);
        String[] commonElements = getDefaultLibraryData(COMMON_DATA_ROOT);
        
        // Copies into a LinkedList because the list from Arrays.asList is fixed-size and addAll on
        // it would throw UnsupportedOperationException; MyFaces jars come first, then the common
        // jars.
        Collection cp = new LinkedList(Arrays.asList(classpathElements));
        
        cp.addAll(Arrays.asList(commonElements));
        
        String[] classpath = (String[]) cp.toArray(new String[cp.size()]);
        
        String classpathString = ClasspathUtil.createPathString(classpath, 
                getSystemDataLocation().toString(), MYECLIPSE_JSF_HOME_VAR);
        
        return classpathString;
    }
    
    public String[] getMyFacesLibraryData() {
        
        String[] result = null;
        
        // If preference exists, return it; else return default value
        String dataString = getPreferenceStore().getString("me.myface.libs");
        
        // An empty or null value for the MyFaces key yields an empty array; otherwise the stored
        // string is expanded.
        if (Util.isNullOrEmpty(dataString)) {
            
            result = new String[0];
        }
        else {
        
            result = getExpandedSystemDataStrings(dataString);
        }
        
        return result;
    }

    public String[] getExpandedSystemDataStrings(String theDataString) {
        
        String[] strings = null;

        // A null input yields an empty array instead of reaching the parser.
        if (theDataString != null) {

        	// Splits on ';' and passes the variable name with the current data location, so
        	// entries written in terms of the variable come back under the data directory.
        	strings = ClasspathUtil.parseClasspathString(
					theDataString, MYECLIPSE_JSF_HOME_VAR,
					getSystemDataLocation().toString(), ';');
        }
        else {
        	
        	strings = new String[0];
        }
        
    	return strings;
    }

    public String[] getDefaultLibraryData(String theImplDataRoot) {
        
        // Get the lib directory
        IPath dirPath = getSystemDataLocation().append(JSF_VER).append(theImplDataRoot).append(
                LIB_DATA_ROOT);

        String dirString = dirPath.toString();

        File dir = null;

        if (dirString == null || dirString.trim().length() == 0) {
            
        }
        else {
            
            dir = new File(dirString);
            
            // A missing lib directory, or a file in its place, yields an empty array rather than a
            // listing.
            if (!dir.isDirectory()) {
                
                return new String[0];
            }
            
            dir = dir.getAbsoluteFile();
        }
        
        FilenameFilter filter = new FilenameFilter() {
            
            public boolean accept(File theDir, String theName) {
                
                // Matching is case-insensitive on the end of the name, so "api.JAR" and "ext.zip"
                // pass while "readme.txt" is rejected.
                if (!theName.toLowerCase().endsWith("jar") //$NON-NLS-1$
                        && !theName.toLowerCase().endsWith("zip")) { //$NON-NLS-1$
                    
                    return false;
                }
                
                return true;
            }
        };
        
        // File.list gives no guaranteed order, so the order of the returned entries follows the
        // file system.
        String[] libraryNames = dir.list(filter);
        
        ArrayList classpathList = new ArrayList(libraryNames.length);
        
        for (int i = 0; i < libraryNames.length; i++) {
            
            // Each entry is the unresolved dirPath plus the file name, not the absolute file
            // computed above.
            IPath cpPath = dirPath.append(libraryNames[i]);
            
            classpathList.add(cpPath.toString());
        }
        
        return (String[]) classpathList.toArray(new String[libraryNames.length]);
    }
    
    public String[] getDefaultTLDData(String theImplDataRoot) {
        
        // Get the tld directory
        IPath dirPath = getSystemDataLocation().append(JSF_VER).append(theImplDataRoot).append(
                TLD_DATA_ROOT);

        String dirString = dirPath.toString();

        File dir = null;

        if (dirString == null || dirString.trim().length() == 0) {
            
        }
        else {
            
            dir = new File(dirString);
            
            if (!dir.isDirectory()) {
                
                return new String[0];
            }
            
            dir = dir.getAbsoluteFile();
        }
        
        FilenameFilter filter = new FilenameFilter() {
            
            public boolean accept(File theDir, String theName) {
                
                String ext = theName.toLowerCase();
                
                // Accepts names ending in tld or xml in any case, since faces config files sit
                // beside the tag libraries.
                if (!ext.endsWith("tld") //$NON-NLS-1$
                        && !ext.endsWith("xml")) { //$NON-NLS-1$
                    
                    return false;
                }
                
                return true;
            }
        };
        
        String[] tldNames = dir.list(filter);
        
        ArrayList classpathList = new ArrayList(tldNames.length);
        
        for (int i = 0; i < tldNames.length; i++) {
            
            IPath cpPath = dirPath.append(tldNames[i]);
            
            classpathList.add(cpPath.toString());
        }
        
        return (String[]) classpathList.toArray(new String[tldNames.length]);
    }

    public static IWebProject[] getJSFEnabledWebProjects() {
    	
    	// Passes -1 to the versioned overload, which keeps every web project that has the JSF
    	// nature.
    	return getJSFEnabledWebProjects(-1 );
    }
    
	public static IWebProject[] getJSFEnabledWebProjects(int theVersionNum) {
        
        List list = J2EECore.getDefault().getWebProjectsList();
        
        // Returns early with an empty array when the workspace has no web projects.
        if (list.isEmpty()) {
            
            return new IWebProject[0];
        }
        
        int sz = list.size();
        
        ArrayList jsfList = new ArrayList(sz);

        for (int i = 0; i < sz; i++) {
            
            IWebProject webProject = (IWebProject) list.get(i);
            
            IProject prj = webProject.getProject();
            
            // Keeps only projects that report the JSF nature; the result keeps the order of
            // J2EECore's list.
            if (hasJSFNature(prj)) {
            	
                jsfList.add(webProject);
            }
        }

        return (IWebProject[]) jsfList.toArray(new IWebProject[jsfList.size()]);
    }
	
	public static boolean hasJSFNature(IProject project) {
		
		boolean isNature = false;

        try {
			// A null project counts as having no nature, and a CoreException from hasNature is
			// swallowed, so the result is then false.
			isNature = project != null ? project.hasNature(JSF_NATURE) : false;
		}
		catch (CoreException e) {
		}

		return isNature;
	}
	
    public JSFConfigEditor getActiveJSFConfigEditor() {
        
        JSFConfigEditor configEditor = null;
        
        IEditorPart editorPart = EditorUtil.getActiveEditor();
        
        // Returns null when the active editor is anything but a JSFConfigEditor; a null editor
        // also fails the instanceof test.
        if (editorPart instanceof JSFConfigEditor) {
            
            configEditor = (JSFConfigEditor) editorPart;
        }
        
        return configEditor;
    }
    
    public ConfigHolder createConfig(NodeImpl theNode) {
        
        ConfigHolder configHolder = null;
        
        JSFConfigEditor jsfConfigEditor = getActiveJSFConfigEditor();
        
        // Needs an active config editor and a non-null node of ELEMENT_NODE type; otherwise the
        // outline-selection error dialog is shown and null is returned.
        if (jsfConfigEditor != null && theNode != null
                && theNode.getNodeType() == Node.ELEMENT_NODE) {
            
            try {
                
                ElementImpl impl = (ElementImpl) theNode;
            }
            catch (Exception e) {
                
                // Any exception in this block is logged and reported to the user as invalid XML.
                getDefault().log("Unable to locate and parse config", e);
                
                MessageDialog.openError(null, Messages.JSFCore_title_error_dialog, 
                        Messages.JSFCore_error_invalid_XML);
            }
            
            return configHolder;
        }
        
        MessageDialog.openError(null, Messages.JSFCore_title_error_dialog, 
                Messages.JSFCore_error_unable_to_access_outline_selection);

        return null;
    }

    protected void initializeImageRegistry(ImageRegistry reg) {
        JSFImages.initializeImageRegistry(reg);
    }
    
    private IPreferenceStore decorated = null;
    
    public IPreferenceStore getPreferenceStore() {
        // Created once and reused, so every caller of getPreferenceStore shares the same wrapper
        // over the superclass store.
        if (decorated == null)
            decorated = new LazyFontInitStore(super.getPreferenceStore());
        return decorated;
    }
    
    @Override
    public void initializeDefaultPreferences(IPreferenceStore store) {
    	super.initializeDefaultPreferences(store);
    	
        store.setDefault("outline.mode", 3);
        
        String prefKey = "me.impl"; //$NON-NLS-1$
        
        String defaultVal = "RI"; //$NON-NLS-1$

        store.setDefault(prefKey, defaultVal);
        
        prefKey = "me.ri.libs"; //$NON-NLS-1$
        
        // Defaults are computed by scanning the data directories each time preferences are
        // initialized, so they reflect the jars present at that moment.
        defaultVal = getDefaultRILibraryDataString();
        
        store.setDefault(prefKey, defaultVal);
        
        prefKey = "me.ri.tlds"; //$NON-NLS-1$
        
        defaultVal = getDefaultRITLDDataString();
        
        store.setDefault(prefKey, defaultVal);
        
        prefKey = "me.myface.libs"; //$NON-NLS-1$

        defaultVal = getDefaultMyFacesLibraryDataString();
        
        store.setDefault(prefKey, defaultVal);
        
        prefKey = "me.myface11.libs"; //$NON-NLS-1$
        
        defaultVal = getDefaultMyFaces11LibraryDataString();
        
        store.setDefault(prefKey, defaultVal);
        
        store.setDefault("startmode", "design");
        store.setDefault("Connection Width", 1);
		store.setDefault("Title Color", JSFConstants.DEFAULT_TITLE_COLOR);
		store.setDefault("Detail Color", JSFConstants.DEFAULT_DETAIL_COLOR);
		store.setDefault("Connection Color", JSFConstants.DEFAULT_CONNECTION_COLOR);
		store.setDefault("Grid Color", JSFConstants.DEFAULT_GRID_COLOR);
		store.setDefault("Selected Connection Color", JSFConstants.DEFAULT_CONNECTION_SELECTED_COLOR);
		store.setDefault("Selected Color", JSFConstants.DEFAULT_SELECTED_COLOR);
		store.setDefault("Grid Spacing", JSFConstants.GRID_SPACING);
		store.setDefault("Grid Visible", JSFConstants.GRID_VISIBLE);
		store.setDefault("Snap On", JSFConstants.SNAP_ON);
		store.setDefault("Disable Designer", false);
		
		// Copies the current values, defaults or user settings, into static JSFConstants fields so
		// editors can read them without the store.
		JSFConstants.CONNECTION_WIDTH = store.getInt("Connection Width");
		JSFConstants.GRID_SPACING = store.getInt("Grid Spacing");
		JSFConstants.GRID_VISIBLE = store.getBoolean("Grid Visible");
		JSFConstants.SNAP_ON = store.getBoolean("Snap On");
		JSFConstants.DISABLE_DESIGNER = store.getBoolean("Disable Designer");
		
		// From here on, propertyChange keeps those static fields in step with later changes in
		// this store.
		store.addPropertyChangeListener(this);
		TemplateStore templateStore = getTemplateStore();
		// getTemplateStore has already called initTemplates on a newly created store, so this call
		// normally returns at once because findTemplate finds "managed-bean".
		initTemplates(templateStore);
    }

    /**
     * Builds the default MyFaces 1.1 classpath from the jars in
     * the MyFaces1.1 and the common lib directories.
     */
    private String getDefaultMyFaces11LibraryDataString() {

        String[] classpathElements = getDefaultLibraryData(MYFACES11_DATA_ROOT);
        String[] commonClasspath = getDefaultLibraryData(COMMON_DATA_ROOT);
        
        List classpath = new LinkedList(Arrays.asList(classpathElements));
        
        classpath.addAll(Arrays.asList(commonClasspath));
        
        String[] cp = (String[]) classpath.toArray(new String[classpath.size()]);
        
        String classpathString = ClasspathUtil.createPathString(cp, 
                getSystemDataLocation().toString(), MYECLIPSE_JSF_HOME_VAR);
        
        return classpathString;
    }

    private TemplateStore templateStore;
	private ContextTypeRegistry contextTypeRegistry;
	private ColorRegistry registry;
	private FontRegistry fontRegistry;
    
    /**
     * Adds the managed-bean template to the store, unless it is already there, and saves it; a
     * save failure is logged, not thrown.
     */
    private void initTemplates(TemplateStore templateStore) {
    	// Returns early when a template named "managed-bean" is already present, so repeated calls
    	// never add a duplicate.
    	if (templateStore.findTemplate("managed-bean") != null) {
    		return;
    	}
    	Template managedBeanTemplate = new Template(
    			"managed-bean",
    			Messages.JSFCore_description_managed_bean_template,
    			TemplateContextTypeIdsXML.TAG, 
    			"<managed-bean>\n" +
    			"\thaha\n" +
    			"</managed-bean>",
    			true);
    	
    	// The second argument marks the template as enabled when it is added to the store.
    	TemplatePersistenceData persistenceData = new TemplatePersistenceData(managedBeanTemplate, true);
    	templateStore.add(persistenceData);
    	
    	try {
			templateStore.save();
		} catch (IOException e) {
			log(e);
		}
    }

    public static boolean isRIImplPreferenceValue(String theValue) {
        
        // "RI" is also the default seeded for the "me.impl" preference, so an unchanged setting
        // matches this check.
        return "RI".equals(theValue);
    }
    
    public static boolean isMyFacesImplPreferenceValue(String theValue) {
        
        return "MyFaces".equals(theValue);
    }

	public void propertyChange(PropertyChangeEvent event) {
		String property = event.getProperty();
		
		if ("Connection Width".equals(property)) {
			// Connection Width events are parsed from a String, so "2" gives width 2; Grid Spacing
			// events are cast directly to Integer.
			JSFConstants.CONNECTION_WIDTH = Integer.parseInt(((String)event.getNewValue()));
		}
		else if ("Grid Spacing".equals(property)) {
			JSFConstants.GRID_SPACING = (Integer) event.getNewValue();
		}
		else if ("Snap On".equals(property)) {
			// The three boolean settings are read through JSFEditorPreferencePage.getBooleanValue
			// rather than cast here.
			JSFConstants.SNAP_ON = JSFEditorPreferencePage.getBooleanValue(event);
		}
		else if ("Grid Visible".equals(property)) {
			JSFConstants.GRID_VISIBLE = JSFEditorPreferencePage.getBooleanValue(event);
		}
		else if ("Disable Designer".equals(property)) {
			JSFConstants.DISABLE_DESIGNER = JSFEditorPreferencePage.getBooleanValue(event);
		}
	}

	public String[] getMyFacesTLDData() {
	 
		// Returns an empty array on every call; no MyFaces tld directory is scanned.
		return new String[0];
	}
	
	public TemplateStore getTemplateStore() {
        if (templateStore == null) {
            // Templates are persisted under the "jsf.config.templates" key of the decorated
            // preference store.
            templateStore = new TemplateStore(getPreferenceStore(), "jsf.config.templates");
            try {
                templateStore.load();
            } catch (IOException e) {
                // A load failure is only logged, and initTemplates still runs, so the store holds
                // the managed-bean template even when loading failed.
                log(e);
            }
            initTemplates(templateStore);
        }
		return templateStore;
	}

	public ContextTypeRegistry getTemplateContextRegistry() {
		if (contextTypeRegistry == null) {
			// Registers the XML ALL and TAG context types; TAG is the context of the managed-bean
			// template.
			contextTypeRegistry = new ContributionContextTypeRegistry();
			contextTypeRegistry.addContextType(new TemplateContextType(TemplateContextTypeIdsXML.ALL));
			contextTypeRegistry.addContextType(new TemplateContextType(TemplateContextTypeIdsXML.TAG));
		}
		return contextTypeRegistry;
	}
	
	public static JSFProject getProject(String projectName)
	{
	     IWebProject[] enabledWebProjects = getJSFEnabledWebProjects();
	     for (int i = 0; i < enabledWebProjects.length; i++) {
	    	 IWebProject project = enabledWebProjects[i];
             // Matches by exact, case-sensitive project name and returns a new JSFProject wrapper
             // on each call; null when no JSF-enabled web project matches.
             if(project.getName().equals(projectName))
            {
            	return new JSFProject(project);
            }
        } 
		return null;
	}
	
	public static ValidationRule[] getValidationRules()
			throws CoreException {
		// Delegates to ValidationRulesHelper and lets its CoreException propagate.
		return ValidationRulesHelper.getRules();
	}
    
    public String[] getMyFaces11LibraryData() {
        String[] result = null;
        
        // If preference exists, return it; else return default value
        String dataString = getPreferenceStore().getString("me.myface11.libs");
        
        // An empty or null value for the MyFaces 1.1 key yields an empty array; otherwise it is
        // expanded like the other lists.
        if (Util.isNullOrEmpty(dataString)) {
            
            result = new String[0];
        }
        else {
        
            result = getExpandedSystemDataStrings(dataString);
        }
        
        return result;
    }
    
	public Color getColor(String key){
		if(registry==null){
			// The registry is bound to Display.getCurrent, which returns null off the UI thread,
			// so the first call should come from that thread.
			registry=new ColorRegistry(Display.getCurrent());
		}
		// The key is re-read from preferences and put again on every call, so the returned Color
		// follows the current preference value.
		registry.put(key,
					 StringConverter.asRGB(getPreferenceStore().getString(key)));
		return registry.get(key);
	}
	
	public Font getFont(String key){
		if(fontRegistry==null){
			fontRegistry=new FontRegistry(Display.getCurrent());
		}
		// As with colors, the font is re-read from the preference key and re-registered on each
		// call before lookup.
		FontData fontData=PreferenceConverter.getFontData(getPreferenceStore(),key);
		fontRegistry.put(key,new FontData[]{fontData});
		return fontRegistry.get(key);
	}
}
