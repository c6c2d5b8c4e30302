/*
 * Holds the display data of one marker quick fix, read once from a JSON object, and returns it
 * through the workbench marker resolution getters; subclasses supply run and findOtherMarkers and
 * use the protected type to tell which fix they carry.
 */
package com.privavik.eclipse.typescript.quickfix;

import com.eclipsesource.json.JsonObject;

import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.views.markers.WorkbenchMarkerResolution;

public abstract class AbstractGenericTypeScriptMarkerResolution extends WorkbenchMarkerResolution {

	private String label;
	private String description;
	private Image image;
	protected final String type;

	/**
	 * Keys absent from the JSON leave the matching field null, and the image is looked up from the
	 * "img" name through QuickFixUtils.
	 */
	public AbstractGenericTypeScriptMarkerResolution(JsonObject quickFix) {
		label = quickFix.getString("ttl", null);
		description = quickFix.getString("des", null);
		image = QuickFixUtils.getQuickFixImage(quickFix.getString("img", null));
		type = quickFix.getString("tp", null);
	}

	public String getType() {
		return type;
	}

	@Override
	public String getLabel() {
		return label;
	}

	@Override
	public String getDescription() {
		return description;
	}

	@Override
	public Image getImage() {
		return image;
	}

}
