/*
 * Builds the option strip for a brush tool. It has a button that pops up a wrapping list of the
 * application's brushes, radius and opacity sliders, and an Advanced dialog holding a
 * PropertySheet loaded from Brush.xml. setObject binds a BrushTool, and until it is called the
 * listeners do nothing. Picking from the list replaces the tool's brush. Moving a slider writes
 * into the tool's current brush and refreshes the sheet. Editing the sheet copies opacity and
 * radius back onto the sliders, and updatingSliders stops those copies from being written into the
 * brush again.
 */
package com.jhlabs.ie.tool;

import com.privavik.eclipse.imageeditor.Messages;
import com.jhlabs.app.Application;
import com.jhlabs.awt.SuperGridLayout;
import com.jhlabs.beans.PropertySheet;
import com.jhlabs.ie.Brush;
import com.jhlabs.ie.CompositionApplication;
import com.jhlabs.image.FilterCustomizer;
import com.jhlabs.swing.SliderFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class BrushToolCustomizer extends FilterCustomizer implements ChangeListener, ItemListener, ListSelectionListener {
	private BrushTool tool;
	private JComboBox operationChoice;
	@SuppressWarnings("rawtypes")
	private JList brushChoice;
	private Brush[] brushes;
	private Brush brush;
	private BrushPreview preview;
	private PropertySheet propertySheet;
	private JSlider radiusSlider, opacitySlider;
	private JButton brushButton;
	private JPopupMenu brushMenu;
	private JButton advancedButton;
	private JDialog advancedMenu;
	/**
	 * Set only while stateChanged pushes property-sheet values into the sliders.
	 */
	private boolean updatingSliders;

	public BrushToolCustomizer() {
		SuperGridLayout sgl = new SuperGridLayout(1, 0);
		sgl.setAlignment(0);
		sgl.setFill(0);
		setLayout(sgl);

		JPanel leftPanel = new JPanel();
		leftPanel.setLayout(new BorderLayout());
		add(leftPanel, "Center");

		brushButton = new JButton("");
		brushButton.putClientProperty("Quaqua.Button.style", "square");
		add(brushButton);
		brushButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// A second click on the button hides the popup; otherwise the popup opens just
				// below the button's bottom edge.
				if (brushMenu.isVisible()) {
					brushMenu.setVisible(false);
				} else {
					brushMenu.show(brushButton, 0, brushButton.getHeight());
				}
			}
		});

		brushMenu = new JPopupMenu(Messages.getString("BrushToolCustomizer_Brushes")); //$NON-NLS-1$
		add(brushMenu);

		add(new JLabel(Messages.getString("BrushToolCustomizer_Radius"), SwingConstants.RIGHT)); //$NON-NLS-1$

		// Radius runs from 0 to 300 and is passed to Brush.setRadius unscaled.
		radiusSlider = new JSlider(0, 300, 0);
		radiusSlider.addChangeListener(this);
		add(radiusSlider);

		add(new JLabel(Messages.getString("BrushToolCustomizer_Opacity"), SwingConstants.RIGHT)); //$NON-NLS-1$

		// The slider reads 0 to 100 and stateChanged divides it by 100, so 75 sets an opacity of
		// 0.75.
		opacitySlider = SliderFactory.createPercentageSlider(false);
		opacitySlider.addChangeListener(this);
		add(opacitySlider);

		advancedButton = new JButton(Messages.getString("BrushToolCustomizer_Advanced")); //$NON-NLS-1$
		advancedButton.putClientProperty("Quaqua.Button.style", "square");
		add(advancedButton);
		advancedButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (advancedMenu.isVisible()) {
					advancedMenu.hide();
				} else {
					advancedMenu.show();
				}
			}
		});

		advancedMenu = new JDialog(Application.getInstance().getFrame(),
				Messages.getString("BrushToolCustomizer_Advanced")); //$NON-NLS-1$

		// With no brushes, the list, its selection listener and the button icon are never created,
		// so brushChoice stays null and the popup is empty.
		Vector brushes = ((CompositionApplication) Application.getInstance()).getBrushes();
		if (brushes != null && brushes.size() != 0) {
			brushChoice = new JList(brushes);
			JScrollPane scrollPane = new JScrollPane(brushChoice);
			scrollPane.setPreferredSize(new Dimension(200, 200));
			brushMenu.add(scrollPane);

			brushChoice.setLayoutOrientation(JList.HORIZONTAL_WRAP);
			// Horizontal wrap with a visible row count of -1 puts as many 48-pixel cells in each
			// row as fit in the scroll pane's width.
			brushChoice.setVisibleRowCount(-1);
			brushChoice.setCellRenderer(new BrushCellRenderer());
			brushChoice.getSelectionModel().addListSelectionListener(this);
			// The button starts with the first listed brush, not the tool's brush, and changes
			// only when a list selection is made.
			brushButton.setIcon(new BrushIcon((Brush) brushes.firstElement(), 24));
		}

		propertySheet = new PropertySheet();
		propertySheet.addChangeListener(this);
		JScrollPane scrollPane = new JScrollPane(propertySheet);
		scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		scrollPane.setBorder(null);
		scrollPane.setPreferredSize(new Dimension(400, 300));

		advancedMenu.add(scrollPane);
		InputStream is;

		// The Brush class is looked up once and kept in the static cache, and getResourceAsStream
		// then finds Brush.xml in Brush's package; if the resource is absent, the sheet is left
		// unloaded.
		Class brushClass = brushClassCache;
		if (brushClass == null) {
			try {
				brushClass = Class.forName("com.jhlabs.ie.Brush"); //$NON-NLS-1$
			} catch (ClassNotFoundException ex) {
				throw new NoClassDefFoundError(ex.getMessage());
			}
			brushClassCache = brushClass;
		}
		if ((is = brushClass.getResourceAsStream("Brush.xml")) != null) { //$NON-NLS-1$
			propertySheet.loadXML(is);
		}

		advancedMenu.pack();

		// Centres the dialog across the screen and puts it a third of the way down: a 400 by 300
		// dialog on a 1920 by 1080 screen lands at (760, 260).
		Dimension size = advancedMenu.getSize();
		Dimension screenSize = advancedMenu.getToolkit().getScreenSize();
		advancedMenu.setLocation((screenSize.width - size.width) / 2, (screenSize.height - size.height) / 3);

		preview = new BrushPreview();
	}

	/**
	 * Binds the tool and shows its current brush in the sheet; the sliders are not set here and
	 * keep their previous positions.
	 */
	public void setObject(Object o) {
		tool = (BrushTool) o;
		brush = tool.getBrush();
		propertySheet.setObject(brush);
	}

	/**
	 * The chosen brush becomes the tool's, the sheet and preview follow, the popup closes and the
	 * button icon is redrawn at 24 pixels.
	 */
	public void valueChanged(ListSelectionEvent e) {
		Object source = e.getSource();
		if (tool != null) {
			tool.setBrush(brush = (Brush) brushChoice.getSelectedValue());
			propertySheet.setObject(brush);
			preview.repaint();
			brushMenu.setVisible(false);
			brushButton.setIcon(new BrushIcon(brush, 24));
		}
	}

	/**
	 * Does the same brush swap as valueChanged for item events whose source is the list, but
	 * without closing the popup or changing the icon.
	 */
	public void itemStateChanged(ItemEvent e) {
		Object source = e.getSource();
		if (tool != null) {
			if (source == brushChoice) {
				tool.setBrush(brush = (Brush) brushChoice.getSelectedValue());
				propertySheet.setObject(brush);
				preview.repaint();
			}
		}
	}

	public void stateChanged(ChangeEvent e) {
		final Object source = e.getSource();
		if (tool != null) {
			// Slider events are skipped while the knob is still being dragged, so only the
			// released value reaches the brush, and also while updatingSliders is set.
			if (source instanceof JSlider && (((JSlider) source).getValueIsAdjusting() || updatingSliders)) {
				return;
			}
			// The brush is re-read from the tool on every event rather than taken from the field.
			brush = tool.getBrush();
			if (source == opacitySlider) {
				brush.setOpacity(opacitySlider.getValue() / 100.0f);
				propertySheet.setObject(brush);
			} else if (source == radiusSlider) {
				brush.setRadius(radiusSlider.getValue());
				propertySheet.setObject(brush);
			} else if (source == propertySheet) {
				// Setting a slider to a different value fires stateChanged again with that slider
				// as source. That event is ignored, so the brush keeps its exact value, for
				// example opacity 0.756 while the slider shows 75.
				updatingSliders = true;
				opacitySlider.setValue((int) (brush.getOpacity() * 100));
				radiusSlider.setValue((int) (brush.getRadius()));
				updatingSliders = false;
				preview.repaint();
			}
		}
	}

	/**
	 * Paints white inside the black border and centres the current brush image. A 50 by 30 image
	 * in a 200 by 200 preview is drawn at (75, 85), because centring uses the full size, not the
	 * inset area.
	 */
	class BrushPreview extends JComponent {
		public BrushPreview() {
			setBorder(BorderFactory.createLineBorder(Color.black));
		}

		public void paint(Graphics g) {
			Dimension size = getSize();
			Insets insets = getInsets();
			BufferedImage image = brush.getImage();
			g.setColor(Color.white);
			g.fillRect(insets.left, insets.top, size.width - insets.left - insets.right, size.height - insets.top - insets.bottom);
			if (image != null) {
				g.drawImage(image, (size.width - image.getWidth()) / 2, (size.height - image.getHeight()) / 2, this);
			}
		}

		public Dimension getPreferredSize() {
			return new Dimension(200, 200);
		}
	}

	/**
	 * Icon showing a brush image scaled down to fit the given size.
	 */
	public class BrushIcon implements Icon {
		private Brush brush;
		private int size;

		public BrushIcon(Brush brush, int size) {
			this.brush = brush;
			this.size = size;
		}

		/**
		 * Scales the larger side down to the icon size while keeping proportions: a 96 by 48 image
		 * in a 24-pixel icon becomes 24 by 12 and is drawn 6 pixels down. Images that already fit
		 * are drawn at their own size, centred. When the image is scaled, its original larger side
		 * is printed in the corner in the 7-point font. With no image, a red diagonal is drawn
		 * instead.
		 */
		public void paintIcon(Component c, Graphics g, int x, int y) {
			Graphics2D g2d = (Graphics2D) g;
			BufferedImage image = brush.getImage(0);
			if (image != null) {
				int w = image.getWidth();
				int h = image.getHeight();
				int s = Math.max(w, h);
				if (s > size) {
					w = size * w / s;
					h = size * h / s;
				}
				g2d.drawImage(image, x + (size - w) / 2, y + (size - h) / 2, w, h, c);
				if (s > size) {
					g.setColor(Color.black);
					g.setFont(FONT);
					g.drawString(Integer.toString(s), x + 2, y + 4);
				}
			} else {
				g.setColor(Color.red);
				g.drawLine(x, y, x + size, y + size);
			}
		}

		public int getIconWidth() {
			return size;
		}

		public int getIconHeight() {
			return size;
		}

	}

	private static final Font FONT = new Font("dialog", Font.PLAIN, 7); //$NON-NLS-1$

	/**
	 * Renderer for the brush list panel.
	 * 
	 */
	class BrushCellRenderer extends DefaultListCellRenderer {
		public BrushCellRenderer() {
			setOpaque(true);
			setPreferredSize(new Dimension(48, 48));
		}

		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
			// Passing null rather than the brush keeps the brush's text out of the cell while the
			// superclass still applies the selection colours; the 48-pixel icon then supplies the
			// content.
			super.getListCellRendererComponent(list, null, index, isSelected, cellHasFocus);
			Brush brush = (Brush) value;
			setIcon(new BrushIcon(brush, 48));
			setText("");
			return this;
		}
	}

	/**
	 * Cached Brush class, used to load the brush property descriptions.
	 */
	static Class brushClassCache;
}
