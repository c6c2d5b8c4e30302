package com.privavik.eclipse.imageeditor.integration;

import com.privavik.eclipse.core.util.EditorUtil;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.imageeditor.IMEMessages;
import com.privavik.eclipse.imageeditor.ImageEditorPlugin;
import com.privavik.eclipse.imageeditor.editor.ImageEditor;
import com.jhlabs.app.Document;
import com.jhlabs.app.DocumentWindow;
import com.jhlabs.ie.Toolbox;

import java.awt.BorderLayout;
import java.awt.Container;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import javax.swing.UIManager;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;

/**
 * Interface to the IME code that is embedded within this plug-in.
 */
public class IMEInterface {

	/**
	 * Created lazily without synchronization. The first getDefault call needs an active workbench
	 * window, because the constructor uses its shell.
	 */
	private static IMEInterface singleton = null;
	
	private IMECompositionApplication imeApplication = null;
	
	
	/**
	 * The Eclipse preference that defines the image editor's undo limit.
	 */
	public static final String UNDO_LIMIT_PREF = "com.privavik.eclipse.imageeditor.undolimit";
	public static final String COLORMAP_ROW_COUNT = "com.privavik.eclipse.imageeditor.colormap.rowcount";
	public static final String MARCHING_ANTS_INTERVAL = "com.privavik.eclipse.imageeditor.marchingants.interval";
	
	private IMEInterface() {
		ProgressMonitorDialog monitor 
			= new ProgressMonitorDialog(PlatformUI
				.getWorkbench().getActiveWorkbenchWindow().getShell());
		try {
			// Runs initialization on the calling thread (fork false) with no cancel button.
			// Failures are swallowed, and getApplication creates the application later if it is
			// still null.
			monitor.run(false, false, new IRunnableWithProgress() {
				public void run(final IProgressMonitor theMonitor)
					throws InvocationTargetException, InterruptedException {
						initialize(theMonitor);
					}
			});
		} catch (InvocationTargetException e) {
		} catch (InterruptedException e) {
		}
	}

	public static IMEInterface getDefault() {
		if (singleton == null) {
			singleton = new IMEInterface();
		}
		return singleton;
	}

	/**
	 * Initializes the cached image editor components.
	 */
	protected void initialize(IProgressMonitor theMonitor) { 
		theMonitor.beginTask(
				IMEMessages.getString("imageeditor.initialize.task.name"), 100);
		initializeLookAndFeel();
		// Only 10 of the 100 units are reported. done() completes the bar once the application
		// exists.
		theMonitor.worked(10);
		imeApplication = new IMECompositionApplication();
		theMonitor.done();
	}

	protected void initializeLookAndFeel() {
		//Setup the look-and-feel (LAF) for the image editor -- use the system LAF
		// on Windows and the JDK's 'cross platform' LAF on other platforms
		if (Util.isWindowsPlatform()) {
			setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		}
		else {
			setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
		}
	}

	private void setLookAndFeel(String theLookAndFeel) {
		try {
			UIManager.setLookAndFeel(theLookAndFeel);
		}
		catch (Exception ex) {
		}
	}

	/**
	 * Does nothing; documents are created through createImageDocument.
	 */
	public void createEditor(Container theRootContentPane) {
	}

	/**
	 * Create a Document given a file.
	 */
	public Document createImageDocument(File theImageFile) throws IOException {
		Document imageDocument = null;

		
		//Process the file and create the document
		imageDocument = getApplication().readDocument(theImageFile);	
		
		//Original file assigned to document
		imageDocument.setFile(theImageFile);
		
		return imageDocument;
	}

	/**
	 * This method avoids creating CompositionApplication's own frame by passing
	 * only the root pane.
	 */
	public DocumentWindow createDocumentWindow(Document theImageDocument,
			Container theRootContentPane) {
		//This line is used to remove the Composition App's use of its 'own Frame'
		//  and uses only the root content pane
		DocumentWindow documentWindow = getApplication().makeWindow(theImageDocument, null, false, theRootContentPane);
		
		// A new Toolbox is built for every window, and its colour patches are registered as an
		// application listener. Each call therefore adds another listener.
		Toolbox toolbox = new Toolbox(getApplication());
		
		//NOTE: the toolbox colour patches listen to the application's property changes
		getApplication().addPropertyChangeListener (toolbox.colorPatches);
		
		// The toolbox goes on the west edge of the same root pane that makeWindow used instead of
		// its own frame.
		theRootContentPane.add(toolbox, BorderLayout.WEST);
		documentWindow.setToolbox(toolbox);
		
		return documentWindow;
	}

	/**
	 * Returns the editor's application object, creating it if needed.
	 */
	public IMECompositionApplication getApplication() {
		if (imeApplication == null) {
			imeApplication = new IMECompositionApplication();
		}
		return imeApplication;
	}

	public int getUndoLimit(int theDefaultUndoLimit) {
		return getIntegerPreference(UNDO_LIMIT_PREF, theDefaultUndoLimit);
	}
	/**
	 * Returns the current editor 'document window' (or <code>null</code>.)
	 */
	public DocumentWindow getCurrentEditorDocumentWindow() {
		// Stays null when the active editor is not an ImageEditor or the lookup throws.
		DocumentWindow window= null;
		try {
			IEditorPart editor= EditorUtil.getActiveEditor();
			if (editor instanceof ImageEditor) {
				ImageEditor imageEditor= (ImageEditor)editor;
				window= imageEditor.getImageDocumentWindow();
			}
		} catch (Exception exception) {
		}
		
		return window;
	}

	public int getVisibleColormapChooserRowCount(int theDefaultRowCount) {
		return getIntegerPreference(COLORMAP_ROW_COUNT, theDefaultRowCount);
	}

	public int getMarchingAntsInterval(int theDefaultInterval) {
		return getIntegerPreference(MARCHING_ANTS_INTERVAL, theDefaultInterval);
	}

	/**
	 * Missing, non-numeric or unreadable preferences fall back to the default. For example, "abc"
	 * or an unset (null) value both yield theDefaultInteger, while "25" yields 25.
	 */
	protected int getIntegerPreference(String thePref, int theDefaultInteger) {
		int integerPref= theDefaultInteger;
		try {
			String pref= ImageEditorPlugin.getDefault().getPluginPreference(thePref);
			integerPref= Integer.parseInt(pref);
		} catch (Exception e) {
			integerPref= theDefaultInteger;
		}
		
		return integerPref;
	}
}
