// Stand-in for GEF's org.eclipse.gef (served by no registry): told when the command stack changes.
package org.eclipse.gef.commands;

import java.util.EventObject;

public interface CommandStackListener {

	void commandStackChanged(EventObject event);
}
