// Stand-in for GEF's org.eclipse.gef (served by no registry): the types of requests.
package org.eclipse.gef;

public interface RequestConstants {
	String REQ_ADD = "add children"; //$NON-NLS-1$
	String REQ_CREATE = "create child"; //$NON-NLS-1$
	String REQ_DELETE = "delete"; //$NON-NLS-1$
	String REQ_DELETE_DEPENDANT = "delete dependant"; //$NON-NLS-1$
	String REQ_MOVE = "move"; //$NON-NLS-1$
	String REQ_MOVE_CHILDREN = "move children"; //$NON-NLS-1$
	String REQ_RESIZE = "resize"; //$NON-NLS-1$
	String REQ_RESIZE_CHILDREN = "resize children"; //$NON-NLS-1$
	String REQ_ORPHAN = "orphan"; //$NON-NLS-1$
	String REQ_SELECTION = "selection"; //$NON-NLS-1$
	String REQ_SELECTION_HOVER = "selection hover"; //$NON-NLS-1$
	String REQ_OPEN = "open"; //$NON-NLS-1$
	String REQ_DIRECT_EDIT = "direct edit"; //$NON-NLS-1$
	String REQ_CREATE_BENDPOINT = "create bendpoint"; //$NON-NLS-1$
	String REQ_MOVE_BENDPOINT = "move bendpoint"; //$NON-NLS-1$
	String REQ_DELETE_BENDPOINT = "delete bendpoint"; //$NON-NLS-1$
	String REQ_ALIGN = "align"; //$NON-NLS-1$
	String REQ_CONNECTION_START = "connection start"; //$NON-NLS-1$
	String REQ_CONNECTION_END = "connection end"; //$NON-NLS-1$
	String REQ_RECONNECT_SOURCE = "Reconnection source"; //$NON-NLS-1$
	String REQ_RECONNECT_TARGET = "Reconnection target"; //$NON-NLS-1$
}
