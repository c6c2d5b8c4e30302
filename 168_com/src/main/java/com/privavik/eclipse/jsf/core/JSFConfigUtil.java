/*
 * Finds the JSF configuration files of a project. It starts from the default faces-config path,
 * adds any files listed in the javax.faces.CONFIG_FILES context parameter of web.xml, and resolves
 * each path under the web root. Each file that exists is wrapped as an OpenedJSFConfig when it is
 * open in an editor backed by a DOM model, or otherwise as a JSFConfigFile. Other helpers parse
 * web.xml, find the Java project of the active editor and check whether a model's root element is
 * faces-config. All methods share two lazily cached Class objects.
 */
package com.privavik.eclipse.jsf.core;

import com.privavik.eclipse.core.ui.util.SWTUtil;
import com.privavik.eclipse.j2eedt.xml.WebXMLUtil;
import com.privavik.eclipse.jsf.jdom.JDomJSF;
import com.privavik.eclipse.jsf.modeler.model.JSFConfig;
import com.privavik.eclipse.jsf.modeler.model.JSFConfigFile;
import com.privavik.eclipse.jsf.modeler.model.OpenedJSFConfig;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.wst.sse.core.internal.provisional.IStructuredModel;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMModel;
import org.jdom.Document;
import org.jdom.Element;

public final class JSFConfigUtil {

	/**
	 * Class objects for IResource and IStructuredModel, looked up by name on first use and then
	 * reused by every method here.
	 */
	static Class resourceClass;
	static Class structuredModelClass;
	
	/**
	 * Always included by getConfigs, even when web.xml names no other files.
	 */
	public static final String DEFAULT_CONFIG = "/WEB-INF/faces-config.xml";

	/**
	 * Reads the javax.faces.CONFIG_FILES context parameter from the project's web.xml and adds
	 * each comma-separated entry, trimmed, to configs. For example, "/WEB-INF/a.xml,
	 * /WEB-INF/b.xml" adds two paths. A missing param-value adds nothing, and an entry of only
	 * spaces adds an empty string.
	 */
	private static void findAdditionalConfigs(JSFProject project, Set configs) {
		try {
			Document document = parseWebXML(project.getWebProject()
					.getDeploymentDescriptorFile());
			Element elem = WebXMLUtil.findContextParamElement(document,
					"javax.faces.CONFIG_FILES");
			if (elem != null) {
				Element child = elem.getChild("param-value", elem
						.getNamespace());
				String param = child != null ? child.getTextTrim() : "";
				StringTokenizer it = new StringTokenizer(param, ",");
				while (it.hasMoreElements()) {
					String name = it.nextToken().trim();
					configs.add(name);
				}
				return;
			}


		} catch (CoreException e) {
			JSFCore.getDefault().log(e);
		} catch (IOException e) {
			JSFCore.getDefault().log(e);
		} catch (Exception e) {
			JSFCore.getDefault().log(e);
		}

	}

	public static Collection getConfigs(JSFProject jsfProject) {
		// The TreeSet drops duplicates, so the default path is processed once even when web.xml
		// lists it again, and results follow the string order of the paths.
		Set configs = new TreeSet();
		configs.add(DEFAULT_CONFIG);
		findAdditionalConfigs(jsfProject, configs);
		
		IPath webRootPath = jsfProject.getWebRootPath();
		IProject project = jsfProject.getProject();
		Collection c = new LinkedList();
		Map files = getOpenFiles();
		
		Iterator it = configs.iterator();
		while (it.hasNext()) {
			String config = (String) it.next();
			// Config paths are resolved under the web root, not the project root.
			IPath path = webRootPath.append(config);
			IResource member = project.findMember(path);
			// Entries that do not name an existing file are dropped without notice.
			if (member instanceof IFile && member.exists()) {
				// We have a file
				Object openedFile = files.get(member);
				JSFConfig jsfConfig;
				// A file open in a DOM-model editor is wrapped around that editor; otherwise a
				// FileEditorInput over the file is used.
				if (openedFile != null) {
					jsfConfig = new OpenedJSFConfig(
							config,
							(IEditorPart) openedFile);
				} else {
					jsfConfig = new JSFConfigFile(config, new FileEditorInput(
							(IFile) member));
				}
				c.add(jsfConfig);
			}
		}
		return c;
	}

	/**
	 * Maps each IFile open in any window and page to its editor, keeping only editors whose
	 * structured model is a DOM model. The loop over each page's editors runs inside
	 * SWTUtil.invokeOnDisplayThread and fills the captured map from there.
	 */
	private static Map getOpenFiles() {
		IWorkbenchWindow[] workbenchWindows = PlatformUI.getWorkbench()
				.getWorkbenchWindows();
		final Map files = new HashMap();
		for (int i = 0; i < workbenchWindows.length; i++) {
			IWorkbenchWindow workbenchWindow = workbenchWindows[i];
			IWorkbenchPage[] pages = workbenchWindow.getPages();
			for (int j = 0; j < pages.length; j++) {
				IWorkbenchPage page = pages[j];
				final IEditorReference[] dirtyEditors = page
						.getEditorReferences();
				SWTUtil.invokeOnDisplayThread(new Runnable() {
					public void run() {
						for (int k = 0; k < dirtyEditors.length; k++) {
							IEditorReference reference = dirtyEditors[k];
							// Passing false means editors that were never restored are not created
							// here; they return null and are skipped.
							IEditorPart editor = reference.getEditor(false);
							if (editor == null)
								continue;
							IEditorInput input = editor.getEditorInput();
							Class clazz = resourceClass;
							if(clazz==null){
								try {
									clazz = Class.forName("org.eclipse.core.resources.IResource");
									resourceClass = clazz;	
								} catch (ClassNotFoundException e) {
									throw new NoClassDefFoundError(e.getMessage());
								}
								
							}							
							// Inputs that are not backed by a workspace file adapt to null and are
							// skipped.
							IFile file = (IFile) input.getAdapter(clazz);

							if (file != null) {
								// This is our input file
								clazz = structuredModelClass;
								if(clazz==null){
									try {
										clazz = Class.forName("org.eclipse.wst.sse.core.internal.provisional.IStructuredModel");
										structuredModelClass = clazz;	
									} catch (ClassNotFoundException e) {
										throw new NoClassDefFoundError(e.getMessage());
									}
									
								}									
								IStructuredModel model = (IStructuredModel) editor
										.getAdapter(clazz);
								if (model instanceof IDOMModel) {
									files.put(file, editor);
								}
							}
						}
					}
				});
			}

		}
		return files;
	}

	/**
	 * Returns null for a null file; the stream is closed even when parsing throws.
	 */
	public static Document parseWebXML(IFile file) throws CoreException,
			Exception, IOException {
		if (file != null) {
			InputStream contents = file.getContents();
			try {
				Document doc = JDomJSF.loadWebAppDocument(contents,
						false, 3);
				return doc;
			} finally {
				contents.close();
			}
		}
		return null;
	}

	private JSFConfigUtil() {
	}

	/**
	 * Expects an active window, page and editor whose input adapts to a resource; if any of these
	 * is missing, a NullPointerException follows. Returns the Java project for that resource's
	 * project.
	 */
	public static IJavaProject getJavaProjectFormActiveEditor() {
		IWorkbench workbench = PlatformUI.getWorkbench();
		IWorkbenchWindow ww = workbench.getActiveWorkbenchWindow();
		IWorkbenchPage page = ww.getActivePage();
		IEditorPart activeEditor = page.getActiveEditor();

		IEditorInput editorInput = activeEditor.getEditorInput();
		Class clazz = resourceClass;
		if(clazz==null){
			try {
				clazz = Class.forName("org.eclipse.core.resources.IResource");
				resourceClass = clazz;	
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			
		}					
		IResource resource = (IResource) editorInput.getAdapter(clazz);
		IProject project = resource.getProject();
		return JavaCore.create(project);

	}

	public static boolean isConfigRootValid(IEditorPart editor)
	{
		Class clazz = structuredModelClass;
		if(clazz==null){
			try {
				clazz = Class.forName("org.eclipse.wst.sse.core.internal.provisional.IStructuredModel");
				structuredModelClass = clazz;	
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			
		}
		// Editors without a DOM model count as invalid.
		Object adapt = editor.getAdapter(clazz);
		if (adapt instanceof IDOMModel) {
			return isConfigRootValid((IDOMModel) adapt);
		}
		return false;		
	}
	
	public static boolean isConfigRootValid(IDOMModel model) {
		org.w3c.dom.Document document = model.getDocument();
		org.w3c.dom.Element element = document.getDocumentElement();
		// Valid only when the root element's tag type is FACESCONFIG_ELEMENT_TYPE; an empty
		// document has no root element and fails.
		if(element!=null && JSFTagsUtil.getTagType(element)==JSFConstants.FACESCONFIG_ELEMENT_TYPE){
			return true;
		}
		return false;
	}
	
}
