/*
 * Makes the Tern outline collector build JSOutlineNode objects. Each one carries the resType text
 * and the blockStart and blockEnd positions read from its JSON node, in addition to the standard
 * fields. JSContentOutlinePage uses these block bounds to match an offset to an item.
 */
package com.privavik.eclipse.javascript.tern.outline;

import tern.ITernProject;
import tern.server.protocol.IJSONObjectHelper;
import tern.server.protocol.outline.IJSNode;
import tern.server.protocol.outline.TernOutlineCollector;

public class JSOutlineCollector extends TernOutlineCollector {

	public JSOutlineCollector(ITernProject ternProject) {
		super(ternProject);
	}

	@Override
	public IJSNode createNode(String name, String type, String kind,
			String origin, Long start, Long end, String file,
			IJSNode parent, Object jsonNode, IJSONObjectHelper jsonObjectHelper) {
		return new JSOutlineNode(name, type, kind, origin, start, end, file,
				parent, jsonObjectHelper.getText(jsonNode, "resType"), jsonObjectHelper.getLong(jsonNode, "blockStart"), jsonObjectHelper.getLong(jsonNode, "blockEnd"));
	}

}
