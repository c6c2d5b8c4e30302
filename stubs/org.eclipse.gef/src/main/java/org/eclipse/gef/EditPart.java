// Stand-in for GEF's org.eclipse.gef (served by no registry): the controller between a model object and its figure; edit parts form a tree under the viewer's root.
package org.eclipse.gef;

import java.util.List;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.gef.commands.Command;

public interface EditPart extends IAdaptable {

	int SELECTED_NONE = 0;
	int SELECTED = 1;
	int SELECTED_PRIMARY = 2;

	Object getModel();

	void setModel(Object model);

	EditPart getParent();

	void setParent(EditPart parent);

	List getChildren();

	RootEditPart getRoot();

	EditPartViewer getViewer();

	void activate();

	void deactivate();

	boolean isActive();

	void addNotify();

	void removeNotify();

	void refresh();

	boolean isSelectable();

	int getSelected();

	void setSelected(int value);

	void installEditPolicy(Object role, EditPolicy policy);

	void removeEditPolicy(Object role);

	EditPolicy getEditPolicy(Object role);

	/** The command the edit policies give for the request, or null. */
	Command getCommand(Request request);

	/** The edit part that takes the request: the first one an edit policy names, or null. */
	EditPart getTargetEditPart(Request request);

	DragTracker getDragTracker(Request request);

	boolean understandsRequest(Request request);

	void performRequest(Request request);

	void showSourceFeedback(Request request);

	void eraseSourceFeedback(Request request);

	void showTargetFeedback(Request request);

	void eraseTargetFeedback(Request request);
}
