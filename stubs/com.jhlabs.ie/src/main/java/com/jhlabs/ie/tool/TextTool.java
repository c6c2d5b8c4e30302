/* Stand-in for the JH Labs image editor engine (com.jhlabs.ie.tool.TextTool): a click asks for a line of text and draws
 * it in the foreground colour onto the active layer, as an undoable task. The editor it works for is told on activation. */
package com.jhlabs.ie.tool;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import javax.swing.JOptionPane;

import com.jhlabs.ie.CompositionApplication;
import com.jhlabs.ie.CompositionDocument;
import com.jhlabs.ie.ImageTask;
import com.jhlabs.ie.ImageTool;

public class TextTool extends ImageTool {
	private Object activeEditor;

	public void setActiveEditor(Object editor) {
		activeEditor = editor;
	}

	public Object getActiveEditor() {
		return activeEditor;
	}

	public void doEndDrag() {
		final String text = JOptionPane.showInputDialog(view, "Text:");
		if (text == null || text.length() == 0)
			return;
		final int x = view.XTox(currX), y = view.YToy(currY);
		CompositionDocument document = view.getDocument();
		final int color = ((CompositionApplication) document.getApplication()).getFgColor();
		document.doTask(new ImageTask(getComposition(), "Text") {
			public void doTask() {
				BufferedImage image = getComposition().getActiveImage();
				Graphics2D g = image.createGraphics();
				g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
				g.setColor(new Color(color, true));
				g.drawString(text, x, y);
				g.dispose();
				getComposition().updateAll();
			}
		});
	}

	public String getToolTipText() {
		return "Text";
	}
}
