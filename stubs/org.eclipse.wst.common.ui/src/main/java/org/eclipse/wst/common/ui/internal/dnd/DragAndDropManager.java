// Stand-in for WTP's org.eclipse.wst.common.ui (served by no registry): makes the command for a drop on a tree.
package org.eclipse.wst.common.ui.internal.dnd;

import java.util.Collection;

public interface DragAndDropManager {

	DragAndDropCommand createCommand(Object target, float location, int operations, int operation, Collection source);
}
