/*
 * Runs on the UI thread to open a file named by an absolute filesystem path and report the outcome
 * to the page. run first checks the license, sending a popup and stopping if the check fails; it
 * then maps the path to a workspace file and sends "false" if none exists. openFileInEditor opens
 * the file and, for a multi-page editor, uses reflection to find and activate a text page that
 * looks like the source view, falling back to another text page. isSourceTab decides what counts
 * as source.
 */
package com.privavik.eclipse.code.angular.ngcl;

import com.privavik.eclipse.code.LicenseUtil;
import com.privavik.eclipse.code.angular.AngularCorePlugin;
import com.privavik.eclipse.code.vU;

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

/**
 * Opens the file in an eclipse editor
 */
public class OpenFileRunnable implements Runnable {

	private String path;
	private Session session;
	
	public OpenFileRunnable(String path,Session session) {
		this.path = path;
		this.session = session;
	}

	private synchronized boolean openFileInEditor(IFile file) {
		boolean result = true;
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		// The editor opens on the file's local filesystem location rather than on the workspace
		// resource.
		IFileStore fileStore = EFS.getLocalFileSystem().getStore(file.getLocation());
		try {
			IDE.openEditorOnFileStore( page, fileStore );
			IEditorPart editor = AngularCorePlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
			IEditorPart sourceEditor = editor;	
			if(editor instanceof MultiPageEditorPart) {
				MultiPageEditorPart multiEditor = (MultiPageEditorPart)editor;
				try {
					IEditorPart fallbackEditor = null;
					// getPageCount and getEditor(int) are protected on MultiPageEditorPart, so
					// they are called reflectively after setAccessible.
					Method pageCount = MultiPageEditorPart.class.getDeclaredMethod("getPageCount");
					Method getEditor = MultiPageEditorPart.class.getDeclaredMethod("getEditor", int.class);
					pageCount.setAccessible(true);
					getEditor.setAccessible(true);
					int pages = (Integer)pageCount.invoke(editor);
					pageLoop:
					for(int i=0;i<pages;i++) {
						IEditorPart editorPart = (IEditorPart)getEditor.invoke(editor,i);
						if (editorPart != null) {
							String title = editorPart.getTitle();
							if (title == null) {
								title = "";
							}
							title = title.toLowerCase();
							if (isSourceTab(file, editorPart, title)) {
								multiEditor.setActiveEditor(editorPart);
								sourceEditor = editorPart;
								break;
							} else {
								// Each non-matching text page overwrites the fallback, so the last
								// one seen wins.
								if (editorPart instanceof ITextEditor) {
									fallbackEditor = editorPart;
								}
								try {
									Class<? extends IEditorPart> editorClass = editorPart.getClass();
									// Pages whose superclass declares a _nestedEditors list are
									// searched one level deeper; pages without it throw and are
									// silently skipped.
									Field f = editorClass.getSuperclass().getDeclaredField("_nestedEditors");
									f.setAccessible(true);
									List<?> nestedEditors = (List<?>) f.get(editorPart);
									for (Object next : nestedEditors) {
										if (next instanceof IEditorPart) {
											IEditorPart nextPart = (IEditorPart) next;
											title = nextPart.getTitle().toLowerCase();
											if (isSourceTab(file, nextPart, title)) {
												multiEditor.setActiveEditor(nextPart);
												sourceEditor = nextPart;
												// The labelled break leaves both the nested loop and
												// the page loop once a nested source tab is found.
												break pageLoop;
											} else {
												if (nextPart instanceof ITextEditor) {
													fallbackEditor = nextPart;
												}
											}
										}
									}
								} catch (Exception e) {
								}
							}
						}
					}
					// The fallback is used only when no source tab was activated.
					if (sourceEditor == editor && fallbackEditor != null) {	
						multiEditor.setActiveEditor(fallbackEditor);
					}
				} catch(Exception e) {
					// Reflection errors are logged but still leave result true; only
					// PartInitException reports failure.
					AngularCorePlugin.getDefault().log("Unable to access pages of multi page editor  ",e);
				}					
			}
		} catch ( PartInitException e ) {
			AngularCorePlugin.getDefault().log("Could not open the file in the editor", e );
			result = false;
		}
		return result;		
	}
	
	private boolean isSourceTab(IFile file, IEditorPart editor, String title) {
		if (!(editor instanceof ITextEditor)) {
			return false;
		}
		
		// For file app.component.ts, a text page titled App.component.ts, Source or src/app
		// matches; Design does not.
		if (title.contains("source") || title.equals(file.getName().toLowerCase()) || title.contains("src")) {
			return true;
		}
		
		return false;
	}
	
	public void run() {
		if(!checkLicense()) 
			return;
		if (path != null) {
			IWorkspace ws = ResourcesPlugin.getWorkspace();
			IPath location = new Path(path);
			// Returns null when the path lies outside every workspace project, which is reported
			// as a failure.
			IFile file = ws.getRoot().getFileForLocation(location);
			if (file != null && file.exists()) {
				if(openFileInEditor(file) == false) {
					NGCLBrowserManager.getInstance().notifyFileStatusNGCLI("false",session,path);
				} else {
					NGCLBrowserManager.getInstance().notifyFileStatusNGCLI("true",session,path);
				}
			} else {
				NGCLBrowserManager.getInstance().notifyFileStatusNGCLI("false",session,path);
			}
		}
	}
	
	@SuppressWarnings("restriction")
	public boolean checkLicense() {
		// When this check returns false, an empty licensee picks the free-usage popup and any
		// other licensee the expired-license popup, and no file status is sent.
		if(vU.B__111164asdlkfjw2asl_23(false, false) == false) {
			if(LicenseUtil.getCurrentLicensee().isEmpty()) {
				NGCLBrowserManager.getInstance().displayLicensePopUp(PopUpType.PointsLimitExcedded,session);
			}else {
				NGCLBrowserManager.getInstance().displayLicensePopUp(PopUpType.LicenseExpired,session);
			}
			return false;
		}
		return true;
	}
}
