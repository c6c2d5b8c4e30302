package com.privavik.eclipse.jsf.modeler.policy;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.Request;

/**
 * A file dropped on the flow diagram: its file system path and the drop point (in the viewer's
 * coordinates). The diagram's root policy turns it into a new resource.
 */
public class JSFFileRequest extends Request {

	public static final String TYPE = "JSF File Request"; //$NON-NLS-1$

	private String filePath;
	private Point location = new Point();

	public JSFFileRequest() {
		super(TYPE);
	}

	public void setData(String filePath) {
		this.filePath = filePath;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setLocation(Point location) {
		this.location = location;
	}

	public int getX() {
		return location.x;
	}

	public int getY() {
		return location.y;
	}
}
