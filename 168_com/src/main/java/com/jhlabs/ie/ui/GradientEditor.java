/*
 * Provides a Swing editor for a multi-knot colour gradient: a menu bar, a preview strip with knot
 * handles, and an opacity slider. Every edit path (the inner Display's mouse and key handlers,
 * menu actions, slider moves, and incoming "color" property events) writes straight into the
 * shared Gradient. Each then sets newImage and repaints, so the preview strip is rebuilt on the
 * next paint. Most mouse and slider edits, and colour events, also notify registered
 * ChangeListeners through fireStateChanged. The shared selectedKnot decides which knot or span
 * every tool acts on.
 */
package com.jhlabs.ie.ui;

import com.privavik.eclipse.imageeditor.Messages;
import com.jhlabs.app.Application;
import com.jhlabs.ie.CompositionApplication;
import com.jhlabs.image.Gradient;
import com.jhlabs.image.ImageMath;
import com.jhlabs.image.ImageUtils;
import com.jhlabs.swing.SliderFactory;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.image.ColorModel;
import java.awt.image.MemoryImageSource;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Acts as its own listener for menu items (ActionListener), the opacity slider (ChangeListener)
 * and external colour changes (PropertyChangeListener); the source object tells these apart.
 */
public class GradientEditor extends JComponent implements ActionListener, ChangeListener, PropertyChangeListener {

	public Gradient gradient;

	/**
	 * Index of the knot being dragged, or -1 when no drag is in progress; mouse release always
	 * resets it to -1.
	 */
	private int dragKnot = -1;
	/**
	 * Index of the knot that starts the selected span; the gray bar runs from this knot to the
	 * next one, and -1 means nothing is selected.
	 */
	private int selectedKnot = 1;
	/**
	 * Only used when realDrag is false, to XOR-paint the moving arrow outside the normal paint
	 * cycle.
	 */
	private Graphics dragGraphics;
	/**
	 * dragX is the latest mouse x during a drag; dragDX is a grab offset subtracted from it, and
	 * the shown code only ever sets it to 0.
	 */
	private int dragX = 0, dragDX = 0;
	/**
	 * Set by every edit so that paintComponent regenerates the preview pixels instead of reusing
	 * the cached image.
	 */
	private boolean newImage = true;
	private JMenuItem removeItem, splitItem, randomizeItem, constantItem, linearItem, splineItem, circleUpItem,
			circleDownItem, rgbItem, hueCWItem, hueCCWItem;
	private JSlider opacitySlider;
	private Vector listeners = new Vector();

	protected Display display = new Display();

	public GradientEditor() {
		this(null);
	}

	/**
	 * The gradient may be null; Display then paints nothing and ignores mouse presses. The opacity
	 * slider starts disabled and is enabled only after a mouse press selects a knot.
	 */
	public GradientEditor(Gradient gradient) {
		this.gradient = gradient;

		setLayout(new BorderLayout());
		JMenuBar menubar = new JMenuBar();
		add(menubar, BorderLayout.NORTH);

		JMenu menu = new JMenu(Messages.getString("GradientEditor_menu_Edit")); //$NON-NLS-1$
		menubar.add(menu);
		menu.add(removeItem = new JMenuItem(Messages.getString("GradientEditor_menuItem_Remove_Segment"))); //$NON-NLS-1$
		menu.add(splitItem = new JMenuItem(Messages.getString("GradientEditor_menuItem_SplitSegment"))); //$NON-NLS-1$
		menu.addSeparator();
		menu.add(randomizeItem = new JMenuItem(Messages.getString("GradientEditor_menuItem_Randomize"))); //$NON-NLS-1$
		removeItem.addActionListener(this);
		splitItem.addActionListener(this);
		randomizeItem.addActionListener(this);

		menu = new JMenu(Messages.getString("GradientEditor_menu_Type")); //$NON-NLS-1$
		menubar.add(menu);
		menu.add(constantItem = new JMenuItem(Messages.getString("GradientEditor_menuItem_Constant"))); //$NON-NLS-1$
		menu.add(linearItem = new JMenuItem(Messages.getString("GradientEditor_menuItem_Linear"))); //$NON-NLS-1$
		menu.add(splineItem = new JMenuItem(Messages.getString("GradientEditor_menuItem_Spline"))); //$NON-NLS-1$
		menu.add(circleUpItem = new JMenuItem(Messages.getString("GradientEditor_menuItem_Circle_Up"))); //$NON-NLS-1$
		menu.add(circleDownItem = new JMenuItem(Messages.getString("GradientEditor_menuItem_CircleDown"))); //$NON-NLS-1$
		menu.addSeparator();
		menu.add(rgbItem = new JMenuItem(Messages.getString("GradientEditor_menuItem_RGB"))); //$NON-NLS-1$
		menu.add(hueCWItem = new JMenuItem(Messages.getString("GradientEditor_menuItem_Clockwise_Hue"))); //$NON-NLS-1$
		menu.add(hueCCWItem = new JMenuItem(Messages.getString("GradientEditor_menuItem_Counter_lockwise_Hue"))); //$NON-NLS-1$
		constantItem.addActionListener(this);
		linearItem.addActionListener(this);
		splineItem.addActionListener(this);
		circleUpItem.addActionListener(this);
		circleDownItem.addActionListener(this);
		rgbItem.addActionListener(this);
		hueCWItem.addActionListener(this);
		hueCCWItem.addActionListener(this);

		display = new Display();
		add(display, BorderLayout.CENTER);
		JPanel panel = new JPanel();
		panel.add(new JLabel(Messages.getString("GradientEditor_label_Opacity"), SwingConstants.RIGHT)); //$NON-NLS-1$
		opacitySlider = SliderFactory.createPercentageSlider();
		panel.add(opacitySlider);
		opacitySlider.addChangeListener(this);
		opacitySlider.setEnabled(false);
		add(panel, BorderLayout.SOUTH);
	}

	/**
	 * Resets the selection to span 1 and forces a rebuild, because the old selection index may not
	 * exist in the new gradient.
	 */
	public void setGradient(Gradient gradient) {
		this.gradient = gradient;
		selectedKnot = 1;
		newImage = true;
		repaint();
	}

	public Gradient getGradient() {
		return gradient;
	}

	public void fireColorChange(Color newColor) {
		firePropertyChange("color", null, newColor); //$NON-NLS-1$
	}

	/**
	 * Draws the gradient strip with a checkerboard behind it for transparency, then the arrow and
	 * colour swatch of each interior knot below it. It also turns mouse presses, drags and the
	 * Delete key into gradient edits.
	 */
	class Display extends JComponent implements KeyListener {
		private ImageIcon arrowIcon;
		private Image image;
		private MemoryImageSource source;
		private boolean realDrag = true;

		private static final int leftMargin = 6;
		private static final int topmargin = 12;
		private static final int imageHeight = 28;
		private static final int dragHeight = 8;
		/**
		 * The handle row starts directly under the strip, at y = 12 + 28 = 40.
		 */
		private static final int handleY = topmargin + imageHeight;

		public Display() {
			arrowIcon = new ImageIcon(getClass().getResource("arrowUp.gif")); //$NON-NLS-1$
			enableEvents(AWTEvent.MOUSE_EVENT_MASK);
			addKeyListener(this);
			setToolTipText(Messages.getString("GradientEditor_tooltip_Click_above_a_triangle_to_drop_paint_color")); //$NON-NLS-1$
		}

		public Dimension getPreferredSize() {
			// Height is 12 + 28 + 2*8 + 8 = 64: the margin, the strip, the arrow row, the swatch
			// row, and padding.
			return new Dimension(400, topmargin + imageHeight + 2 * dragHeight + 8);
		}

		public Dimension getMinimumSize() {
			return new Dimension(256, topmargin + imageHeight + 2 * dragHeight + 8);
		}

		/**
		 * Dropping the image makes makeImage create a new source at the new width; the old source
		 * has a fixed pixel width.
		 */
		public void reshape(int x, int y, int w, int h) {
			super.reshape(x, y, w, h);
			image = null;
		}

		public void paintComponent(Graphics g) {
			if (gradient == null) {
				return;
			}
			Dimension d = getSize();
			// For example, a 400-pixel-wide display gives a 388-pixel strip.
			int imageWidth = d.width - 2 * leftMargin;
			int x, y;
			int x1, x2;

			if (newImage || image == null) {
				makeImage(imageWidth);
			}
			g.setColor(Color.white);
			g.fillRect(0, 0, d.width, d.height);
			ImageUtils.paintCheckedBackground(this, g, leftMargin, topmargin, imageWidth, imageHeight);
			g.drawImage(image, leftMargin, topmargin, imageWidth, imageHeight, this);
			if (selectedKnot != -1) {
				// Knot positions are on a 0..256 scale, so position 128 on a 388-pixel strip maps
				// to 6 + 194 = 200.
				x1 = leftMargin + (imageWidth * gradient.getKnotPosition(selectedKnot)) / 256;
				x2 = leftMargin + (imageWidth * gradient.getKnotPosition(selectedKnot + 1)) / 256;
				g.setColor(Color.gray);
				g.fillRect(x1, handleY, x2 - x1, dragHeight);
			}
			y = handleY;
			// Knot 0 and the last knot get no handle; only interior knots are drawn and can be
			// hit-tested.
			for (int i = 1; i < gradient.getNumKnots() - 1; i++) {
				x = leftMargin + (imageWidth * gradient.getKnotPosition(i)) / 256;
				arrowIcon.paintIcon(this, g, x - 3, y);
				g.setColor(new Color(gradient.getKnot(i)));
				// The 7x7 swatch sits under the arrow, at y 48 to 54, with a black outline one
				// pixel larger on each side.
				g.fillRect(x - 3, y + dragHeight, 7, 7);
				g.setColor(Color.black);
				g.drawRect(x - 4, y + dragHeight - 1, 8, 8);
			}
		}

		/**
		 * Samples the gradient once per pixel column into a single-row ARGB buffer; drawImage
		 * stretches that row to the 28-pixel strip height. For w = 388, column 194 samples t =
		 * 0.5, and t stays below 1.
		 */
		private void makeImage(int imageWidth) {
			int[] argb = new int[imageWidth];
			int w = imageWidth;
			int x;

			for (x = 0; x < w; x++) {
				int rgb = gradient.getColor((float) x / w);
				argb[x] = rgb;
			}
			newImage = false;
			if (image == null) {
				// On the first build, an animated MemoryImageSource is created so later rebuilds
				// can push pixels with newPixels into the same Image.
				source = new MemoryImageSource(w, 1, ColorModel.getRGBdefault(), argb, 0, w);
				image = createImage(source);
				source.setAnimated(true);
			} else {
				source.newPixels(argb, ColorModel.getRGBdefault(), 0, w);
			}
		}

		/**
		 * Must be focusable or keyPressed never fires; mouse presses request focus for this
		 * reason.
		 */
		public boolean isFocusTraversable() {
			return true;
		}

		public void keyTyped(KeyEvent e) {
		}

		public void keyPressed(KeyEvent e) {
			int code = e.getKeyCode();

			// Only interior knots, 1 to numKnots-2, can be deleted from the keyboard.
			if (selectedKnot <= 0 || selectedKnot >= gradient.getNumKnots() - 1) {
				return;
			}
			switch (code) {
			case KeyEvent.VK_BACK_SPACE:
			case KeyEvent.VK_DELETE:
				// At least four knots are kept; a deletion is refused when four or fewer remain.
				if (selectedKnot > 0 && gradient.getNumKnots() > 4) {
					gradient.removeKnot(selectedKnot);
					newImage = true;
					repaint();
				}
				break;
			}
		}

		public void keyReleased(KeyEvent e) {
		}

		/**
		 * On a press, the code hit-tests the handles, then either picks a colour, adds a knot,
		 * selects a span, or sets a knot colour and may start a drag.
		 */
		protected void processMouseEvent(MouseEvent e) {
			if (gradient == null) {
				return;
			}

			int id = e.getID();
			int sx = e.getX();
			int sy = e.getY();
			switch (id) {
			case MouseEvent.MOUSE_PRESSED:
				requestFocus();
				int imageWidth = getSize().width - 2 * leftMargin;
				int knot = -1;
				int aboveKnot = -1;
				// A press within 3 pixels of an arrow hits that knot. Otherwise aboveKnot becomes
				// the knot left of the click, e.g. 0 when left of knot 1. If the click is right of
				// every interior arrow, aboveKnot stays -1, which clears the selection.
				for (int i = 1; i < gradient.getNumKnots() - 1; i++) {
					int x = leftMargin + (imageWidth * gradient.getKnotPosition(i)) / 256;
					if (Math.abs(sx - x) < 4) {
						knot = i;
						aboveKnot = i;
						break;
					}
					if (sx < x) {
						aboveKnot = i - 1;
						break;
					}
				}
				// A Ctrl-press over the strip copies the gradient colour under the cursor into the
				// application's foreground colour and does nothing else.
				if (sy < handleY && e.isControlDown()) {
					((CompositionApplication) Application.getInstance()).setFgColor(gradient.getColor((float) (sx - leftMargin) / imageWidth));
					break;
				}
				if (knot == -1) {
					if (e.isShiftDown()) { // Create new knot
						// Shift-press off a handle adds an opaque black knot with blend code 32;
						// its position is scaled from the raw mouse x over the strip width.
						gradient.addKnot((256 * sx) / imageWidth, 0xff000000, 32);
						newImage = true;
						repaint();
						fireStateChanged();
					} else {
						selectedKnot = aboveKnot;
						repaint();
					}
				} else {
					// Only a press in the swatch row (y 48 to 56) recolours the knot; a press on
					// the arrow only selects it and may start a drag.
					if (sy >= handleY + dragHeight && sy <= handleY + 2 * dragHeight) {
						if (e.isControlDown()) {
							((CompositionApplication) Application.getInstance()).setFgColor(gradient.getColor((float) (sx - leftMargin) / imageWidth));
							break;
						}
						int newColor = ((CompositionApplication) Application.getInstance()).getPaintColor(e);
						gradient.setKnot(knot, newColor);
						newImage = true;
						repaint();
						fireStateChanged();
					}
					selectedKnot = knot;
					// The end interior knots 1 and numKnots-2 also stay fixed, so only knots 2 to
					// numKnots-3 move.
					if (knot > 1 && knot < gradient.getNumKnots() - 2) { // Can't drag first or last knots
						dragKnot = knot;
						dragX = sx;
						dragDX = 0;
						if (realDrag) {
							newImage = true;
							repaint();
						} else {
							dragGraphics = getGraphics();
							dragGraphics.setXORMode(getBackground());
							arrowIcon.paintIcon(this, dragGraphics, dragX - dragDX - 3, handleY);
						}
						// Motion events are enabled only while dragging, so
						// processMouseMotionEvent sees drags only for a grabbed knot.
						enableEvents(AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);
					} else {
						repaint();
					}
				}
				opacitySlider.setEnabled(selectedKnot != -1);
				if (selectedKnot != -1) {
					// Converts the knot's alpha byte to a percentage: alpha 255 gives 100, alpha
					// 128 gives 50.
					opacitySlider.setValue(100 * ((gradient.getKnot(selectedKnot) >> 24) & 0xff) / 255);
				}
				break;
			case MouseEvent.MOUSE_RELEASED:
				// Ends any drag by turning motion events off again.
				enableEvents(AWTEvent.MOUSE_EVENT_MASK);
				if (dragKnot != -1) {
					if (realDrag) {
						newImage = true;
						repaint();
					} else {
						arrowIcon.paintIcon(this, dragGraphics, dragX - dragDX - 3, handleY);
						dragGraphics.dispose();
						dragGraphics = null;
					}
					sx -= dragDX;
					// Clamped to the margins, then rescaled by the full component width: sx 200 on
					// a 400-wide display sets position 128.
					sx = ImageMath.clamp(sx, leftMargin, getSize().width - leftMargin);
					gradient.setKnotPosition(dragKnot, (256 * sx) / getSize().width);
					newImage = true;
					repaint();
					fireStateChanged();
				}
				dragKnot = -1;
				break;
			}
			super.processMouseEvent(e);
		}

		/**
		 * In real-drag mode the knot moves live on every motion event. Otherwise the arrow is
		 * XOR-drawn at the old x to erase it, then at the new x.
		 */
		protected void processMouseMotionEvent(MouseEvent e) {
			int id = e.getID();
			int sx = e.getX();

			switch (id) {
			case MouseEvent.MOUSE_DRAGGED:
				if (dragKnot != -1) {
					if (realDrag) {
						dragX = sx;
						sx -= dragDX;
						sx = ImageMath.clamp(sx, leftMargin, getSize().width - leftMargin);
						gradient.setKnotPosition(dragKnot, (256 * sx) / getSize().width);
						newImage = true;
						repaint();
					} else {
						arrowIcon.paintIcon(this, dragGraphics, dragX - dragDX - 3, handleY);
						dragX = sx;
						arrowIcon.paintIcon(this, dragGraphics, dragX - dragDX - 3, handleY);
					}
				}
				break;
			}
			super.processMouseMotionEvent(e);
		}
	}

	public void addChangeListener(ChangeListener listener) {
		listeners.addElement(listener);
	}

	public void removeChangeListener(ChangeListener listener) {
		listeners.removeElement(listener);
	}

	/**
	 * Each listener gets a new ChangeEvent whose source is the editor, in registration order.
	 */
	protected void fireStateChanged() {
		Enumeration e = listeners.elements();

		while (e.hasMoreElements()) {
			ChangeListener listener = (ChangeListener) e.nextElement();
			listener.stateChanged(new ChangeEvent(this));
		}
	}

	/**
	 * A Color value replaces the whole ARGB of the selected knot, including its alpha from
	 * Color.getRGB.
	 */
	public void propertyChange(PropertyChangeEvent e) {
		if ("color".equals(e.getPropertyName())) { //$NON-NLS-1$
			Object value = e.getNewValue();
			if (value instanceof Color && selectedKnot != -1) {
				int rgb = ((Color) value).getRGB();
				gradient.setKnot(selectedKnot, rgb);
				newImage = true;
				repaint();
				fireStateChanged();
			}
		}
	}

	public void stateChanged(ChangeEvent e) {
		Object source = e.getSource();

		if (source == opacitySlider) {
			if (selectedKnot != -1) {
				// Keeps the knot's RGB and replaces only the alpha; 50% becomes 50*255/100 = 127.
				int rgb = (gradient.getKnot(selectedKnot) & 0xffffff) | ((opacitySlider.getValue() * 255 / 100) << 24);

				gradient.setKnot(selectedKnot, rgb);
				newImage = true;
				repaint();
				fireStateChanged();
			}
		}
	}

	/**
	 * Blend and type menu items store numeric codes on the selected knot; every action ends with a
	 * rebuild and repaint but sends no change event.
	 */
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		if (source == linearItem) {
			gradient.setKnotBlend(selectedKnot, 16);
		} else if (source == splineItem) {
			gradient.setKnotBlend(selectedKnot, 32);
		} else if (source == circleUpItem) {
			gradient.setKnotBlend(selectedKnot, 48);
		} else if (source == circleDownItem) {
			gradient.setKnotBlend(selectedKnot, 64);
		} else if (source == constantItem) {
			gradient.setKnotBlend(selectedKnot, 80);
		} else if (source == rgbItem) {
			gradient.setKnotType(selectedKnot, 0);
		} else if (source == hueCWItem) {
			gradient.setKnotType(selectedKnot, 1);
		} else if (source == hueCCWItem) {
			gradient.setKnotType(selectedKnot, 2);
		} else if (source == removeItem) {
			// The same four-knot minimum as the Delete key applies here.
			if (selectedKnot > 0 && gradient.getNumKnots() > 4) {
				gradient.removeKnot(selectedKnot);
			}
		} else if (source == splitItem) {
			gradient.splitSpan(selectedKnot);
		} else if (source == randomizeItem) {
			gradient.randomize();
			// The selection is reset to span 1 after randomizing.
			selectedKnot = 1;
		}
		newImage = true;
		repaint();
	}
}
