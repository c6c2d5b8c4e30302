package com.privavik.eclipse.javascript.tern.outline;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

import tern.eclipse.ide.ui.views.IOutlineProvider;
import tern.eclipse.ide.ui.views.TernOutlineContentProvider;
import tern.server.protocol.outline.IJSNode;
import tern.server.protocol.outline.JSNodeRoot;

/** Which top-level nodes of a Tern outline the outline page shows. */
public class OutlineContentProviderTest {

	/** A node; one of another file carries the value "true" (any case), as the code reads it. */
	private static JSOutlineNode node(String name, String type, IJSNode parent, boolean otherFile, String resType) {
		return new JSOutlineNode(name, type, null, null, 0L, 1L, null, parent, resType, null, null) {
			@Override
			public Object getValue() {
				return otherFile ? "TRUE" : null;
			}
		};
	}

	private static IOutlineProvider provider(IOutlineProvider.State state, IJSNode root) {
		return new IOutlineProvider() {
			public State getOutlineState() {
				return state;
			}

			public IJSNode getRoot() {
				return root;
			}
		};
	}

	@Test
	public void nodesOfOtherFilesShowOnlyWithAVisibleChildAndNeverAsResolvedPrototypeMembers() {
		JSNodeRoot root = new JSNodeRoot(null);
		JSOutlineNode local = node("local", "fn()", root, false, null);
		node("member", "fn()", root, true, JSOutlineNode.PROTO_RES_TYPE);
		node("prototype", "prototype", root, true, JSOutlineNode.PROTO_RES_TYPE);
		node("lonely", "number", root, true, null);
		JSOutlineNode holder = node("holder", "object", root, true, null);
		node("inner", "fn()", holder, false, null);

		Object[] shown = new OutlineContentProvider().getElements(provider(IOutlineProvider.State.Done, root));

		assertArrayEquals(new Object[] { local, holder }, shown);
	}

	@Test
	public void whileTernComputesOrHasNoOutlineANoteIsShown() {
		JSNodeRoot root = new JSNodeRoot(null);
		node("local", "fn()", root, false, null);
		assertArrayEquals(new Object[] { TernOutlineContentProvider.COMPUTING_NODE },
				new OutlineContentProvider().getElements(provider(IOutlineProvider.State.Computing, root)));
		assertArrayEquals(new Object[] { TernOutlineContentProvider.UNAVAILABLE_NODE },
				new OutlineContentProvider().getElements(provider(IOutlineProvider.State.Unavailable, null)));
	}
}
