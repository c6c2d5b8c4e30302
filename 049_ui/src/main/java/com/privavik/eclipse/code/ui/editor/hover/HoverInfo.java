/*
 * Immutable pair of a hover's title and optional description, each held as a CodePreview.
 */
package com.privavik.eclipse.code.ui.editor.hover;

import com.privavik.eclipse.code.core.engine.model.CodePreview;

public class HoverInfo {

	public final CodePreview title;

	public final CodePreview description;

	public HoverInfo(CodePreview title, CodePreview description) {
		this.title = title;
		this.description = description;
	}

}
