/*
 * Static helpers that let Struts config editors pick classes, web-app files and XML files through
 * Eclipse dialogs, and open or generate the Java class a config element names. The browse methods
 * get a project, usually from the editor's file input, build a dialog root of the form
 * project-name/web-root, and return the chosen string, or null on cancel or on a logged error.
 * handleClassOpen looks the class up in the project selected in the workbench and opens it if it
 * is found. If it is missing, it asks the user and runs a Velocity generator chosen by the
 * config's runtime type. getSubApp derives a module name from a struts-config file name.
 */
package com.privavik.eclipse.struts;

import com.privavik.eclipse.j2eedt.core.IWebProject;
import com.privavik.eclipse.j2eedt.core.J2EECore;
import com.privavik.eclipse.struts.dialogs.JspFileFilter;
import com.privavik.eclipse.struts.dialogs.XmlFileFilter;
import com.privavik.struts.easystruts.core.StrutsProject;
import com.privavik.struts.easystruts.core.StrutsProjectRegistry;
import com.privavik.struts.velocity.VelocityJdtWriter;
import com.privavik.struts.velocity.VelocityResourceWriter;
import com.privavik.struts.velocity.VelocityStrutsGenerator;

import java.text.MessageFormat;

import org.easystruts.eclipse.EasyStrutsPlugin;
import org.easystruts.eclipse.project.Properties;
import org.easystruts.eclipse.utils.ProjectEclipseUtils;
import org.easystruts.struts.config.ActionConfig;
import org.easystruts.struts.config.ConfigWriter;
import org.easystruts.struts.config.ExceptionConfig;
import org.easystruts.struts.config.FormBeanConfig;
import org.easystruts.struts.config.PlugInConfig;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.search.IJavaSearchScope;
import org.eclipse.jdt.core.search.SearchEngine;
import org.eclipse.jdt.internal.ui.dialogs.TypeSelectionDialog2;
import org.eclipse.jdt.internal.ui.javaeditor.EditorUtility;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.EditorPart;

/**
 * This class provide a number of the static methods allowing handling
 * Struts config files
 */
public class EditorUtils {
    
	/**
	 * @param config
	 * @param className
	 */
	public static void handleClassOpen(ConfigWriter config, String className) {
		// Delegates with update=false, so a class that is found is opened even if no editor shows
		// it yet; only NullPointerException is caught here, and it is logged through the plugin
		// and rethrown unchanged.
		try
		{
			EditorUtils.handleClassOpen(config, className, false);
		}
		catch(NullPointerException e)
		{
			EasyStrutsPlugin.getDefault().log(e);
			throw e;
		}
	}

    @SuppressWarnings("restriction")
	public static String browseClasses(EditorPart editor, String elementName) {
        // The editor input must be a file editor input or this cast fails; the type search is
        // limited to the Java project that owns that file.
        IFile file = ((IFileEditorInput)editor.getEditorInput()).getFile();
        IProject project = file.getProject();
        IJavaProject javaProject = JavaCore.create(project);
        IJavaElement[] elements = new IJavaElement[]{ javaProject };
        IJavaSearchScope scope = SearchEngine.createJavaSearchScope(elements);
        TypeSelectionDialog2 dialog = new TypeSelectionDialog2(
            EasyStrutsPlugin.getActiveWorkbenchShell(),
            false, EasyStrutsPlugin.getActiveWorkbenchWindow(),
            scope, 5 );
        // A non-null element name is trimmed and put into the special title format; a null name
        // gets the generic title.
        if (elementName != null) {
            dialog.setTitle( MessageFormat.format( Messages.EditorUtils_dialog_message_choose_special_class, elementName.trim() ) );
        } else {
            dialog.setTitle( Messages.EditorUtils_dialog_message_choose_class );
        }
        dialog.setMessage( "" );
        // Only an OK close gives a value, the fully qualified name of the first selected type,
        // e.g. com.example.LoginAction; a cancel returns null.
        if (dialog.open() == Window.OK) {
        	IType resultType = (IType)dialog.getFirstResult();
            return resultType.getFullyQualifiedName();
        }
        return null;
    }
    
    /**
     * Selector values for browseWebApp; only PATH and FILE_ONLY are dispatched there.
     */
    public static final int PATH = 0;
    public static final int FILE_ONLY = 1;
    public static final int MAPPING_ONLY = 2;
    public static final int DEFINITION_ONLY = 3;

    public static String browseWebApp(IProject project, int type){
    	switch(type) {
    		case PATH: return browsePaths(project);
    		case FILE_ONLY: return browseFiles(project);
    	}
    	// Any other type, MAPPING_ONLY and DEFINITION_ONLY included, falls through to this
    	// exception.
    	throw new IllegalArgumentException("Unkown type.");
    }
    
    public static String browseWebApp(EditorPart editor, int type) {
        // The same file-editor-input cast as in browseClasses; the owning project decides which
        // web app is browsed.
        IFile file = ((IFileEditorInput)editor.getEditorInput()).getFile();
        IProject project = file.getProject();
        return browseWebApp(project, type);
    }
    
    private static String browsePaths( IProject project ) {
        try {
            //получить вэб файлы
            IWebProject webProject = J2EECore.getDefault().getWebProject(project);
            // The dialog root is the project name with the J2EE web root appended, e.g. project
            // shop with web root WebContent gives shop/WebContent.
            IPath path = new Path(project.getName());
            String webapp = path.append(webProject.getWebRootPath()).toString();
            //spagetti: запросить список страниц  из проекта и того, что путь в 
            //списке, что возьмет пользователь
            String selected = (String)JspFileFilter.openPathFileDialog(
                    project, webapp, Messages.dialog_title_please_select_a_path, Messages.dialog_message_following_paths_declared );
            if ( selected == null ) return null;
             return selected;
        } catch ( Exception e ) {
            // Any failure, such as a project with no web project, is logged and becomes null, so
            // callers cannot tell it from a cancelled dialog.
            EasyStrutsPlugin.getDefault().log( e );
        }
        return null;
    }
    
    private static String browseFiles( IProject project ) {
        // The registry lookup runs outside the try, but its result is first used inside it, so a
        // null result ends in the logged catch and returns null.
        StrutsProject strutsProject = getStrutsProject(project);
        try{
        // Joined with a plain "/" and the Struts project's web root, while browsePaths takes the
        // root from the J2EE web project.
        String webapp =project.getName()+"/"+strutsProject.getWebRootPath().toString(); //$NON-NLS-1$
        String selected = ( String )JspFileFilter.openFileFileDialog(
                project, webapp, Messages.dialog_title_please_select_a_file, Messages.dialog_message_following_files_found );
        if ( selected == null ) return null;
         return selected; 
        } catch ( Exception e ) {
            EasyStrutsPlugin.getDefault().log( e );
            return null;
        }
    }

    public static String browseWebAppXmls( IProject project ) {
        // A null web-app path makes the overload below use the Struts project's web root.
        return browseWebAppXmls(project, null);
    }
    public static String browseWebAppXmls( IProject project, String webapppath) {
        StrutsProject strutsProject = getStrutsProject(project);
        try{
        String webapp = (webapppath != null)?webapppath :strutsProject.getWebRootPath().toString();
        // A root of / or \ is blanked so the dialog root does not get a doubled separator, e.g.
        // project shop with webapppath / gives shop/.
        if("/".equals(webapp) || "\\".equals(webapp)) webapp = ""; //$NON-NLS-1$
        String webAppStr = project.getName()+"/"+webapp; //$NON-NLS-1$
        String selected = (String)XmlFileFilter.openXmlFileDialog(
                project, webAppStr,
                Messages.dialog_title_xml_file_selection, Messages.dialog_message_following_files_available );
        if ( selected == null ) return null;
         return selected; 
        } catch ( Exception e ) {
            EasyStrutsPlugin.getDefault().log( e );
            return null;
        }
    }

    /**
     * Class object of EditorUtils used as the log source for EasyStrutsPlugin.println; the first
     * of the three lookups in handleClassOpen to run fills it and later calls reuse it.
     */
    static Class cachedClass;

	/**
	 * Opens the class in an editor, or generates it when it is not found.
	 * 
	 * @param config
	 * @param className
	 * @return <code>true</code> если new class was created
	 */
	public static boolean handleClassOpen(ConfigWriter config, String className, boolean update) {
			String name = className;
			
			//берем выбранный проект
			IProject firstProject = ProjectEclipseUtils.getSelectedProject();
			// The class is searched in the project selected in the workbench, not in the project
			// of the config file.
			IJavaProject dtProject = JavaCore.create(firstProject);
			
			// Turns the dotted name into a relative source path, e.g. com.example.LoginAction
			// becomes com/example/LoginAction.java, which findElement resolves against the
			// project's source folders.
			String path = name.replace('.', '/') + ".java"; //$NON-NLS-1$
			try
			{
				//поиск ресурса в project
				IJavaElement element = dtProject.findElement(new Path(path));
				
				// Each log point fills cachedClass with the same reflective lookup if it is still
				// empty; a ClassNotFoundException is rethrown as NoClassDefFoundError.
				Class logClass = cachedClass;;
				if(logClass == null)
				{
					try
					{
						logClass = Class.forName("com.privavik.eclipse.struts.EditorUtils");
					}
					catch(ClassNotFoundException _ex)
					{
						throw new NoClassDefFoundError(_ex.getMessage());
					}
					cachedClass = logClass;
				}
				// Logs the lookup result, which is null when the class is absent.
				EasyStrutsPlugin.println(logClass, name + " = " + element);
				//проверяет есть ли ресурс в проекте
				if(element != null)
				{
					// With update set, a class that exists but is not open in any editor is left
					// alone; every found case returns false because nothing was created.
					if(update)
					{
						//если ресурс открыт 
						if(EditorUtility.isOpenInEditor(element) == null)
							return false;
					}
					JavaUI.openInEditor(element);
					return false;
				}
				
				// For a missing class the user must confirm creation; declining returns false with
				// nothing generated or logged.
				if(!MessageDialog.openConfirm(EasyStrutsPlugin.getActiveWorkbenchShell(), Messages.EditorUtils_dialog_title_myeclipse_struts_editor, MessageFormat.format(Messages.EditorUtils_dialog_error_message_class_not_found_create_new, new Object[] {
					className
				})))
				{
					return false;
				}
				Class okLogClass = cachedClass;
                if(okLogClass == null)
                {
                    try
                    {
                        okLogClass = Class.forName("com.privavik.eclipse.struts.EditorUtils");
                    }
                    catch(ClassNotFoundException _ex)
                    {
                        throw new NoClassDefFoundError(_ex.getMessage());
                    }
                    cachedClass = okLogClass;
                }
				EasyStrutsPlugin.println(okLogClass, "OK");
				try
				{
					VelocityStrutsGenerator strutsGenerator = new VelocityStrutsGenerator(new VelocityJdtWriter(EasyStrutsPlugin.getActiveWorkbenchWindow()), new VelocityResourceWriter(EasyStrutsPlugin.getActiveWorkbenchWindow()));
	                // The type checks are independent ifs. A config of none of these types
	                // generates nothing, yet the method still looks up the class and returns true.
	                if(config instanceof ActionConfig)
	                    strutsGenerator.createAction((ActionConfig)config, null, new int[]{
	                        5534, 0
	                    }, Properties.getStrutsVersion());
	                if(config instanceof FormBeanConfig)
	                    strutsGenerator.createActionForm((FormBeanConfig)config, new int[] {
	                            5534, 
	                            5534,
	                            0,
	                            0
	                        }, null, null, false, ((FormBeanConfig)config).getDynamic());
	                // For exception configs the user's answer picks what is generated: yes runs
	                // createAppException, no runs createException.
	                if(config instanceof ExceptionConfig) {
	                    if(MessageDialog.openQuestion(EasyStrutsPlugin.getActiveWorkbenchShell(),
	                            Messages.EditorUtils_dialog_title_myeclipse_struts_editor,
	                            Messages.EditorUtils_dialog_message_is_appexception))
	                        strutsGenerator.createAppException((ExceptionConfig)config);
	                    else
	                        strutsGenerator.createException((ExceptionConfig)config);
	                }
	                if(config instanceof PlugInConfig) {
	                    strutsGenerator.createPlugIn((PlugInConfig)config);
	                }
					// Opens the freshly generated class if the same lookup finds it.
					IJavaElement created = dtProject.findElement(new Path(path));
					if(created != null)
						JavaUI.openInEditor(created);
					// Returns true even when the second lookup finds nothing, because generation
					// finished without an exception.
					return true;
				}
				catch(Exception e)
				{
					// A generation failure is logged and shown with the class name and the
					// exception, then control goes on to the CANCEL log and returns false.
					EasyStrutsPlugin.getDefault().log(e);
					MessageDialog.openError(EasyStrutsPlugin.getActiveWorkbenchShell(), Messages.EditorUtils_dialog_title_myeclipse_struts_editor, MessageFormat.format(Messages.EditorUtils_dialog_error_creating_class, new Object[] {
						className, e
					}));
				}
				Class cancelLogClass = cachedClass;
                if(cancelLogClass == null)
                {
                    try
                    {
                        cancelLogClass = Class.forName("com.privavik.eclipse.struts.EditorUtils");
                    }
                    catch(ClassNotFoundException _ex)
                    {
                        throw new NoClassDefFoundError(_ex.getMessage());
                    }
                    cachedClass = cancelLogClass;
                }
				EasyStrutsPlugin.println(cancelLogClass, "CANCEL");
				return false;
			}
			catch(PartInitException _ex)
			{
				// Failures to open an editor or to query the Java model only beep;
				// Display.getCurrent() is used, so this relies on running on the UI thread.
				Display.getCurrent().beep();
			}
			catch(JavaModelException _ex)
			{
				Display.getCurrent().beep();
			}
			return false;
		
	}
	
	/**
	 * Tries to get the sub-application name from the config file name
	 * 
	 * @param strutsConfigFile
	 * @return sub-application name, or null if none
	 */
	public static String getSubApp(IFile strutsConfigFile){
		return getSubApp(strutsConfigFile.getName());
	}

	/**
	 * @param fileName
	 * @return sub-application name, or null if none
	 */
	public static String getSubApp(String fileName) {
		try{
			// Takes the text between "struts-config" and ".xml": for struts-config-admin.xml start
			// is 13 and end is 19, giving "-admin" and then "admin"; struts-config.xml gives ""
			// and so null, and a name without ".xml" makes substring throw, which also returns
			// null.
			int start = fileName.indexOf("struts-config") +"struts-config".length();
			int end = fileName.indexOf(".xml");
			String subapp = fileName.substring(start, end);//struts-config<-subapp>.xml 
			if(subapp.startsWith("-") && subapp.length()>1)
				subapp = subapp.substring(1);
			else
				subapp = null;
			return subapp;
		}
		catch(Exception e){
			//haven't sub-app
			return null;
		}
	}
	
	/**
	 * All Struts project lookups go through the registry singleton and are keyed by the Eclipse
	 * project.
	 */
	private static StrutsProject getStrutsProject(IProject theProject)
	{
		return StrutsProjectRegistry.getSingleton().getStrutsProject(theProject);
	}
}
