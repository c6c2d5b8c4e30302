/*
 * Holds one document's data-side state: its file and title, its attached views, the changed and
 * reusable flags, and its undo history, with subclasses supplying readFile and writeFile. Changes
 * to the file, the views and the changed flag are announced through PropertyChangeSupport to
 * listeners such as the DocumentController that setController registers. Edits run as Tasks
 * through doTask; each one is recorded in the UndoManager and then posted through
 * UndoableEditSupport so listeners can refresh. Removing the last view closes the document, which
 * unregisters it from the controller and nulls the support objects, so calls that reach those
 * objects must come before that point.
 */
package com.jhlabs.app;

import com.privavik.eclipse.imageeditor.ImageEditorPlugin;
import com.privavik.eclipse.imageeditor.Messages;
import com.privavik.eclipse.imageeditor.integration.IMEInterface;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.event.UndoableEditListener;
import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEditSupport;

/** An abstract class for the datamodel of an application.
 *  It keeps the document's file, views, change state and undo history.
 *  @see Application
 *  @see DocumentController
 */ 
public abstract class Document {
// parameters:
	private Application application;
	protected String title;
	protected transient File file;
	public transient boolean changed = false;
	public transient boolean reusable = false;
	private transient int documentNumber = 0;
	/**
	 * Shared across all documents; each constructor pre-increments it, so the first document gets
	 * 1, the second 2, unless setDocumentNumber overrides the value later.
	 */
	private static int documentIndex = 0;

	protected transient java.util.Vector views = new java.util.Vector();
	protected transient PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);
	protected transient UndoableEditSupport undoSupport = new UndoableEditSupport(this);
	/**
	 * Only consulted when the undo limit is 1: true means the last task is applied, so the next
	 * doUndo undoes it, and false means the next doUndo redoes it.
	 */
	public transient boolean taskDone = false;
	public transient UndoManager undoManager;

// for communication with the interface:
	private transient DocumentController controller;

// contants: Java property names:
	public final static String CHANGED_PROPERTY = "changed";
	public final static String FILE_PROPERTY = "file";
	public final static String VIEWS_PROPERTY = "views";

	public Document(Application application) {
		super();
		this.application = application;
		undoManager = new UndoManager();
		// The undo depth comes from IMEInterface, with 10 passed in; a limit of 1 switches doUndo
		// and the controller's undo and redo actions into a single-step toggle mode.
		undoManager.setLimit(IMEInterface.getDefault().getUndoLimit(10));
		documentNumber = ++documentIndex;
	}

/** readFile and writeFile must be implemented by a subclass.
 */
	public void newDocument() {}
	public abstract void readFile(File file) throws IOException;
	public abstract void writeFile(File file) throws IOException;

	public Application getApplication() { return application; }

	/**
	 * Besides storing the controller, this calls addDocument, which subscribes the controller to
	 * this document's property and undoable-edit events.
	 */
	public void setController(DocumentController controller) { this.controller = controller; controller.addDocument(this); }
	public DocumentController getController() { return controller; }

	public void setDocumentNumber(int documentNumber) { this.documentNumber = documentNumber; }
	public int getDocumentNumber() { return documentNumber; }

	public void setTitle(String title) { this.title = title; }
	public String getTitle() {
		if (title != null) return title;
		// Precedence is an explicit title, then the file's name, then a numbered untitled label;
		// for example, document 3 with neither a title nor a file formats the "Document_Untitled"
		// message with the argument 3.
		if (file == null) return MessageFormat.format(Messages.getString("Document_Untitled"), new Integer(documentNumber)); //$NON-NLS-1$
		else return file.getName();
	}

	public java.io.File getFile() { return file; }
	public void setFile(File file) {
		if (application.debugLevel > 0) System.out.println("Document.setFile("+file+")"); //$NON-NLS-2$ //$NON-NLS-1$
		// Compares references, so a new File object for the same path still counts as a change,
		// clears reusable and fires FILE_PROPERTY.
		if (this.file != file) {
			File old = this.file;
			this.file = file;
			reusable = false;
			changeSupport.firePropertyChange(FILE_PROPERTY,old,file);
		}
	}
	public String getSaveFilename() { String saveFilename= file != null ? file.getName() : getTitle(); return saveFilename; }

	public void addView(Object v) {
		if (application.debugLevel > 0) System.out.println("Document.addView("+v+")"); //$NON-NLS-2$ //$NON-NLS-1$
		views.addElement(v);
		// Passing null as the old value makes PropertyChangeSupport deliver the event even though
		// the same Vector is passed each time.
		changeSupport.firePropertyChange(VIEWS_PROPERTY,null,views);
	}
	public void removeView(Object v) {
		if (application.debugLevel > 0) System.out.println("Document.removeView("+v+")"); //$NON-NLS-2$ //$NON-NLS-1$
		views.removeElement(v);
		changeSupport.firePropertyChange(VIEWS_PROPERTY,null,views);
		// Losing the last view closes the document, which unregisters it and disposes it.
		if (views.size() == 0) closeDocument();
	}
	public int numViews() {
		// Recreates the vector if dispose has nulled it, so the count is 0 rather than failing.
		if (views == null) views = new java.util.Vector();
		return views.size();
	}
	public java.util.Enumeration getViews() { return views.elements(); }
	/**
	 * Finds the lowest view number no window uses; for example, windows numbered 0 and 2 give the
	 * mask 0b101, and the search returns 1.
	 */
	public int getViewNumber() {
// first create a number bitfield by ORing views:
		long n = 0;
		for (java.util.Enumeration e = getViews(); e.hasMoreElements() ;) {
			DocumentWindow w = (DocumentWindow)e.nextElement();
			n |= 1 << w.getViewNumber();
		}
// then get the smallest unoccupied number:
		for (int i=0; i<64; i++) {
			if ((n & 1<<i) == 0) return i;
		}
		// Reached only when all 64 bits are taken.
		return numViews()+1;
	}
	public void closeDocument() {
		if (application.debugLevel > 0) System.out.println("Document.closeDocument()"); //$NON-NLS-2$ //$NON-NLS-1$
		// Must run before dispose, because removeDocument removes the controller from
		// changeSupport and undoSupport, which dispose sets to null.
		controller.removeDocument(this);
		dispose();
	}
	public void dispose() {
		if (application.debugLevel > 0) System.out.println("Document.dispose()"); //$NON-NLS-2$ //$NON-NLS-1$
		file = null;
		views = null;
		changeSupport = null;
		undoSupport = null;
		undoManager = null;
		controller = null;
	}
	
// changed
	public void setChanged(boolean changed) {
		if (changed != this.changed) {
			this.changed = changed;
			setReusable(false);
			// Old and new are both null, so the event is always delivered; listeners re-read
			// isChanged rather than the event values.
			changeSupport.firePropertyChange(CHANGED_PROPERTY,null,null);
		}
	}
	public boolean isChanged() { return changed; }
	
// reusable
	public void setReusable(boolean reusable) { this.reusable = reusable; }
	public boolean isReusable() { return reusable; }

// changes to document
	public void addPropertyChangeListener(PropertyChangeListener l) {
		if (application.debugLevel > 0) System.out.println("Document.addPropertyChangeListener("+l+")"); //$NON-NLS-2$ //$NON-NLS-1$
		changeSupport.addPropertyChangeListener(l);
	}
	public void removePropertyChangeListener(PropertyChangeListener l) {
		if (application.debugLevel > 0) System.out.println("Document.removePropertyChangeListener("+l+")"); //$NON-NLS-2$ //$NON-NLS-1$
		changeSupport.removePropertyChangeListener(l);
	}

// undo
	public void addUndoableEditListener(UndoableEditListener l) { undoSupport.addUndoableEditListener(l); }
	public void removeUndoableEditListener(UndoableEditListener l) { undoSupport.removeUndoableEditListener(l); }
	public UndoManager getUndoManager() { return undoManager; }

	public void doTask(Task task) {
		try {
			task.doTask();
			// completeTask runs only if the task finished without throwing, so a failed task
			// leaves no undo entry and does not mark the document changed.
			completeTask(task);
		} catch (Exception e) {
			if (application.debugLevel > 0) e.printStackTrace();
			ResourceBundle commonResources = ImageEditorPlugin.getDefault().getResourceBundle();
			// Falls back to toString when the exception has no message, so the formatted text is
			// never built from a null.
			Object[] arguments = { e.getMessage() != null ? e.getMessage() : e.toString() };
			String message = MessageFormat.format(commonResources.getString("cantPerformTask"),arguments); //$NON-NLS-1$
			Application.reportException(message,Messages.getString("Document_Error"),e); //$NON-NLS-1$
		}
	}
	public void completeTask(Task task) {
		// The edit is in the UndoManager before the CHANGED event and postEdit reach listeners, so
		// a refresh triggered by either already sees it as undoable.
		undoManager.addEdit(task);
		taskDone = true;
		setChanged(true);
		undoSupport.postEdit(task);
	}
	public void doUndo() {
		if (undoManager.canUndoOrRedo()) {
			// With a limit of 1 there is one edit, so each call flips it: after completeTask
			// taskDone is true and this call undoes; the next call redoes; the call after that
			// undoes again.
			if (undoManager.getLimit() == 1) {
				if (taskDone) {
					undoManager.undo();
				} else {
					undoManager.redo();
				}
				taskDone = !taskDone;
			} else {
				if (undoManager.canUndo()) {
					undoManager.undo();
				}
			}
		}
	}
	public void doRedo() {
		if (undoManager.canRedo()) {
			undoManager.redo();
		}
	}
	public String toString() {
		return getTitle();
	}
	public void finalize() {
		if (application.debugLevel > 0) System.out.println("Document.finalize()"); //$NON-NLS-2$ //$NON-NLS-1$
	}
}
