/*
 * Builds the tool palette. Each tool gets a toggle button in one ButtonGroup, and a Hashtable maps
 * the button back to its tool, so actionPerformed can make the clicked tool the application's
 * current tool. The constructor scans the application's plugin tools to remember the dropper and
 * arrow tools, and it creates the color patches from the painting context. makeToolBoxButton finds
 * an icon named after the tool class, selects a SelectAreaTool when no tool is active, and
 * attaches a double-click adapter that opens the current tool's customizer.
 */
package com.jhlabs.ie;

import com.jhlabs.app.Application;
import com.jhlabs.awt.SuperGridLayout;
import com.jhlabs.ie.tool.ArrowTool;
import com.jhlabs.ie.tool.DropperTool;
import com.jhlabs.ie.tool.SelectAreaTool;
import com.jhlabs.ie.ui.ColorPatches;
import com.jhlabs.ie.ui.StrokePreview;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;

public class Toolbox extends JPanel 
	implements Palette, ActionListener {
	
	private CompositionApplication application;
	private JPanel toolButtons;
	private ButtonGroup toolGroup;
	private Hashtable tools;
	public ColorPatches colorPatches;
	private StrokePreview strokePreview;
	
	protected Insets noInsets = new Insets(0,0,0,0);
	
	public Tool dropperTool, arrowTool;

	public Toolbox() {
		// The no-argument form uses the application singleton, which must be a
		// CompositionApplication.
		this((CompositionApplication)CompositionApplication.getInstance());
	}
	
	public Toolbox(CompositionApplication application) {
		this.application = application;
        toolGroup = new ButtonGroup();
		setLayout(new SuperGridLayout( 3, 1));

		toolButtons = new JPanel();
		// Two columns, with as many rows as the buttons need.
		toolButtons.setLayout(new GridLayout(0,2));
		tools = new Hashtable();
		Vector v = application.getPluginTools();
		if (v != null) {
			for (int i=0;i<v.size();i++) {
				Tool t = (Tool)v.elementAt(i);
				// If several tools match, the last one in the plugin list wins.
				if (t instanceof DropperTool) {
					dropperTool = t;
				} else if (t instanceof ArrowTool) {
					arrowTool = t;
				}
			}
		}
		colorPatches = new ColorPatches(application.getPaintingContext());
	}
	
	public void startup(Application application) {
	}

	public void shutdown() {
	}

	protected void makeToolBoxButton(Tool tool, String name) {
		// Create an object to control the look and behavior of this tool button
		JToggleButton b;
		
		// Only the simple class name is kept, so "com.jhlabs.ie.tool.ArrowTool" becomes
		// "ArrowTool" and the icon searched for is "ArrowTool.gif".
		int index = name.lastIndexOf('.');
		if (index != -1)
			name = name.substring(index+1);

		try {
			// Look for an icon named after the tool class, first .gif, then .png
			URL url = tool.getClass().getResource(name + ".gif"); //$NON-NLS-1$
			if (url == null)
				url = tool.getClass().getResource(name + ".png"); //$NON-NLS-1$

			// When neither resource exists, url is null and the ImageIcon constructor throws, so
			// the catch falls back to a button labeled with the name.
			ImageIcon icon = new ImageIcon(url);
			b = new JToggleButton(icon);
		} catch (Exception e) {
			b = new JToggleButton(name);
		}
		

		// Make the select area tool the active tool if no tool is active yet
		if (application.getTool() == null && tool instanceof SelectAreaTool) {
			// Only the first SelectAreaTool is picked, because the call to setTool means later
			// buttons find a tool already active.
			b.setSelected(true);
			application.setTool(tool);
		}

		b.setHorizontalAlignment(SwingConstants.CENTER);
		b.setBorderPainted(true);
		b.setFocusPainted(false);

		if (CompositionApplication.isMacintosh()) {
			b.putClientProperty( "Quaqua.Button.style", "square" );
		} else
			b.setMargin(noInsets);

		b.setToolTipText(tool.getToolTipText());
		b.addActionListener(this);
		b.setSize(24,24);
		toolButtons.add(b);
		// The group allows only one toggle button to be selected at a time.
		toolGroup.add(b);
		tools.put(b, tool);
		// The adapter registers itself on the button in its constructor, so no reference to it is
		// kept.
		new ToolDoubleClickAdapter(b);
	}

	class ToolIcon extends ImageIcon {
		public ToolIcon(URL url) {
			super(url);
		}
		
		public void paintIcon(Component c, Graphics g, int x,int y) {
			super.paintIcon(c, g, x, y);
			int w;
			g.setColor(Color.gray);
			// This draws a gray triangle in the icon's top-right corner. Rows 0 to 4 run from
			// w-4+i to w, giving lines of 5, 4, 3, 2 and 1 pixels.
			for (int w1= w = x+getIconWidth()-1,i = 0; i <= 4; i++)
				g.drawLine(w1-4+i, y+i, w, y+i);
		}
	}
	
	class ToolDoubleClickAdapter extends MouseAdapter {
		private Component component;
		private int lastX, lastY;
		
		public ToolDoubleClickAdapter(Component component) {
			this.component = component;
			component.addMouseListener( this );
		}
		
		public void mouseClicked( MouseEvent e ) {
			int x = e.getX();
			int y = e.getY();
			
			// A double-click counts only if it lands on the same pixel as the previous click. It
			// opens the customizer for the application's current tool, which the button's action
			// has already set.
			if (e.getClickCount() == 2 && x == lastX && y == lastY) {
				Tool tool = application.getTool();
				application.showToolCustomizer(tool);
			}
			
			lastX = x;
			lastY = y;
		}
	}
	
	public void actionPerformed(ActionEvent event) {
		Object source = event.getSource();
		Tool tool;
		// Sources that are not tool buttons map to null and are ignored.
		if ((tool = (Tool)tools.get(source)) != null)
			application.setTool(tool);
	}

	/**
	 * This overrides Component.getName with the fixed key "showTools".
	 */
	public String getName() {
		return "showTools"; //$NON-NLS-1$
	}
}
