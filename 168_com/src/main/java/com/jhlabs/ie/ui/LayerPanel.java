/*
 * Shows the current composition's layers in a Swing list, topmost layer first, and lets the user
 * pick the active layer, toggle a layer's visibility, reorder layers by drag and drop, and set the
 * selected layer's opacity and blend mode. The application's "currentDocument" property changes
 * reach setDocument, which points the list at a reversed view of the composition's layer model and
 * moves the composition listener to the new composition. List selection flows through itemSelected
 * into composition.setActiveLayer, and the selecting flag keeps the composition's resulting event
 * from pushing the selection back into the list. Every layer edit is followed by a startUpdate,
 * updateAll, endUpdate sequence on the composition.
 */
package com.jhlabs.ie.ui;

import com.privavik.eclipse.imageeditor.Messages;
import com.jhlabs.app.Application;
import com.jhlabs.awt.DoubleClickAdapter;
import com.jhlabs.composite.MiscComposite;
import com.jhlabs.ie.Composition;
import com.jhlabs.ie.CompositionApplication;
import com.jhlabs.ie.CompositionController;
import com.jhlabs.ie.CompositionDocument;
import com.jhlabs.ie.CompositionEvent;
import com.jhlabs.ie.CompositionListener;
import com.jhlabs.ie.LayerTransferable;
import com.jhlabs.ie.Palette;
import com.jhlabs.ie.layer.Layer;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragGestureRecognizer;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceContext;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class LayerPanel extends JPanel implements Palette, PropertyChangeListener, ChangeListener, ActionListener, ListSelectionListener, CompositionListener {

	protected CompositionApplication application;
	protected CompositionDocument document;
	protected Composition composition;

	protected JList list;
	private JScrollPane scrollPane;
	private JSlider opacity;
	private ListSelectionModel selectionModel;
	private JRadioButtonMenuItem[] modeItems;

	/**
	 * True only while itemSelected is pushing the list selection into the composition, so
	 * imageChanged can ignore the event that this causes.
	 */
	private boolean selecting = false;

	public LayerPanel() {
		this((CompositionApplication) CompositionApplication.getInstance());
	}

	public LayerPanel(CompositionApplication application) {
		this.application = application;

		setLayout(new BorderLayout());
		setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));

		// menubar
		JMenuBar menuBar = new JMenuBar();

		JMenu fileMenu = new JMenu(Messages.getString("LayerPanel_menu_Layers"));
		fileMenu.setIcon(new ImageIcon(getClass().getResource("menu.png")));
		menuBar.add(fileMenu);
		CompositionController controller = application.getCompositionController();
		fileMenu.add(controller.newLayerAction);
		fileMenu.add(controller.deleteLayerAction);
		fileMenu.add(controller.duplicateLayerAction);
		fileMenu.add(controller.renameLayerAction);
		fileMenu.add(controller.moveLayerUpAction);
		fileMenu.add(controller.moveLayerDownAction);
		fileMenu.add(controller.mergeLayerDownAction);
		JMenu modeMenu = new JMenu(Messages.getString("LayerPanel_menu_Blend_mode"));
		ButtonGroup group = new ButtonGroup();
		fileMenu.add(modeMenu);
		// One radio item per MiscComposite rule, in the same order, so an item's array index is
		// the layer operation value that itemSelected and actionPerformed convert to and from.
		modeItems = new JRadioButtonMenuItem[MiscComposite.RULE_NAMES.length];
		for (int i = 0; i < MiscComposite.RULE_NAMES.length; ++i) {
			modeMenu.add(modeItems[i] = new JRadioButtonMenuItem(MiscComposite.RULE_NAMES[i]));
			modeItems[i].addActionListener(this);
			group.add(modeItems[i]);
		}
		add(menuBar, BorderLayout.NORTH);

		JPanel p = new JPanel();
		p.setLayout(new BorderLayout());

		// controls
		p.add(new JLabel(Messages.getString("LayerPanel_label_Opacity"), JLabel.RIGHT), BorderLayout.WEST); //$NON-NLS-1$
		// The 0–255 range is passed straight to Layer.setOpacity and read back from getOpacity
		// with no scaling; the tick settings put major ticks at 0 and 255 and minor ticks every
		// 64.
		p.add(opacity = new JSlider(JSlider.HORIZONTAL, 0, 255, 0), BorderLayout.CENTER);
		opacity.setPaintTicks(true);
		opacity.setMajorTickSpacing(255);
		opacity.setMinorTickSpacing(64);
		opacity.addChangeListener(this);
		add(p, BorderLayout.SOUTH);

		list = new LayerList();
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		list.setFont(new Font("sansserif", Font.PLAIN, 11));
		scrollPane = new JScrollPane(list);
		add(scrollPane, BorderLayout.CENTER);
		list.setCellRenderer(new LayerCellRenderer());
		list.addMouseListener(new ClickAdapter());
		new DoubleClickAdapter(this, list);
		selectionModel = list.getSelectionModel();
		selectionModel.addListSelectionListener(this);

		// The document's changed flag is saved here and restored after setDocument, so attaching
		// the panel and selecting the active layer leaves that flag as it was.
		CompositionDocument document = (CompositionDocument) application.getCurrentDocument();
		boolean changed = false;
		if (document != null) {
			changed = document.isChanged();
		}
		setDocument(document);
		if (document != null) {
			document.setChanged(changed);
		}
		// Called once by hand so the slider and mode items start out matching the initial
		// selection, or disabled when nothing is selected.
		itemSelected();
		application.addPropertyChangeListener(this);
		setPreferredSize(new Dimension(150, 300));
	}

	public void startup(Application application) {
		application.addPropertyChangeListener(this);
	}

	public void shutdown() {
	}

	public String getName() {
		return "showLayers";
	}

	/**
	 * The layer list is both the drag source and the drop target, so layers are reordered by
	 * dragging them within this list.
	 */
	class LayerList extends JList implements DragGestureListener, DragSourceListener, DropTargetListener {
		private DragSource dragSource = null;
		private DragSourceContext dragSourceContext = null;

		public LayerList() {
			dragSource = DragSource.getDefaultDragSource();
			DragGestureRecognizer dgr = dragSource.createDefaultDragGestureRecognizer(this, DnDConstants.ACTION_MOVE
					| DnDConstants.ACTION_COPY, this);
			dgr.setSourceActions(dgr.getSourceActions() & ~4);
			new DropTarget(this, this);
		}

		/**
		 * Gap where a dropped layer would go, counted in displayed order, where 0 means above the
		 * first row; -1 while no layer drag is over the list.
		 */
		private int dragInsert = -1;

		/**
		 * Draws a two-pixel insertion line at the top of row dragInsert. When the gap is below the
		 * last row there is no such row and indexToLocation returns null, so the line goes 31
		 * pixels below the previous row's top, which is the bottom of a 32-pixel row; for example,
		 * with three rows and gap 3 it is drawn at row 2's y plus 31.
		 */
		public void paintComponent(Graphics g) {
			super.paintComponent(g);
			if (dragInsert != -1) {
				Point p = indexToLocation(dragInsert);
				int y;
				if (p == null) {
					y = indexToLocation(dragInsert - 1).y + 31;
				} else {
					y = p.y;
				}
				g.setColor(Color.black);
				g.drawLine(0, y, getWidth(), y);
				g.drawLine(0, y + 1, getWidth(), y + 1);
			}
		}

		/**
		 * A drag starts only when a layer is selected, and carries that layer in a
		 * LayerTransferable.
		 */
		public void dragGestureRecognized(DragGestureEvent e) {
			Layer layer = (Layer) getSelectedValue();
			if (layer != null) {
				Transferable transferable = new LayerTransferable(layer);
				Cursor cursor = DragSource.DefaultCopyNoDrop;
				int action = e.getDragAction();
				if (action == DnDConstants.ACTION_MOVE) {
					cursor = DragSource.DefaultMoveNoDrop;
				}
				dragSource.startDrag(e, cursor, transferable, this);
			}
		}

		public void dragDropEnd(DragSourceDropEvent dsde) {
		}

		public void dragEnter(DragSourceDragEvent dsde) {
		}

		public void dragOver(DragSourceDragEvent dsde) {
		}

		public void dropActionChanged(DragSourceDragEvent dsde) {
		}

		public void dragExit(DragSourceEvent dsde) {
		}

		/**
		 * The displayed list is reversed, so the gap is turned into a model position as size minus
		 * gap: with 4 layers, gap 0 (the top) becomes 4 and gap 4 (the bottom) becomes 0. Any
		 * exception during the transfer or reorder rejects the drop.
		 */
		public void drop(DropTargetDropEvent e) {
			try {
				Transferable tr = e.getTransferable();
				if (tr.isDataFlavorSupported(LayerTransferable.LAYER_FLAVOR)) {
					e.acceptDrop(DnDConstants.ACTION_COPY);
					e.getDropTargetContext().dropComplete(true);

					Layer layer = (Layer) tr.getTransferData(LayerTransferable.LAYER_FLAVOR);
					if (dragInsert != -1) {
						document.doReorderLayer(layer, getModel().getSize() - dragInsert, false);
						// Reselects the composition's active layer after the reorder, then redraws
						// the whole composition.
						setSelectedValue(composition.getActiveLayer(), true);
						composition.startUpdate();
						composition.updateAll();
						composition.endUpdate();
						dragInsert = -1;
					}
				}
			} catch (Exception ex) {
				e.rejectDrop();
			}
		}

		/**
		 * Only drags that carry a layer show the insertion line.
		 */
		public void dragEnter(DropTargetDragEvent e) {
			if (e.isDataFlavorSupported(LayerTransferable.LAYER_FLAVOR)) {
				dragInsert = getDragInsert(e.getLocation());
				repaint();
			}
		}

		public void dragExit(DropTargetEvent e) {
			if (dragInsert != -1) {
				dragInsert = -1;
				repaint();
			}
		}

		/**
		 * Repaints only when the hovered gap actually moves, not on every drag event.
		 */
		public void dragOver(DropTargetDragEvent e) {
			if (e.isDataFlavorSupported(LayerTransferable.LAYER_FLAVOR)) {
				int row = getDragInsert(e.getLocation());
				if (row != dragInsert) {
					dragInsert = row;
					repaint();
				}
			}
		}

		public void dropActionChanged(DropTargetDragEvent e) {
		}

		/**
		 * Turns a point into the nearest row boundary, given 32-pixel rows. Points in the top 16
		 * pixels map to gap 0. Otherwise the point is moved up half a row and the row under it
		 * plus one is returned: y=40 becomes 24, which is row 0, so gap 1; y=50 becomes 34, which
		 * is row 1, so gap 2.
		 */
		private int getDragInsert(Point p) {
			if (p.y < 16) {
				return 0;
			}
			p.y -= 16;
			int row = locationToIndex(p);
			return row + 1;
		}
	}

	// presents the delegate's elements in reverse order
	static class ReversedListModel implements ListModel {
		private ListModel delegate;
		/**
		 * Maps each caller's listener to the wrapper registered on the delegate, so
		 * removeListDataListener can detach the same wrapper object.
		 */
		private final Map<ListDataListener, ListDataListener> wrappers = new HashMap<ListDataListener, ListDataListener>();

		public ReversedListModel(ListModel delegate) {
			this.delegate = delegate;
		}

		public int getSize() {
			return delegate.getSize();
		}

		public Object getElementAt(int index) {
			// Index 0 maps to the delegate's last element, which puts the topmost layer first.
			return delegate.getElementAt(delegate.getSize() - 1 - index);
		}

		public void addListDataListener(final ListDataListener l) {
			ListDataListener w = new ListDataListener() {
				public void intervalAdded(ListDataEvent e) {
					// After an add, the delegate's size already counts the new elements, so it is
					// the right size for mirroring the indices.
					l.intervalAdded(reverse(e, delegate.getSize()));
				}

				public void intervalRemoved(ListDataEvent e) {
					// After a removal, the delegate has already shrunk, so the removed count is
					// added back to mirror against the old size. For example, removing indices 1–2
					// from 5 leaves 3, the size becomes 3+2=5, and the reversed interval is 2–3.
					l.intervalRemoved(reverse(e, delegate.getSize() + Math.abs(e.getIndex1() - e.getIndex0()) + 1));
				}

				public void contentsChanged(ListDataEvent e) {
					l.contentsChanged(reverse(e, delegate.getSize()));
				}
			};
			wrappers.put(l, w);
			delegate.addListDataListener(w);
		}

		public void removeListDataListener(ListDataListener l) {
			ListDataListener w = wrappers.remove(l);
			delegate.removeListDataListener(w != null ? w : l);
		}

		/**
		 * Mirrors both ends and swaps them, so index0 stays the lower end, as in size 5 with 1–2
		 * giving 2–3. Negative indices are passed through unchanged.
		 */
		private ListDataEvent reverse(ListDataEvent e, int size) {
			int i0 = e.getIndex0();
			int i1 = e.getIndex1();
			if (i0 < 0 || i1 < 0) {
				return new ListDataEvent(this, e.getType(), i0, i1);
			}
			return new ListDataEvent(this, e.getType(), size - 1 - i1, size - 1 - i0);
		}
	}

	/**
	 * Does nothing when the same document is passed again. A null document, or one with no
	 * composition, gets an empty model. Setting the list selection here fires valueChanged, which
	 * makes the new composition's active layer the selected one.
	 */
	public void setDocument(final CompositionDocument document) {
		if (document != this.document) {
			if (composition != null) {
				composition.removeCompositionListener(this);
			}
			this.document = document;
			this.composition = document != null ? document.getComposition() : null;
			if (composition == null) {
				list.setModel(new DefaultListModel());
			} else {
				list.setModel(new ReversedListModel(composition.getLayersModel()));
				list.setSelectedValue(composition.getActiveLayer(), true);
				composition.addCompositionListener(this);
			}
		}
	}

	public void propertyChange(PropertyChangeEvent event) {
		String name = event.getPropertyName();
		if ("currentDocument".equals(name)) {
			setDocument((CompositionDocument) (event.getNewValue()));
		}
	}

	public void imageChanged(CompositionEvent e) {
		// Only events with ID 4 that this panel did not set off itself bring the list selection
		// back in line with the composition's active layer.
		if (e.getID() == 4 && !selecting) {
			list.setSelectedValue(composition.getActiveLayer(), true);
		}
	}

	private class ClickAdapter extends MouseAdapter {
		public void mousePressed(MouseEvent e) {
			Layer layer;
			int x;
			int index = list.locationToIndex(new Point(e.getX(), e.getY()));
			if (index != -1) {
				Rectangle cellBounds = list.getCellBounds(index, index);
				layer = selectedLayer();
				if (layer != null) {
					// Counts 16-pixel columns from the right edge of the clicked cell, and only
					// column 0, where the renderer draws the visibility tick, toggles visibility.
					// For example, in a 150-pixel cell a press at x=140 gives 10/16=0 and toggles,
					// while x=130 gives 1 and does nothing. The toggle acts on the selected layer.
					x = (cellBounds.x + cellBounds.width - e.getX()) / 16;
					switch (x) {
					case 0:
						layer.setVisible(!layer.isVisible());
						composition.startUpdate();
						composition.updateAll();
						composition.endUpdate();
						list.repaint();
						break;
					}
				}
			}
		}
	}

	private Layer selectedLayer() {
		return (Layer) list.getSelectedValue();
	}

	/**
	 * Enables the slider and mode items only when a layer is selected, loads that layer's opacity
	 * and operation into them, and then makes it the composition's active layer, which may be
	 * null.
	 */
	private void itemSelected() {
		Layer layer = selectedLayer();

		for (int i = 0; i < modeItems.length; ++i) {
			modeItems[i].setEnabled(layer != null);
		}
		if (layer != null) {
			list.getLeadSelectionIndex();
			opacity.setValue(layer.getOpacity());
			opacity.setEnabled(true);
			modeItems[layer.getOperation()].setSelected(true);
		} else {
			opacity.setEnabled(false);
		}

		if (composition != null) {
			selecting = true;
			composition.setActiveLayer(layer);
			selecting = false;
		}
	}

	private void doPaintMode(int mode) {
		Layer layer = selectedLayer();
		// Assumes a layer is selected; the mode items that call this are disabled when none is.
		layer.setOperation(mode);
	}

	public void actionPerformed(ActionEvent event) {
		Object source = event.getSource();
		for (int i = 0; i < modeItems.length; ++i) {
			if (source == modeItems[i]) {
				doPaintMode(i);
				break;
			}
		}
		// The composition is redrawn after any action event, whether or not its source was a mode
		// item.
		composition.startUpdate();
		composition.updateAll();
		composition.endUpdate();
	}

	public void valueChanged(ListSelectionEvent e) {
		itemSelected();
	}

	public void stateChanged(ChangeEvent e) {
		Object source = e.getSource();
		Layer layer = selectedLayer();
		if (layer != null) {
			if (source instanceof JSlider) {
				// Values sent while the slider is still being dragged are skipped, so only the
				// value where the drag ends is applied and redrawn.
				if (((JSlider) source).getValueIsAdjusting()) {
					return;
				}
			}
			if (source == opacity) {
				layer.setOpacity(opacity.getValue());
				composition.startUpdate();
				composition.updateAll();
				composition.endUpdate();
			}
		}
	}

	static Paint selectedPaint;
	static Paint unselectedPaint;
	static {
		// Gradients span 32 pixels, the row height that LayerCellRenderer sets, so each row shows
		// one full gradient.
		selectedPaint = new GradientPaint(0, 0, new Color(40, 142, 255), 0, 32, new Color(122, 234, 255));
		unselectedPaint = new GradientPaint(0, 0, new Color(210, 210, 210), 0, 32, new Color(240, 240, 240));
	}

	/**
	 * A single component is shared by all rows. getListCellRendererComponent stores the row's
	 * layer and selected state, and paintComponent draws from them.
	 */
	class LayerCellRenderer extends JComponent implements ListCellRenderer {

		private Icon icon = new ImageIcon(getClass().getResource("layer.gif"));
		private Layer layer;
		private boolean selected;

		public LayerCellRenderer() {
		}

		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
				boolean cellHasFocus) {
			layer = (Layer) value;
			Dimension size = getSize();
			setPreferredSize(new Dimension(size.width, 32));
			selected = isSelected;
			return this;
		}

		public void paintComponent(Graphics g) {
			Graphics2D g2d = (Graphics2D) g;
			g2d.setPaint(selected ? selectedPaint : unselectedPaint);
			Dimension size = getSize();
			g2d.fillRect(0, 0, size.width, size.height);
			g2d.setColor(Color.black);
			icon.paintIcon(this, g2d, 2, 8);
			BufferedImage image = layer.getImage();
			if (image != null) {
				// The thumbnail is scaled to 32×24 and centred vertically in the row.
				g.drawImage(image, 20, size.height / 2 - 12, 32, 24, this);
			}
			if (layer.getName() != null) {
				g.drawString(layer.getName(), 54, 20);
			}

			// The tick falls in the rightmost 16 pixels of the row, the same strip that
			// ClickAdapter treats as the visibility toggle.
			paintTick(g, size.width - 18, size.height / 2 - 8, layer.isVisible(), true);
		}

		private void paintTick(Graphics g, int x, int y, boolean ticked, boolean enabled) {
			if (ticked) {
				Graphics2D g2d = (Graphics2D) g;
				g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
				g.setColor(enabled ? Color.black : Color.gray);
				BasicStroke bs = new BasicStroke(2, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 10, null, 0);
				g2d.setStroke(bs);
				g.drawLine(x + 5, y + 9, x + 7, y + 11);
				g.drawLine(x + 7, y + 11, x + 13, y + 5);
			}
		}
	}
}
