/*
 * Opens a file named by an absolute filesystem path in an Eclipse editor, then reports success or
 * failure through NGCLBrowserManager to the requesting session. run checks licensing first, then
 * maps the path to a workspace file; only existing workspace files are opened. When the opened
 * editor has several pages, they are searched by reflection for a text editor that looks like the
 * source view. If none matches, the last text-editor page seen is activated, so the user lands on
 * editable text.
 */
package com.privavik.eclipse.modernweb.angular2.core.ngcl;

import com.privavik.eclipse.core.LicenseUtil;
import com.privavik.eclipse.core.util.PlatformUtil;
import com.privavik.eclipse.core.vU;
import com.privavik.eclipse.modernweb.angular2.core.Angular2CorePlugin;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import javax.websocket.Session;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.part.MultiPageEditorPart;
import org.eclipse.ui.texteditor.ITextEditor;

public class OpenFileRunnable implements Runnable{

	private String path;
	private Session session;

	public OpenFileRunnable(String path, Session session){
		this.path = path;
		this.session = session;
	}

	/**
	 * Returns false only when the editor fails to initialise. Failures while choosing a page are
	 * logged and still count as success.
	 */
	private synchronized boolean openFileInEditor(IFile file) {
		boolean result = true;
		IWorkbenchPage page = PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow().getActivePage();

		IFileStore fileStore = EFS.getLocalFileSystem().getStore(
				file.getLocation());
		try {
			IDE.openEditorOnFileStore(page, fileStore);
			// The editor just opened is taken to be the active editor of the active page.
			IEditorPart editor = Angular2CorePlugin.getDefault().getWorkbench()
					.getActiveWorkbenchWindow().getActivePage()
					.getActiveEditor();

			IEditorPart sourceEditor = editor;

			if (editor instanceof MultiPageEditorPart) {
				MultiPageEditorPart multiEditor = (MultiPageEditorPart) editor;
				// no source tab selected yet; the fallback is used if none is found
				sourceEditor = null;
				try {
					IEditorPart fallbackEditor = null;
					
					
					
					// getPageCount and getEditor are protected on MultiPageEditorPart, so they are
					// reached by reflection with access forced.
					Method getPageCount = MultiPageEditorPart.class.getDeclaredMethod("getPageCount");
					Method getEditor = MultiPageEditorPart.class.getDeclaredMethod("getEditor", int.class);
					getPageCount.setAccessible(true);
					getEditor.setAccessible(true);
					
					int count = (Integer) getPageCount.invoke(editor);
					outer:
					for (int i = 0; i < count; ++i) {
						IEditorPart ep = (IEditorPart) getEditor.invoke(editor, i);
						if (ep != null) {
							String title = ep.getTitle();
							if (title == null) {
								title = "";
							}
							title = title.toLowerCase();
							
							// The first page that passes isSourceTab wins and ends the search.
							if (isSourceTab(file, ep, title)) {
								multiEditor.setActiveEditor(ep);
								sourceEditor = ep;
								break;
							}

							if (ep instanceof ITextEditor) {
								fallbackEditor = ep;
							}
							
							
							
							 // A page may hold nested editors in a superclass field
							 // "_nestedEditors". When that field is present, each nested editor is
							 // checked the same way, and a match ends the outer loop too. Any
							 // failure, such as the field being absent, is ignored and the search
							 // moves on.
							 try {
								// Step 1: Get the Class of the instance
						        Class<? extends IEditorPart> myObjectClass = ep.getClass();

						        // Step 2: Get the superclass
						        Class<?> superclass = myObjectClass.getSuperclass();

						        // Step 3: Get the private field from the superclass
						        Field privateField = superclass.getDeclaredField("_nestedEditors");

						        // Step 4: Make the private field accessible
						        privateField.setAccessible(true);

						        // Step 5: Get the value of the private field
						        Object fieldValue = privateField.get(ep);
						        if (fieldValue instanceof List) {
						        	List<?> list = (List<?>) fieldValue;
						        	for (Object obj : list) {
										if (obj instanceof IEditorPart) {
											ep = (IEditorPart) obj;
											title = ep.getTitle().toLowerCase();
											
											if (isSourceTab(file, ep, title)) {
												multiEditor.setActiveEditor(ep);
												sourceEditor = ep;
												break outer;
											}

											if (ep instanceof ITextEditor) {
												fallbackEditor = ep;
											}

										}
									}
						        }
						    } catch (Exception e) {
						       
						    } 
							
						
						}
					}
					// Example: pages titled "Design" (not a text editor) and "Preview" (a text
					// editor). Neither passes isSourceTab, so "Preview" is activated as the
					// fallback.
					if (sourceEditor == null && fallbackEditor!= null) {
						multiEditor.setActiveEditor(fallbackEditor);
					}
				} catch (Exception e) {
					Angular2CorePlugin.getDefault().log(
							"Unable to access pages of multi page editor  ", e);
				}
			}
		} catch (PartInitException e) {
			Angular2CorePlugin.getDefault().log(
					"Could not open the file in the editor", e);
			result = false;
		}
		return result;
	}

	/**
	 * Only text editors qualify. Titles arrive lowercased, so for "app.component.html" a page
	 * titled "Source", "App.Component.html" or "src view" matches.
	 */
	private boolean isSourceTab(IFile file, IEditorPart ep, String tabTitle) {
		if (!(ep instanceof ITextEditor))
			return false;

		if (tabTitle.contains("source") || tabTitle.equals(file.getName().toLowerCase())
				|| tabTitle.contains("src"))
			return true;

		return false;
	}

	@Override
	public void run() {

		if(!checkLicense()){
			return;
		}

		if(path == null){
			return;
		}

		IWorkspace ws = ResourcesPlugin.getWorkspace();
		IPath location = new Path(path);
		// getFileForLocation returns null when the path lies outside every project; the browser is
		// then told "false".
		IFile file = ws.getRoot().getFileForLocation(location);

		if (file != null && file.exists()) {
			if(!openFileInEditor(file)){
				NGCLBrowserManager.getInstance().notifyFileStatusNGCLI("false", session, path);
			} else {
				NGCLBrowserManager.getInstance().notifyFileStatusNGCLI("true", session, path);
			}
		}else{
			NGCLBrowserManager.getInstance().notifyFileStatusNGCLI("false", session, path);

		}
	}

	/**
	 * When the check returns false, a popup is shown in the browser session and false is returned.
	 * PointsLimitExcedded is used on Webclipse with an empty current licensee; LicenseExpired is
	 * used otherwise.
	 */
	public boolean checkLicense() {

		if (!vU.BPW__111164asdlkfjw2asl_23(false, false)) {
			if (PlatformUtil.isWebclipse()
					&& LicenseUtil.getCurrentLicensee().isEmpty()) {
				NGCLBrowserManager.getInstance().displayLicensePopUp(
						PopUpType.PointsLimitExcedded, session);
			} else {
				NGCLBrowserManager.getInstance().displayLicensePopUp(
						PopUpType.LicenseExpired, session);
			}

			return false;
		}

		return true;
	}
}
