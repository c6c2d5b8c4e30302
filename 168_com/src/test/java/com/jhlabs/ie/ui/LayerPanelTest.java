package com.jhlabs.ie.ui;

import static org.junit.Assert.assertEquals;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.ListSelectionModel;

import org.junit.Test;

/**
 * The layer list shows the top layer first; its selection stays on the selected layer while layers
 * are added or removed.
 */
public class LayerPanelTest {

	@Test
	public void selectionFollowsTheLayerWhenLayersComeAndGo() {
		DefaultListModel<String> layers = new DefaultListModel<String>();
		layers.addElement("Background");
		layers.addElement("Sketch");
		JList<Object> list = new JList<Object>();
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		list.setModel(new LayerPanel.ReversedListModel(layers));
		list.setSelectedIndex(0);
		assertEquals("Sketch", list.getSelectedValue());

		layers.addElement("Ink");
		assertEquals("Sketch", list.getSelectedValue());
		layers.removeElement("Ink");
		assertEquals("Sketch", list.getSelectedValue());
	}
}
