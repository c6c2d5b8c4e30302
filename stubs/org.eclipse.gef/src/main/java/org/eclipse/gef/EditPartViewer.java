// Stand-in for GEF's org.eclipse.gef (served by no registry): shows a tree of edit parts in a control, with a selection.
package org.eclipse.gef;

import java.util.List;
import java.util.Map;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.jface.util.TransferDropTargetListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public interface EditPartViewer extends ISelectionProvider {

	Control createControl(Composite parent);

	Control getControl();

	EditPart getContents();

	void setContents(Object contents);

	void setContents(EditPart contents);

	RootEditPart getRootEditPart();

	void setRootEditPart(RootEditPart root);

	EditPartFactory getEditPartFactory();

	void setEditPartFactory(EditPartFactory factory);

	/** Model objects (and other keys) to their edit parts. */
	Map getEditPartRegistry();

	/** Figures to their edit parts. */
	Map getVisualPartMap();

	EditDomain getEditDomain();

	void setEditDomain(EditDomain domain);

	Object getProperty(String key);

	void setProperty(String key, Object value);

	void select(EditPart part);

	void appendSelection(EditPart part);

	void deselectAll();

	List getSelectedEditParts();

	void reveal(EditPart part);

	void flush();

	void addDropTargetListener(TransferDropTargetListener listener);

	/** The edit part whose figure is at the point (control coordinates), the contents when none. */
	EditPart findObjectAt(Point location);
}
