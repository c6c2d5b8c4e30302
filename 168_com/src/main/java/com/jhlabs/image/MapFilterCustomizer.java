/*
 * Lets the user pick an open document as the source of each of a MapFilter's X and Y maps, and
 * choose the filter's edge action. actionPerformed gets a document from chooseImage and wraps its
 * active layer's image in an ImageFunction2D for the filter. It then shows the document title in a
 * read-only field. itemStateChanged passes the edge combo's index to setEdgeAction. Both handlers
 * do nothing until setObject has stored the filter.
 */
package com.jhlabs.image;

import com.privavik.eclipse.imageeditor.Messages;
import com.jhlabs.awt.SuperGridLayout;
import com.jhlabs.ie.CompositionApplication;
import com.jhlabs.ie.CompositionDocument;
import com.jhlabs.math.ImageFunction2D;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.image.BufferedImage;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class MapFilterCustomizer extends PreviewFilterCustomizer implements ItemListener, ActionListener {

	private JTextField xField, yField;
	private JButton xButton, yButton;
	private JComboBox edgeChoice;
	private MapFilter filter;

	public MapFilterCustomizer() {
		JPanel p = new JPanel();
		add( p, BorderLayout.SOUTH );
		// Each row has three columns (label, field, button), and column 1 stretches.
		SuperGridLayout sgl = new SuperGridLayout( 3, 3 );
		p.setLayout(sgl);
		sgl.setColWeight( 1, 1 );
		p.add( new JLabel(Messages.getString("MapFilterCustomizer_label_X_map")) ); //$NON-NLS-1$
		p.add( xField = new JTextField(30) );
		xField.setEditable(false);
		p.add( xButton = new JButton(Messages.getString("MapFilterCustomizer_button_Choose")) ); //$NON-NLS-1$
		xButton.addActionListener( this );
		p.add( new JLabel(Messages.getString("MapFilterCustomizer_label_Y_map")) ); //$NON-NLS-1$
		p.add( yField = new JTextField(30) );
		yField.setEditable(false);
		p.add( yButton = new JButton(Messages.getString("MapFilterCustomizer_button_Choose")) ); //$NON-NLS-1$
		yButton.addActionListener( this );
        p.add( new JLabel(Messages.getString("MapFilterCustomizer_label_At_Edges"), SwingConstants.RIGHT) ); //$NON-NLS-1$
        p.add( edgeChoice = new JComboBox() );
        // The listener is added before the items, so the selection event from the first addItem
        // arrives while filter is null and is ignored.
        edgeChoice.addItemListener(this);
		// The order of the items defines the index passed to setEdgeAction and read back in
		// setObject.
		edgeChoice.addItem(Messages.getString("MapFilterCustomizer_comboItem_Transparent")); //$NON-NLS-1$
		edgeChoice.addItem(Messages.getString("MapFilterCustomizer_comboItem_Clamp")); //$NON-NLS-1$
		edgeChoice.addItem(Messages.getString("MapFilterCustomizer_comboItem_Wrap")); //$NON-NLS-1$
	}

    @Override
    public void setObject( Object o ) {
		super.setObject( o );
		filter = (MapFilter)o;
        // Assumes getEdgeAction returns an index within the three entries.
        edgeChoice.setSelectedIndex(filter.getEdgeAction());
	}

	public void itemStateChanged(ItemEvent e) {
		if ( filter != null ) {
			Object source = e.getSource();
            if ( source == edgeChoice )
				filter.setEdgeAction(edgeChoice.getSelectedIndex());
            preview();
		}
	}

	public void actionPerformed(ActionEvent e) {
		if ( filter != null ) {
			Object source = e.getSource();
    		// Both buttons share one path, and the source decides which map receives the function.
    		if ( source == xButton || source == yButton ) {
    	        CompositionDocument document = chooseImage();
                if ( document != null ) {
                    BufferedImage map = document.getActiveLayer().getImage();
                    ImageFunction2D function = new ImageFunction2D( map, 2, false );
					if ( source == xButton ) {
						filter.setXMapFunction( function );
						xField.setText(document.getTitle());
					} else {
						filter.setYMapFunction( function );
						yField.setText(document.getTitle());
					}
                    preview();
				}
			}
		}
	}

    /**
     * Lists every document of the running application in a dialog, with the first one preselected.
     * Returns the chosen document, or null when the dialog is cancelled.
     */
    public CompositionDocument chooseImage() {
		CompositionApplication application = (CompositionApplication)CompositionApplication.getInstance();
        Vector v = new Vector();
        for ( Enumeration e = application.getDocuments(); e.hasMoreElements(); ) {
            CompositionDocument document = (CompositionDocument)e.nextElement();
            v.addElement( document );
        }
        Object[] possibleValues = new Object[v.size()];
        v.copyInto( possibleValues );
        Object selectedValue = JOptionPane.showInputDialog(null,
             Messages.getString("MapFilterCustomizer_dialog_Choose_an_image"),
             Messages.getString("MapFilterCustomizer_dialog_Bump_Map"),
             JOptionPane.QUESTION_MESSAGE, null,
             possibleValues, possibleValues[0]);
        if ( selectedValue != null )
            return (CompositionDocument)selectedValue;
        else
            return null;
	}
}
