// Stand-in for the Tern IDE UI plug-in (tern.eclipse.ide.ui), which no registry serves: the input of an outline viewer:
// whether the outline is being computed, is there, or cannot be had, and its root.
package tern.eclipse.ide.ui.views;

import tern.server.protocol.outline.IJSNode;

public interface IOutlineProvider {

	enum State {
		Computing, Done, Unavailable
	}

	State getOutlineState();

	/** The root of the outline once it is Done; null otherwise. */
	IJSNode getRoot();
}
