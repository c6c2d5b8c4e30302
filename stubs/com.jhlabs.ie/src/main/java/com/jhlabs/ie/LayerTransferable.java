/* Stand-in for the JH Labs image editor engine (com.jhlabs.ie.LayerTransferable): a layer being dragged within the editor. */
package com.jhlabs.ie;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

import com.jhlabs.ie.layer.Layer;

public class LayerTransferable implements Transferable {
	public static final DataFlavor LAYER_FLAVOR = new DataFlavor(Layer.class, "Layer");

	private final Layer layer;

	public LayerTransferable(Layer layer) {
		this.layer = layer;
	}

	public DataFlavor[] getTransferDataFlavors() {
		return new DataFlavor[] { LAYER_FLAVOR };
	}

	public boolean isDataFlavorSupported(DataFlavor flavor) {
		return LAYER_FLAVOR.equals(flavor);
	}

	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
		if (!isDataFlavorSupported(flavor))
			throw new UnsupportedFlavorException(flavor);
		return layer;
	}
}
