/*
 * Extends the tern outline node with a prototype flag, a resolution type and an optional block
 * range, all fixed at construction; the outline content and label providers read these to decide
 * visibility and icons.
 */
package com.privavik.eclipse.javascript.tern.outline;

import tern.server.protocol.outline.IJSNode;
import tern.server.protocol.outline.JSNode;

public class JSOutlineNode extends JSNode {

	public static final String RES_TYPE_PROP = "resType";

	public static final String BLOCK_START_PROP = "blockStart";

	public static final String BLOCK_END_PROP = "blockEnd";

	public static final String PROTO_RES_TYPE = "proto";

	private boolean isPrototype;

	private String resolutionType;

	private Long blockStart;

	private Long blockEnd;

	public JSOutlineNode(String name, String text, String type, String origin,
			Long start, Long end, String file, IJSNode parent, String resType, Long blockStart, Long blockEnd) {
		super(name, text, type, origin, start, end, file, parent);
		// A node is a prototype only when its type equals "prototype"; any other type, null
		// included, leaves the flag false.
		this.isPrototype = "prototype".equals(type);
		this.resolutionType = resType;
		this.blockStart = blockStart;
		this.blockEnd = blockEnd;
	}

	public boolean isPrototype() {
		return isPrototype;
	}

	public String getResolutionType() {
		return resolutionType;
	}

	/**
	 * A missing block end reads as -1; isBlock tells a real range from this value.
	 */
	public long getBlockEnd() {
		return blockEnd != null ? blockEnd : -1;
	}

	public long getBlockStart() {
		return blockStart != null ? blockStart : -1;
	}

	/**
	 * True only when both bounds were supplied; a node with just one bound is not a block.
	 */
	public boolean isBlock() {
		return blockStart != null && blockEnd != null;
	}


}
