package com.privavik.eclipse.featureintro;

import static org.junit.Assert.assertEquals;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

/** applyStyle writes each control's colours, children included, as a CSS style string. */
public class FeatureIntroConfigTest {

    @Test
    public void applyStyleWritesHexColoursForTheWholeTree() {
	Display display = Display.getDefault();
	Shell shell = new Shell(display);
	Color bg = new Color(display, 12, 42, 73);
	Color fg = new Color(display, 255, 255, 255);
	try {
	    Composite parent = new Composite(shell, SWT.NONE);
	    Label child = new Label(parent, SWT.NONE);
	    parent.setBackground(bg);
	    parent.setForeground(fg);
	    child.setBackground(fg);
	    child.setForeground(bg);

	    new FeatureIntroConfig("product", "1.0", null).applyStyle(parent);

	    assertEquals("background-color: #0C2A49; color: #FFFFFF;", parent.getData("style"));
	    assertEquals("background-color: #FFFFFF; color: #0C2A49;", child.getData("style"));
	} finally {
	    shell.dispose();
	}
    }
}
