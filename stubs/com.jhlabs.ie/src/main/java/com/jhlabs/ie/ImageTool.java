/* Stand-in for the JH Labs image editor engine (com.jhlabs.ie.ImageTool): a tool that works on the view's composition. */
package com.jhlabs.ie;

public class ImageTool extends Tool {
	public Composition getComposition() {
		return view.getDocument().getComposition();
	}
}
