/*
 * Shows twenty texture images, loaded from "textures/Tex#1000.gif" through "Tex#1019.gif", in a
 * scrollable white list with a custom cell renderer. It registers for selection changes but does
 * nothing with them, so the chosen texture is read only when getTexture is called.
 */
package com.jhlabs.ie;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Image;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class TextureChooser extends JPanel
	implements ListSelectionListener {

	private JList list;
	private JScrollPane scrollPane;
	private CompositionApplication application;
	private Vector icons;

	public TextureChooser( CompositionApplication app ) {
		this.application = app;
		setLayout( new BorderLayout() );

		icons = new Vector();
	    // The bounds are inclusive, so the list holds 20 icons, numbered 1000 to 1019.
	    for(int i = 1000; i <= 1019; i++){
	        icons.addElement(new ImageIcon("textures/Tex#" + i + ".gif"));
		}

		list = new JList(icons);
        scrollPane = new JScrollPane(list);
        
		add( scrollPane, "Center" );

		list.setCellRenderer( new TextureCellRenderer() );
		list.setBackground( Color.white );
		list.getSelectionModel().addListSelectionListener( this );

		// The width comes from the layout's preferred size, and the height is fixed at 200 pixels.
		setSize( getPreferredSize().width, 200 );
	}

	/*
	 * ListSelectionListener
	 */

	public void valueChanged( ListSelectionEvent e ) {
	}

	public java.awt.Image getTexture() {
		// This expects a selected row, because getSelectedIndex gives -1 when nothing is selected
		// and elementAt rejects it.
		int index = list.getSelectedIndex();
	    ImageIcon icon = (ImageIcon)icons.elementAt(index);
		return icon.getImage();
	}
}
