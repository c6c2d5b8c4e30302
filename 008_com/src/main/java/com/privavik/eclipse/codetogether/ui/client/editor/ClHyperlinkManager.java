package com.privavik.eclipse.codetogether.ui.client.editor;

import org.eclipse.jface.text.hyperlink.HyperlinkManager;

/**
 * The hyperlink manager of the client editor's viewer, which installs it with the one compound
 * detector (declarations, then implementations).
 */
class ClHyperlinkManager extends HyperlinkManager {

	ClHyperlinkManager(DETECTION_STRATEGY detectionStrategy) {
		super(detectionStrategy);
	}
}
