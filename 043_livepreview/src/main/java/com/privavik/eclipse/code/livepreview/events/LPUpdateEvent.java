package com.privavik.eclipse.code.livepreview.events;

import com.privavik.eclipse.code.livepreview.common.LPFileID;

/**
 * An LPEvent that requests a page reload for @fileId.
 */
public class LPUpdateEvent extends LPEvent {
	private static final long serialVersionUID = 226880524997250264L;

	private LPFileID fileId;
	
	/**
	 * lpId and node stay null; fileId alone names the page to reload.
	 */
	public LPUpdateEvent(LPFileID fileId) {
		super(null, null, LPEventType.PAGE_RELOAD);
		this.fileId = fileId;
	}

	public LPFileID getFileId() {
		return fileId;
	}

	
}
