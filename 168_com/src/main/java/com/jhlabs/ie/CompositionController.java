/*
 * Registers the image editor's Swing actions, builds composition windows, fills the filter and
 * export menus, and handles save-as, save, revert and print for composition documents.
 * registerActions creates each action once and registers it; makeDocumentWindow then binds the
 * stored nudge and clear actions to the arrow, Delete and Backspace keys of each new view, so
 * those fields are null until registerActions has run. The inner actions extend ImageAction, which
 * reaches the current document, window and composition through the application. Most of them
 * override isEnabled to require a composition, often a selection, and no filter in progress.
 * Filter and export actions are made only while their menus are built, and they are recorded in
 * actionItems beside their menu items.
 */
package com.jhlabs.ie;

import com.privavik.eclipse.imageeditor.ImageEditorPlugin;
import com.privavik.eclipse.imageeditor.Messages;
import com.jhlabs.app.ApplicationAction;
import com.jhlabs.app.Document;
import com.jhlabs.app.DocumentController;
import com.jhlabs.app.DocumentWindow;
import com.jhlabs.app.StatusDisplay;
import com.jhlabs.awt.SuperGridLayout;
import com.jhlabs.ie.layer.Layer;
import com.jhlabs.image.DilateFilter;
import com.jhlabs.image.ErodeFilter;
import com.jhlabs.image.FillFilter;
import com.jhlabs.image.FlipFilter;
import com.jhlabs.image.GaussianFilter;
import com.jhlabs.image.InvertAlphaFilter;
import com.jhlabs.image.OffsetFilter;
import com.jhlabs.image.RotateFilter;
import com.jhlabs.image.ScaleFilterCustomizer;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.PrintJob;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BandCombineOp;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ImageObserver;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

import org.eclipse.core.runtime.IStatus;

/**
 * The class uses raw Vector, Hashtable, Comparator and ArrayList types throughout, so unchecked
 * warnings are suppressed for the whole class.
 */
@SuppressWarnings("unchecked")
public class CompositionController extends DocumentController implements StatusDisplay {

	/**
	 * Kept in fields only so makeDocumentWindow can bind these same instances to the arrow keys of
	 * every view it creates.
	 */
	private Action nudgeUpAction, nudgeDownAction, nudgeLeftAction, nudgeRightAction;
	/**
	 * Kept so makeDocumentWindow can bind both Delete and Backspace to this one action.
	 */
	private Action clearAction;

	/**
	 * The layer actions are public fields so other code can reach the exact instances registered
	 * here rather than making new ones.
	 */
	public Action newLayerAction;
	public Action deleteLayerAction;
	public Action duplicateLayerAction;
	public Action renameLayerAction;
	public Action moveLayerUpAction;
	public Action moveLayerDownAction;
	public Action mergeLayerDownAction;
	/**
	 * Image editor resource bundle, loaded in registerActions and lazily in localize; the layer
	 * actions pass it to their constructor, so it must be set before they are created.
	 */
	protected ResourceBundle imageResources;

	public CompositionController(CompositionApplication application) {
		super(application);
	}

	/**
	 * Register the image editing actions.
	 */
	protected void registerActions() {
		super.registerActions();
		// Loaded here, before the layer actions further down are constructed, because their
		// constructors read this field.
		imageResources = ImageEditorPlugin.getDefault().getResourceBundle();
		
		// Java overload resolution picks the constructor from the literal type: 2.0 and 0.5 are
		// relative factors named zoomIn and zoomOut, while the int values below set a fixed scale
		// named "zoom-1", "zoom-2" and so on.
		registerAction(new ZoomAction(2.0));
		registerAction(new ZoomAction(0.5));
		registerAction(new ZoomToFitAction());
		registerAction(new ZoomAction(1));
		registerAction(new ZoomAction(2));
		registerAction(new ZoomAction(4));
		registerAction(new ZoomAction(8));
		registerAction(new ZoomAction(16));
		registerAction(new ShowGridAction());
		registerAction(new ShowSelectionAction());
		registerAction(new SelectionFromAlphaAction());

		registerAction(new SelectAllAction());
		registerAction(new SelectNoneAction());
		registerAction(new SelectInverseAction());
		registerAction(new GrowSelectionAction());
		registerAction(new ShrinkSelectionAction());
		registerAction(new FeatherSelectionAction());

		registerAction(new CutAction());
		registerAction(new CopyAction());
		registerAction(new PasteAction());
		registerAction(clearAction = new ClearAction());
		registerAction(new CropAction());
		registerAction(new ResizeAction());
		registerAction(new FloatSelectionAction());
		registerAction(new FillSelectionAction());
		// Flip operations: 1 horizontal, 2 vertical, 3 diagonal, 4 rotate 90 cw, 5 rotate 90 ccw, 6 rotate 180
		registerAction(new FlipAction(1, false));
		registerAction(new FlipAction(2, false));
		registerAction(new FlipAction(3, false));
		registerAction(new FlipAction(4, false));
		registerAction(new FlipAction(5, false));
		registerAction(new FlipAction(6, false));
		
		// Same six operations applied to the whole image; getName appends "Image" to tell them
		// apart, e.g. "flipHorizontalImage".
		registerAction(new FlipAction(1, true));
		registerAction(new FlipAction(2, true));
		registerAction(new FlipAction(3, true));
		registerAction(new FlipAction(4, true));
		registerAction(new FlipAction(5, true));
		registerAction(new FlipAction(6, true));
		
		// A quarter turn, PI/2 radians, applied through filterImage to the selection.
		registerAction(new RotateAction((float)Math.PI/2));
		registerAction(new RepeatFilterAction());
		registerAction(new ShowLastFilterAction());
		registerAction(new ToolPropertiesAction());
		// One-pixel steps; a negative dy moves up because AWT image y coordinates grow downward.
		registerAction(nudgeUpAction = new NudgeAction(0, -1));
		registerAction(nudgeDownAction = new NudgeAction(0, 1));
		registerAction(nudgeLeftAction = new NudgeAction(-1, 0));
		registerAction(nudgeRightAction = new NudgeAction(1, 0));

		registerAction(new DebugAction());

		registerAction(new PostURLAction());
		// Assigning while registering keeps the public field and the registered action the same
		// object.
		registerAction(newLayerAction = new NewLayerAction());
		registerAction(deleteLayerAction = new DeleteLayerAction());
		registerAction(duplicateLayerAction = new DuplicateLayerAction());
		registerAction(renameLayerAction = new RenameLayerAction());
		registerAction(moveLayerUpAction = new MoveLayerUpAction());
		registerAction(moveLayerDownAction = new MoveLayerDownAction());
		registerAction(mergeLayerDownAction = new MergeLayerDownAction());
	}

	/**
	 * Casts without a check, so the document must be a CompositionDocument and the view comes from
	 * the window that was just built.
	 */
	public DocumentWindow makeDocumentWindow(Document document, Container theContainer) {
		CompositionDocument imageDocument = (CompositionDocument)document;
		CompositionWindow window = new CompositionWindow(imageDocument, this, theContainer);
		CompositionView view = window.getCompositionView();
		// The initial zoom comes from the larger side: a 20x40 image gives size 40 and scale 4, a
		// 30x10 image gives scale 8, and anything over 64 keeps the view's own scale.
		int size = Math.max(imageDocument.getWidth(), imageDocument.getHeight());
		if (size <= 32)
			view.setScale(8);
		else if (size <= 64)
			view.setScale(4);
		// Invalidating then validating lays the content pane out again so it reflects the scale
		// that may have just changed.
		window.getContentPane().invalidate();
		window.getContentPane().validate();
		// WHEN_IN_FOCUSED_WINDOW makes the keys fire while any component in the window has focus,
		// not only the view itself; all windows share the same action instances.
		view.registerKeyboardAction(nudgeUpAction, KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
		view.registerKeyboardAction(nudgeDownAction, KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
		view.registerKeyboardAction(nudgeLeftAction, KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
		view.registerKeyboardAction(nudgeRightAction, KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
		view.registerKeyboardAction(clearAction, KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
		view.registerKeyboardAction(clearAction, KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);

		// Refreshes the enabled state of the actions now that a new window exists.
		enableCommands();
		return window;
	}

	/**
	 * Add menu items that have special meanings for the application: the
	 * filter menu and the Export menu. Other names are passed to the superclass.
	 *@param menu
	 *@param name
	 */
	public void addSpecialMenuItem(DocumentWindow window, JMenu menu, String name) {
		// "(filters)" and "(export)" are marker names; each makes one action per filter or file
		// format and adds its menu item here instead of passing the name to the superclass.
		if (name.equals("(filters)")) {
			Hashtable groups = new Hashtable();
			// Sorted in place by toString, so the menu and its submenus list filters
			// alphabetically by their full "group/name" text.
			Vector filterList = ((CompositionApplication)application).getFilters();
			Collections.sort(filterList, new Comparator() {
				public int compare(Object o1, Object o2) {
					return o1.toString().compareTo(o2.toString());
				}
			});
			// Each filter gets its own FilterAction, registered so getFilters can find it later.
			Enumeration e = filterList.elements();
			while (e.hasMoreElements()) {
				Object object = e.nextElement();
				Action action = new FilterAction(object);
				registerAction(action);
				JMenu c = menu;
				String filterName = object.toString();
				// Only the first '/' splits, so "Blur/Motion/Fast" goes into submenu "Blur" with
				// label "Motion/Fast"; a name without '/' goes straight into the given menu.
				int index = filterName.indexOf('/');
				if (index != -1) {
					String group = filterName.substring(0, index);
					filterName = filterName.substring(index + 1);
					// Submenus are cached by group name in groups, so every filter of the same
					// group lands in one submenu created on first use.
					c = (JMenu)groups.get(group);
					if (c == null) {
						c = new JMenu(group);
						menu.add(c);
						groups.put(group, c);
					}
				}
				// Searched after the group prefix is removed; everything from '@' on is left off
				// the label, e.g. "Gaussian@2" shows as "Gaussian".
				index = filterName.indexOf('@');
				if (index != -1) {
					filterName = filterName.substring(0, index);
				}
				JMenuItem item = makeMenuItem(filterName);
				c.add(item);
				// Items start disabled and are recorded in actionItems keyed by their action; the
				// listener is added by hand because makeMenuItem here got only a label, not the
				// action.
				item.setEnabled(false);
				actionItems.put(action, item);
				item.addActionListener(action);
			}
		} else if (name.equals("(export)")) {
			JMenu exportMenu;
			menu.add(exportMenu = new JMenu(localize("export")));
			// Only formats whose canWrite is true get an export item, so every ExportAction holds
			// a writable format.
			Enumeration e = ((CompositionApplication)application).fileFormats.elements();
			while (e.hasMoreElements()) {
				FileFormat fileFormat = (FileFormat)e.nextElement();
				if (fileFormat.canWrite()) {
					Action action = new ExportAction(fileFormat);
					registerAction(action);
					// Unlike the filter items, this item is built from the action itself, so no
					// listener is added here.
					JMenuItem item = makeMenuItem(action, null);
					exportMenu.add(item);
					actionItems.put(action, item);
					item.setEnabled(false);
				}
			}
		} else {
			super.addSpecialMenuItem(window, menu, name);
		}
	}

	/**
	 * Looks the key up in the image editor bundle first and falls back to the superclass on
	 * MissingResourceException; the null check covers calls made before registerActions has run.
	 */
	public String localize(String name) {
		if (imageResources == null)
			imageResources = ImageEditorPlugin.getDefault().getResourceBundle();
		try {
			return imageResources.getString(name);
		} catch (MissingResourceException e) {
			return super.localize(name);
		}
	}

	public boolean doSaveAs(Document document) {
		CompositionDocument imageDocument = (CompositionDocument)document;
		// Passes the document's current format; the two-argument form prompts for a format only
		// when this one is null or cannot write.
		return doSaveAs(imageDocument, imageDocument.getFileFormat());
	}

	public boolean doSaveAs(Document document, FileFormat fileFormat) {
		CompositionDocument imageDocument = (CompositionDocument)document;
		// Collects every writable format; with more than one a dialog opens with the document's
		// format, or else the first writable one, preselected, and with exactly one it is used
		// directly; with none, firstElement throws NoSuchElementException.
		if (fileFormat == null || !fileFormat.canWrite()) {
			Vector fileFormats = new Vector();
			Enumeration e = ((CompositionApplication)application).fileFormats.elements();
			while (e.hasMoreElements()) {
				FileFormat f = (FileFormat)e.nextElement();
				if (f.canWrite())
					fileFormats.addElement(f);
			}

			Object selectedValue = null;
			if (fileFormats.size() > 1) {
				Object[] possibleValues = new Object[fileFormats.size()];
				fileFormats.copyInto(possibleValues);
				Object initialValue = imageDocument.getFileFormat();
				if (initialValue == null)
					initialValue = possibleValues[0];
				selectedValue =
					JOptionPane.showInputDialog(
						getFrame(),
						Messages.getString("CompositionController_Choose_a_file_format"), //$NON-NLS-1$
						Messages.getString("CompositionController_Save"), //$NON-NLS-1$
						JOptionPane.QUESTION_MESSAGE,
						null,
						possibleValues,
						initialValue);
			} else
				selectedValue = fileFormats.firstElement();
			// Cancelling the dialog returns null, so fileFormat keeps the value that was passed
			// in.
			if (selectedValue != null)
				fileFormat = (FileFormat)selectedValue;
		}
		if (fileFormat != null) {
			// The format is stored on the document before the options dialog; if that dialog
			// returns false the method returns false but the document keeps the new format.
			imageDocument.setFileFormat(fileFormat);
			if (fileFormat.showOptionsDialog(getFrame(), imageDocument))
				return super.doSaveAs(document);
		}
		return false;
	}

	/**
	 * Any Throwable from writeFile is caught; its message and the file name go to the plugin log
	 * at ERROR level, no dialog is shown, and false is returned.
	 */
	public boolean saveDocument(Document document) {
		boolean saved = false;
		File file = document.getFile();
		try {
			document.writeFile(file);
			saved = true;
		} catch (Throwable e) {
			Object args[] = { file.getName(), e.getMessage()};
			String message = MessageFormat.format(commonResources.getString("cantSaveFile"), args); //$NON-NLS-1$
			ImageEditorPlugin.getDefault().log(message, new Exception(e), IStatus.ERROR);
		}
		return saved;
	}

	public void revertDocument(Document document) {
		try {
			// Rereads the document from its own file, then clears the changed flag so the reloaded
			// content counts as unmodified.
			document.readFile(document.getFile());
			document.setChanged(false);
			// Setting the current document to null first means the next call is a change from null
			// rather than a repeat of the same document.
			application.setCurrentDocument(null);
			application.setCurrentDocument(document);
		} catch (Exception e) {
			// Report that the requested file could not be opened.
			Object[] arguments = { document.getFile().getName(), e.getMessage()};
			// This local bundle hides the inherited commonResources, so "cantOpenFile" is read
			// from the plugin bundle while saveDocument uses the inherited one.
			ResourceBundle commonResources = ImageEditorPlugin.getDefault().getResourceBundle();
			String message = MessageFormat.format(commonResources.getString("cantOpenFile"), arguments); //$NON-NLS-1$
			JOptionPane.showMessageDialog(getFrame(), message, Messages.getString("CompositionController_Error"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
		}
	}

	/**
	 * Prints the composite image centred on one page; if the print dialog is cancelled getPrintJob
	 * returns null and nothing happens.
	 */
	public void doPrint(DocumentWindow window) {
		CompositionDocument document = (CompositionDocument)window.getDocument();
		PrintJob printJob = getFrame().getToolkit().getPrintJob(getFrame(), document.getTitle(), null);
		if (printJob != null) {
			Graphics graphics = printJob.getGraphics();
			Dimension size = printJob.getPageDimension();
			Image image = document.getComposition().getCompositeImage();
			ImageObserver observer = getFrame();
			// Centering example: a 612x792 page and a 200x100 image draw at (206, 346); an image
			// larger than the page gets negative offsets and is cut evenly on both sides.
			graphics.drawImage(
				image,
				(size.width - image.getWidth(observer)) / 2,
				(size.height - image.getHeight(observer)) / 2,
				observer);
			// The page graphics must be disposed before end() so the page is sent to the job.
			graphics.dispose();
			printJob.end();
		}
	}

	/**
	 * The super class for all imaging actions
	 */
	public abstract class ImageAction extends ApplicationAction {
		/**
		 * The name-only form relies on ApplicationAction defaults; the three-argument form also
		 * passes a resource bundle and icon name, and the edit actions pass a null bundle.
		 */
		public ImageAction(String name) {
			super(name);
		}

		public ImageAction(String name, ResourceBundle b, String iconName) {
			super(name, b, iconName);
		}

		public CompositionApplication getCompositionApplication() {
			return (CompositionApplication)getApplication();
		}

		/**
		 * instanceof is false for null, so this is also false when no document is current.
		 */
		public boolean hasCompositionDocument() {
			return getDocument() instanceof CompositionDocument;
		}

		/**
		 * The cast passes null through, so with no document this returns null, which
		 * getComposition, isFiltering and performPendingTask check; a document of another type
		 * throws ClassCastException.
		 */
		public CompositionDocument getCompositionDocument() {
			return (CompositionDocument)getDocument();
		}

		/**
		 * No null or type check: callers must have a CompositionWindow as the current document
		 * window.
		 */
		public CompositionView getCompositionView() {
			return ((CompositionWindow)getDocumentWindow()).getCompositionView();
		}

		/**
		 * The null check lets isEnabled report false instead of throwing when no document is open.
		 */
		public Composition getComposition() {
			Document document = getCompositionDocument();
			if (document == null)
				return null;
			return getCompositionDocument().getComposition();
		}

		public boolean isFiltering() {
			CompositionDocument document = getCompositionDocument();
			if (document == null)
				return false;
			return document.isFiltering();
		}

		/**
		 * If there's a task waiting to be performed, then do it now.
		 *
		 */
		public void performPendingTask() {
			// With no current document this does nothing.
			CompositionDocument document = getCompositionDocument();
			if (document != null) {
				document.performPendingTask();
			}
		}

		/**
		 * Default gate: enabled whenever a composition is available; actions that do not override
		 * it, such as zoom and grid, ignore selection and filtering.
		 */
		public boolean isEnabled() {
			Composition composition = getComposition();
			if (composition != null)
				return true;
			return false;
		}
	}

	/**
	 * Cut, Copy and Clear share one gate: a composition with a non-null selection image and no
	 * filter running; note they test getSelection while the filter actions test hasSelection.
	 */
	class CutAction extends ImageAction {
		public CutAction() {
			super("cut", null, "Cut24"); //$NON-NLS-1$ //$NON-NLS-2$
		}

		public boolean isEnabled() {
			Composition composition = getComposition();
			if (composition != null && composition.getSelection() != null && !isFiltering())
				return true;
			return false;
		}

		public void actionPerformed(ActionEvent e) {
			getCompositionDocument().doCut();
		}
	}

	class CopyAction extends ImageAction {
		public CopyAction() {
			super("copy", null, "Copy24"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		
		public boolean isEnabled() {
			Composition composition = getComposition();
			if (composition != null && composition.getSelection() != null && !isFiltering())
				return true;
			return false;
		}

		public void actionPerformed(ActionEvent e) {
			getCompositionDocument().doCopy();
			// Refreshes enablement after copying so actions that read the clipboard, such as
			// Paste, see the new content.
			enableCommands();
		}
	}

	class PasteAction extends ImageAction {
		public PasteAction() {
			super("paste", null, "Paste24"); //$NON-NLS-1$ //$NON-NLS-2$
		}

		public boolean isEnabled() {
			// Paste depends on the shared application clipboard holding image data, a composition
			// being open and no filter running.
			Transferable t = CompositionApplication.clipboard.getContents(this);
			if (t != null && getComposition() != null && t.isDataFlavorSupported(DataFlavor.imageFlavor) && !isFiltering())
				return true;
			return false;
		}

		public void actionPerformed(ActionEvent e) {
			getCompositionDocument().doPaste();
		}
	}

	class ClearAction extends ImageAction {
		public ClearAction() {
			super("clear", null, "Delete24"); //$NON-NLS-1$ //$NON-NLS-2$
		}

		public boolean isEnabled() {
			Composition composition = getComposition();
			if (composition != null && composition.getSelection() != null && !isFiltering())
				return true;
			return false;
		}

		public void actionPerformed(ActionEvent e) {
			getCompositionDocument().doClear();
		}
	}

	public class ShowGridAction extends ImageAction {
		public ShowGridAction() {
			super("showGrid"); //$NON-NLS-1$
		}

		public void actionPerformed(ActionEvent event) {
			CompositionView compositionPane = getCompositionView();
			// Toggles the grid on the current window's view only; other windows keep their own
			// setting.
			compositionPane.setShowGrid(!compositionPane.getShowGrid());
		}
	}

	public class ShowSelectionAction extends ImageAction {
		public ShowSelectionAction() {
			super("showSelection"); //$NON-NLS-1$
		}

		public void actionPerformed(ActionEvent event) {
			// Toggles a flag on the composition, so it follows the document rather than the
			// window.
			getComposition().setDrawSelectionOnly(!getComposition().getDrawSelectionOnly());
		}
	}

	class ZoomAction extends ImageAction {
		/**
		 * A scale of 0 marks the factor form; the int constructor sets a nonzero scale, which
		 * selects setScale instead of zoomBy.
		 */
		private double factor = 1.0;
		private int scale = 0;

		public ZoomAction(double factor) {
			super(factor > 1.0 ? "zoomIn" : "zoomOut"); //$NON-NLS-1$ //$NON-NLS-2$
			this.factor = factor;
		}

		public ZoomAction(int scale) {
			super("zoom-" + scale); //$NON-NLS-1$
			this.scale = scale;
		}

		/**
		 * Both forms resize the window afterwards with sizeToFit so it matches the new zoom.
		 */
		public void actionPerformed(ActionEvent e) {
			if (scale == 0)
				getCompositionView().zoomBy(factor);
			else
				getCompositionView().setScale(scale);
			((CompositionWindow)getDocumentWindow()).sizeToFit();
		}
	}

	class ZoomToFitAction extends ImageAction {
		public ZoomToFitAction() {
			super("zoomToFit"); //$NON-NLS-1$
		}

		public void actionPerformed(ActionEvent e) {
			// Fits the zoom to the window, then sizes the window to the result.
			getCompositionView().zoomToFit();
			((CompositionWindow)getDocumentWindow()).sizeToFit();
		}
	}

	class NudgeAction extends ImageAction {
		private int dx = 0, dy = 0;

		public NudgeAction(int dx, int dy) {
			super("nudge"); //$NON-NLS-1$
			this.dx = dx;
			this.dy = dy;
		}

		/**
		 * Drops any floating selection first so the offset moves only the selection layer; the
		 * image is offset into itself, and the updates are bracketed by startUpdate and endUpdate
		 * so they are grouped.
		 */
		public void actionPerformed(ActionEvent e) {
			Composition composition = getComposition();
			composition.startUpdate();
			composition.dropFloatingSelection();
			Layer layer = composition.getSelectionLayer();
			BufferedImage image = layer.getImage();
			layer.setImage(new OffsetFilter(dx, dy, false).filter(image, image));
			composition.updateAllSelection();
			composition.endUpdate();
		}
	}

	class SelectAllAction extends ImageAction {
		public SelectAllAction() {
			super("selectAll", null, "selectAll"); //$NON-NLS-1$ //$NON-NLS-2$
		}

		/**
		 * Dropping the floating selection first commits it before the selection is replaced.
		 */
		public void actionPerformed(ActionEvent e) {
			Composition composition = getComposition();
			composition.startUpdate();
			composition.dropFloatingSelection();
			composition.selectAll();
			composition.endUpdate();
		}
	}

	class SelectNoneAction extends ImageAction {
		public SelectNoneAction() {
			super("selectNone", null, "selectNone"); //$NON-NLS-1$ //$NON-NLS-2$
		}

		public void actionPerformed(ActionEvent e) {
			Composition composition = getComposition();
			composition.startUpdate();
			composition.dropFloatingSelection();
			composition.selectNone();
			composition.endUpdate();
		}
	}

	class SelectInverseAction extends ImageAction {
		public SelectInverseAction() {
			super("selectInverse"); //$NON-NLS-1$
		}

		/**
		 * Inverts the alpha of the selection image, so selected and unselected areas swap; no
		 * isEnabled override, so it is enabled whenever a composition exists.
		 */
		public void actionPerformed(ActionEvent e) {
			Composition composition = getComposition();
			composition.filterSelection(new InvertAlphaFilter());
		}
	}

	class GrowSelectionAction extends ImageAction {
		public GrowSelectionAction() {
			super("growSelection"); //$NON-NLS-1$
		}

		public boolean isEnabled() {
			Composition composition = getComposition();
			if (composition != null && composition.hasSelection() && !isFiltering())
				return true;
			return false;
		}

		/**
		 * Runs ErodeFilter over the selection image; ShrinkSelectionAction below runs
		 * DilateFilter.
		 */
		public void actionPerformed(ActionEvent e) {
			Composition composition = getComposition();
			composition.filterSelection(new ErodeFilter());
		}
	}

	class ShrinkSelectionAction extends ImageAction {
		public ShrinkSelectionAction() {
			super("shrinkSelection"); //$NON-NLS-1$
		}

		public boolean isEnabled() {
			Composition composition = getComposition();
			if (composition != null && composition.hasSelection() && !isFiltering())
				return true;
			return false;
		}

		public void actionPerformed(ActionEvent e) {
			Composition composition = getComposition();
			composition.filterSelection(new DilateFilter());
		}
	}

	class FeatherSelectionAction extends ImageAction {
		public FeatherSelectionAction() {
			super("featherSelection"); //$NON-NLS-1$
		}

		public boolean isEnabled() {
			Composition composition = getComposition();
			if (composition != null && composition.hasSelection() && !isFiltering())
				return true;
			return false;
		}

		public void actionPerformed(ActionEvent e) {
			// Radius slider from 0 to 20, starting at 1; OK with 0 changes nothing, and OK with 5
			// blurs the selection with GaussianFilter(5), softening its edges.
			JSlider slider = new JSlider(JSlider.HORIZONTAL, 0, 20, 1);
			slider.setPaintTicks(true);
			slider.setMajorTickSpacing(5);
			slider.setMinorTickSpacing(1);
			slider.setPaintLabels(true);

			Object[] message = {
				Messages.getString("CompositionController_Radius"), //$NON-NLS-1$
				slider};
			if (JOptionPane.showConfirmDialog(
				getFrame(),
				message,
				Messages.getString("CompositionController_Feather_Selection"), //$NON-NLS-1$
				JOptionPane.OK_CANCEL_OPTION,
				JOptionPane.PLAIN_MESSAGE)
				== JOptionPane.OK_OPTION) {
				if (slider.getValue() != 0) {
					Composition composition = getComposition();
					composition.filterSelection(new GaussianFilter(slider.getValue()));
				}
			}
		}
	}

	class FloatSelectionAction extends ImageAction {
		public FloatSelectionAction() {
			super("floatSelection"); //$NON-NLS-1$
		}

		public boolean isEnabled() {
			Composition composition = getComposition();
			// Enabled only while no floating selection exists, so the same selection cannot be
			// floated twice.
			if (composition != null && !composition.hasFloatingSelection() && !isFiltering())
				return true;
			return false;
		}

		public void actionPerformed(ActionEvent e) {
			Composition composition = getComposition();
			composition.startUpdate();
			// Refreshes enablement after floating, so this action turns itself off now that a
			// floating selection exists.
			composition.floatSelection(true);
			composition.endUpdate();
			enableCommands();
		}
	}

	class FlipAction extends ImageAction {
		/**
		 * Operation codes 1 to 6 follow the list in registerActions; wholeImage picks a full-image
		 * resize over a selection filter.
		 */
		private int operation;
		private boolean wholeImage;
		
		public FlipAction(int operation, boolean wholeImage) {
			super("flip"); //$NON-NLS-1$
			this.operation = operation;
			this.wholeImage = wholeImage;
			// The fields are assigned before this call so getName returns the specific name, e.g.
			// "rotate90ccw"; called earlier, operation would still be 0 and the name would be
			// plain "flip".
			putValue("int_name", getName()); //$NON-NLS-1$
		}

		public boolean isEnabled() {
			Composition composition = getComposition();
			if (composition != null && composition.hasSelection() && !isFiltering())
				return true;
			return false;
		}

		public void actionPerformed(ActionEvent e) {
			CompositionDocument document = getCompositionDocument();
			if (wholeImage) {
				Composition composition = document.getComposition();
				int w = composition.getWidth(), h = composition.getHeight();
				int width, height;
				// Diagonal flips and quarter turns swap the image dimensions
				switch (operation) {
				case 3:
				case 4:
				case 5:
					width = h;
					height = w;
					break;
				default:
					width = w;
					height = h;
					break; 
				}
				// Resizes to the swapped size where needed: a 300x200 image rotated 90 degrees
				// becomes 200x300, while a horizontal flip stays 300x200.
				document.resize(width, height, new FlipFilter(operation));
				
			}
			else {
				document.filterImage(new FlipFilter(operation));
			}
		}

		/**
		 * Builds the name from the operation and target: operation 4 with wholeImage gives
		 * "rotate90cwImage"; any code outside 1 to 6 stays "flip".
		 */
		public String getName() {
			String name = "flip"; //$NON-NLS-1$
			switch (operation) {
			case 1:
				name = "flipHorizontal"; //$NON-NLS-1$
				break;
			case 2:
				name = "flipVertical"; //$NON-NLS-1$
				break;
			case 3:
				name = "flipDiagonal"; //$NON-NLS-1$
				break;
			case 4:
				name = "rotate90cw"; //$NON-NLS-1$
				break;
			case 5:
				name = "rotate90ccw"; //$NON-NLS-1$
				break;
			case 6:
				name = "rotate180"; //$NON-NLS-1$
				break;
				}
			if (wholeImage)
				name += "Image"; //$NON-NLS-1$
			return name;
		}
	}

	class RotateAction extends ImageAction {
		private float angle;
		public RotateAction(float angle) {
			super("rotate"); //$NON-NLS-1$
			this.angle = angle;
		}

		public boolean isEnabled() {
			Composition composition = getComposition();
			if (composition != null && composition.hasSelection() && !isFiltering())
				return true;
			return false;
		}

		public void actionPerformed(ActionEvent e) {
			// The stored angle is in radians; registerActions passes PI/2.
			getCompositionDocument().filterImage(new RotateFilter(angle));
		}
	}

	public class FilterAction extends ImageAction {
		/**
		 * Held as a plain Object and passed unchanged to filterImage; its toString, including any
		 * group and '@' parts, is the action name.
		 */
		private Object filter;
		
		public FilterAction(Object filter) {
			super(filter.toString());
			this.filter = filter;
		}

		public boolean isEnabled() {
			Composition composition = getComposition();
			if (composition != null && composition.hasSelection() && !isFiltering())
				return true;
			return false;
		}

		public void actionPerformed(ActionEvent e) {
			getCompositionDocument().filterImage(filter);
		}
	}
	
	class CropAction extends ImageAction {
		public CropAction() {
			super("cropImage"); //$NON-NLS-1$
		}

		public boolean isEnabled() {
			Composition composition = getComposition();
			if (composition != null && composition.hasSelection() && !isFiltering())
				return true;
			return false;
		}

		public void actionPerformed(ActionEvent e) {
			// Enabled only when the composition has a selection.
			getCompositionDocument().crop();
		}
	}

	class ResizeAction extends ImageAction {
		public ResizeAction() {
			super("resizeImage"); //$NON-NLS-1$
		}

		public boolean isEnabled() {
			Composition composition = getComposition();
			if (composition != null && !isFiltering())
				return true;
			return false;
		}

		public void actionPerformed(ActionEvent e) {
			Composition composition = getComposition();
			// The customizer starts from the current width and height; on OK the document is
			// resized to the new size using the customizer's filter, and Cancel leaves it
			// untouched.
			ScaleFilterCustomizer customizer = new ScaleFilterCustomizer(composition.getWidth(), composition.getHeight());
			CustomizerDialog d = new CustomizerDialog(getFrame(), Messages.getString("CompositionController_Resize_Image"), customizer); //$NON-NLS-1$
			if (d.showDialog()) {
				BufferedImageOp filter = customizer.getFilter();
				getCompositionDocument().resize(customizer.getNewWidth(), customizer.getNewHeight(), filter);
			}
		}
	}

	class FillSelectionAction extends ImageAction {
		public FillSelectionAction() {
			super("fillSelection", null, "fillSelection"); //$NON-NLS-1$ //$NON-NLS-2$
		}

		public boolean isEnabled() {
			Composition composition = getComposition();
			if (composition != null && composition.hasSelection() && !isFiltering())
				return true;
			return false;
		}

		public void actionPerformed(ActionEvent e) {
			// Fills using the application's current foreground colour, read at the moment the
			// action runs.
			getCompositionDocument().filterImage(new FillFilter(getCompositionApplication().getFgColor()));
		}
	}

	class SelectionFromAlphaAction extends ImageAction {
		public SelectionFromAlphaAction() {
			super("selectionFromAlpha", null, "selectionFromAlpha"); //$NON-NLS-1$ //$NON-NLS-2$
		}

		public void actionPerformed(ActionEvent e) {
			Composition composition = getComposition();
			BufferedImage image = composition.getActiveImage();
			BufferedImage selection = composition.getSelection();
			// Each row gives one output band of the selection from the four source bands: the
			// three colour bands become 0 and alpha is copied from the active image, so opaque
			// pixels become selected.
			float matrix[][] = {
				{0, 0, 0, 0},
				{0, 0, 0, 0},
				{0, 0, 0, 0},
				{0, 0, 0, 1}
			};
		
			composition.startUpdate();
			// Writes straight into the selection raster; BandCombineOp needs four source bands
			// here and throws IllegalArgumentException otherwise.
			new BandCombineOp(matrix, null).filter(image.getRaster(), selection.getRaster());
			composition.updateAll();
			composition.endUpdate();
		}
	}

	class RepeatFilterAction extends ImageAction {
		public RepeatFilterAction() {
			super("repeatFilter"); //$NON-NLS-1$
		}

		public boolean isEnabled() {
			CompositionDocument document = getCompositionDocument();
			// Enabled only when the application has remembered a last filter, so nothing is
			// available to repeat before the first filter runs.
			if (document != null && !document.isFiltering() && getCompositionApplication().getLastFilter() != null)
				return true;
			return false;
		}

		public void actionPerformed(ActionEvent e) {
			getCompositionDocument().repeatLastFilter();
		}
	}

	class ShowLastFilterAction extends ImageAction {
		public ShowLastFilterAction() {
			super("showLastFilter"); //$NON-NLS-1$
		}

		public boolean isEnabled() {
			CompositionDocument document = getCompositionDocument();
			if (document != null && !document.isFiltering() && getCompositionApplication().getLastFilter() != null)
				return true;
			return false;
		}

		public void actionPerformed(ActionEvent e) {
			getCompositionDocument().showLastFilter();
		}
	}

	class ToolPropertiesAction extends ImageAction {
		public ToolPropertiesAction() {
			super("toolProperties"); //$NON-NLS-1$
		}

		public boolean isEnabled() {
			// Depends only on the current tool having a customizer, not on any open document.
			Tool tool = getCompositionApplication().getTool();
			if (tool != null && tool.hasCustomizer())
				return true;
			return false;
		}

		public void actionPerformed(ActionEvent event) {
			Tool tool = getCompositionApplication().getTool();
			getCompositionApplication().showToolCustomizer(tool);
		}
	}

	class DebugAction extends ImageAction {
		public DebugAction() {
			super("debug"); //$NON-NLS-1$
		}

		public void actionPerformed(ActionEvent e) {
			// Forces a full update, then opens a separate frame showing each layer's name and
			// image in order, plus the floating layer if there is one.
			CompositionDocument document = getCompositionDocument();
			Composition composition = document.getComposition();
			composition.startUpdate();
			composition.updateAll();
			composition.endUpdate();
			JFrame f = new JFrame();
			JPanel c = new JPanel();
			JScrollPane sp = new JScrollPane(c);
			f.getContentPane().add(sp);
			c.setLayout(new SuperGridLayout(0, 1));
			for (Enumeration en = composition.getLayersModel().elements(); en.hasMoreElements();) {
				Layer l = (Layer)en.nextElement();
				c.add(new JLabel(l.getName()));
				c.add(new JLabel(new ImageIcon(l.getImage())));
			}
			Layer l = composition.getFloatingLayer();
			if (l != null) {
				c.add(new JLabel(Messages.getString("CompositionController_Floating"))); //$NON-NLS-1$
				c.add(new JLabel(new ImageIcon(l.getImage())));
			}
			f.pack();
			f.show();
		}
	}

    public class ExportAction extends ImageAction {
		/**
		 * Both entry points call doSaveAs with this format; it is always writable, since only
		 * writable formats get an ExportAction, so the format chooser is skipped.
		 */
		private FileFormat export;

		public ExportAction(FileFormat export) {
			super(export.toString());
			this.export = export;
		}

		public void actionPerformed(ActionEvent e) {
			doSaveAs(getCompositionDocument(), export);
		}

		/**
		 * Returns doSaveAs's result: false when the options dialog is cancelled.
		 */
		public boolean doExport() {
			return doSaveAs(getCompositionDocument(), export);
		}
	}

	class PostURLAction extends ImageAction {
		public PostURLAction() {
			super("postURL"); //$NON-NLS-1$
		}

		public void actionPerformed(ActionEvent event) {
			// Posts the composite image as PNG to the entered URL and prints each line of the
			// response to standard output; Cancel returns null and nothing is sent.
			String s = JOptionPane.showInputDialog(Messages.getString("CompositionController_Enter_a_URL")); //$NON-NLS-1$
			if (s != null) {
				try {
					URL url = new URL(s);
					URLConnection connection = url.openConnection();
					connection.setDoOutput(true);
					BufferedOutputStream bos = new BufferedOutputStream(connection.getOutputStream());
					BufferedReader rd = null;
					try {
						// The body must be fully written and flushed before getInputStream, which
						// reads the response.
						ImageIO.write(getComposition().getCompositeImage(), "png", bos); //$NON-NLS-1$
						bos.flush();
						rd = new BufferedReader(new InputStreamReader(connection.getInputStream()));
						String line;
						while ((line = rd.readLine()) != null) {
							System.out.println(line);
						}
					} finally {
						// The nested finally closes the reader even if closing the output stream
						// throws.
						try {
							bos.close();
						} finally {
							if (rd != null)
								rd.close();
						}
					}
				}
				catch (MalformedURLException e) {
					// A malformed URL gets its own message; every other failure falls to the
					// general handler below, which shows the exception's message.
					JOptionPane.showMessageDialog(getApplication().getDialogParent(), 
									  Messages.getString("CompositionController_The_URL_is_not_valid"), //$NON-NLS-1$
									  Messages.getString("CompositionController_Cannot_open_URL"), //$NON-NLS-1$
									  JOptionPane.DEFAULT_OPTION);
				}
				catch (Exception e) {
					JOptionPane.showMessageDialog(getApplication().getDialogParent(), 
									  MessageFormat.format(Messages.getString("CompositionController_Cannot_post_to_the_URL"), new Object[] {e.getMessage()}), //$NON-NLS-1$
									  Messages.getString("CompositionController_Cannot_Post"), //$NON-NLS-1$
									  JOptionPane.DEFAULT_OPTION);
				}
			}
		}
	}

	class NewLayerAction extends ImageAction {
		public NewLayerAction() {
			// imageResources is already set when this runs because registerActions loads it before
			// creating the layer actions.
			super("newLayer", imageResources, null); //$NON-NLS-1$
		}

		public boolean isEnabled() {
			Composition composition = getComposition();
			// Adding a layer needs only an open composition and no running filter.
			if (composition != null && !isFiltering())
				return true;
			return false;
		}

		public void actionPerformed(ActionEvent e) {
			CompositionDocument document = getCompositionDocument();
			document.doAddLayer();
		}
	}

	class DeleteLayerAction extends ImageAction {
		public DeleteLayerAction() {
			super("deleteLayer", imageResources, null); //$NON-NLS-1$
		}

		public boolean isEnabled() {
			Composition composition = getComposition();
			if (composition != null && !isFiltering() && composition.getActiveLayer() != null)
				return true;
			return false;
		}

		public void actionPerformed(ActionEvent e) {
			CompositionDocument document = getCompositionDocument();
			Composition composition = getComposition();
			// Removes the document's active layer; the gate requires an active layer, so a null
			// one is not passed on while the action is disabled.
			document.doRemoveLayer(document.getActiveLayer());
		}
	}

	class DuplicateLayerAction extends ImageAction {
		public DuplicateLayerAction() {
			super("duplicateLayer", imageResources, null); //$NON-NLS-1$
		}

		public boolean isEnabled() {
			Composition composition = getComposition();
			if (composition != null && !isFiltering() && composition.getActiveLayer() != null)
				return true;
			return false;
		}

		public void actionPerformed(ActionEvent e) {
			CompositionDocument document = getCompositionDocument();
			// Duplicates the document's active layer, under the same gate as delete.
			document.doDuplicateLayer(document.getActiveLayer());
		}
	}

	class RenameLayerAction extends ImageAction {
		public RenameLayerAction() {
			super("renameLayer", imageResources, null); //$NON-NLS-1$
		}

		public boolean isEnabled() {
			Composition composition = getComposition();
			if (composition != null && !isFiltering() && composition.getActiveLayer() != null)
				return true;
			return false;
		}

		public void actionPerformed(ActionEvent e) {
			Composition composition = getComposition();
			Layer layer = composition.getActiveLayer();
			// The field starts with the current name; OK stores any text, empty included, and
			// notifies the composition that the layer changed.
			JTextField text = new JTextField(30);
			Object[] message = {Messages.getString("CompositionController_Layer_Name"), text}; //$NON-NLS-1$
			text.setText(layer.getName());
			DocumentWindow currentWindow = CompositionController.this.application.getCurrentDocumentWindow();
			if (JOptionPane.showConfirmDialog(
				null,
				message,
				Messages.getString("CompositionController_Rename_Layer"), //$NON-NLS-1$
				JOptionPane.OK_CANCEL_OPTION,
				JOptionPane.PLAIN_MESSAGE)
				== JOptionPane.OK_OPTION) {
				layer.setName(text.getText());
				composition.layerHasChanged(layer);
			}
			// Runs whether or not the user confirms: the window that was current before the dialog
			// is raised and the busy cursor is cleared.
			currentWindow.toFront();
			CompositionController.this.application.busyCursor(false);
		}
	}

	class MoveLayerUpAction extends ImageAction {
		public MoveLayerUpAction() {
			super("moveLayerUp", imageResources, null); //$NON-NLS-1$
		}

		public boolean isEnabled() {
			Composition composition = getComposition();
			// Disabled when the active layer is already the top layer, since there is nothing
			// above it.
			if (composition != null && !isFiltering() && composition.getActiveLayer() != composition.getTopLayer())
				return true;
			return false;
		}

		public void actionPerformed(ActionEvent e) {
			CompositionDocument document = getCompositionDocument();
			document.doReorderLayer(document.getActiveLayer(), -1, true);
		}
	}

	class MoveLayerDownAction extends ImageAction {
		public MoveLayerDownAction() {
			super("moveLayerDown", imageResources, null); //$NON-NLS-1$
		}

		public boolean isEnabled() {
			Composition composition = getComposition();
			// Disabled when the active layer is already the bottom layer; the same call as Move
			// Up, with false instead of true.
			if (composition != null && !isFiltering() && composition.getActiveLayer() != composition.getBottomLayer())
				return true;
			return false;
		}

		public void actionPerformed(ActionEvent e) {
			CompositionDocument document = getCompositionDocument();
			document.doReorderLayer(document.getActiveLayer(), -1, false);
		}
	}

	class MergeLayerDownAction extends ImageAction {
		public MergeLayerDownAction() {
			super("mergeLayerDown", imageResources, null); //$NON-NLS-1$
		}

		public boolean isEnabled() {
			Composition composition = getComposition();
			// Shares Move Down's gate because the bottom layer has no layer beneath it to merge
			// into.
			if (composition != null && !isFiltering() && composition.getActiveLayer() != composition.getBottomLayer())
				return true;
			return false;
		}

		public void actionPerformed(ActionEvent e) {
			CompositionDocument document = getCompositionDocument();
			document.doMergeLayer(document.getActiveLayer());
		}
	}

    /**
     * Scans the registered actions in order and returns only the FilterActions, which exist only
     * once the "(filters)" menu has been built; with none it returns an empty array, and the
     * zero-length argument makes toArray return a FilterAction[].
     */
    public FilterAction[] getFilters() {
    	ArrayList filters = new ArrayList();
    	for (Iterator i = actions.iterator(); i.hasNext();) {
    		Object action = i.next();
    		if (action instanceof FilterAction)
    			filters.add(action);
    	}
    	FilterAction[] foo = new FilterAction[0];
    	return (FilterAction[])filters.toArray(foo);
    }
}
