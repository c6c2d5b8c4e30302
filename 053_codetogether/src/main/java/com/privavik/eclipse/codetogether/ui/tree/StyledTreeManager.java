/*
 * Draws a single-column JFace tree in which each row shows a styled label, an optional tinted web
 * icon and, when the row is hovered or selected, a strip of clickable action icons at its right
 * edge. connect installs the manager as the column's label provider and as the tree's mouse, open
 * and context-menu handler. setProvider must also be called before anything is drawn: paint, open
 * and the context menu all return early while no provider is set. While painting, the manager
 * records where each action icon landed, and the mouse handlers hit-test those recorded rectangles
 * to show a hand cursor and tooltip, and to run an action when the press and release fall on the
 * same icon. Painting reuses non-public parts of StyledCellLabelProvider through reflection and
 * keeps the looked-up members in fields.
 */
package com.privavik.eclipse.codetogether.ui.tree;

import com.privavik.eclipse.codetogether.CodeTogetherCore;
import com.privavik.eclipse.codetogether.ui.views.IPresenceViewProvider;
import com.privavik.eclipse.codetogether.utils.FontUtils;
import com.privavik.eclipse.codetogether.utils.PlatformUIUtil;
import com.privavik.eclipse.codetogether.webicons.WebIcon;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.IOpenListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.OpenEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StyledCellLabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.jface.viewers.ViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.TextLayout;
import org.eclipse.swt.graphics.TextStyle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;

public class StyledTreeManager extends DelegatingStyledCellLabelProvider
		implements MouseMoveListener, MouseListener, IOpenListener {

	/**
	 * Gap in pixels placed before each action icon; paint reserves text width and drawActions
	 * positions icons with the same per-icon amount, so the two stay aligned.
	 */
	private static final int ACTIONS_PADDING = 5;

	/**
	 * Selects which color and font PresenceStyler applies to a text run.
	 */
	public enum Type {
		TITLE, LABEL, DESCRIPTION;
	}

	/**
	 * Static so the static stylers can read the same dialog, bold and small fonts as the manager.
	 */
	private static FontUtils fontUtils = new FontUtils();

	/**
	 * Row under the pointer, set by mouseMove and cleared on mouse exit or after an action click;
	 * paint compares its data with the element to decide whether to draw action icons.
	 */
	private TreeItem hoverItem;
	/**
	 * Icons drawn for the hovered row in the last paint, with screen bounds; actionAt searches
	 * these before the selected row's icons.
	 */
	private List<RenderedIcon> hoverItemActions;
	/**
	 * Icons drawn for the selected row in the last paint; paint sets this to null when the tree
	 * has no selection, so those icons stop being clickable.
	 */
	private List<RenderedIcon> selectedItemActions;

	/**
	 * Hit-test record for one drawn action icon: the rectangle filled in by drawActions, the
	 * action, and the element it will run on.
	 */
	private class RenderedIcon {
		public Rectangle bounds;
		public IStyledTreeAction action;
		public Object element;
	}

	/**
	 * Icon under the pointer at mouseDown; mouseUp compares it with the icon under the release
	 * point.
	 */
	private RenderedIcon clickingIn;
	/**
	 * Reflective handles for members of StyledCellLabelProvider and ColumnViewer, looked up on
	 * first use in paint and then reused.
	 */
	private Method getViewerCellMethod;
	private Method useColorsMethod;
	private Field deltaOfLastMeasureField;
	private Field viewerField;
	private Method getColumnViewerOwnerMethod;
	private Method drawFocusMethod;
	private TreeViewer viewer;
	private Method getSharedTextLayoutMethod;
	private Color colorIcon;

	public StyledTreeManager() {
		// The delegate builds each row's StyledString; setProvider later gives it the same
		// provider that paint uses.
		super(new StyledLabelProvider());
	}

	/**
	 * Web-icon images keyed by icon id concatenated with the size delta, created on first paint
	 * and disposed in dispose.
	 */
	private Map<String, Image> imageCache = new HashMap<>();
	/**
	 * Image per action, created lazily by getImage and disposed in dispose.
	 */
	private Map<IStyledTreeAction, Image> actionImages = new HashMap<>();
	private IPresenceViewProvider activeProvider;

	/**
	 * Must run before painting or mouse handling, because getTree, mouseUp and open all use the
	 * viewer stored here, and the icon tint is chosen here from the theme.
	 */
	public void connect(TreeViewer viewer, TreeColumnLayout layout) {
		this.viewer = viewer;
		Tree tree = viewer.getTree();
		TreeViewerColumn column1 = new TreeViewerColumn(viewer, 0);
		tree.setLinesVisible(false);
		layout.setColumnData(column1.getColumn(), new ColumnWeightData(100));
		column1.setLabelProvider(this);

		tree.addMouseMoveListener(this);
		tree.addMouseListener(this);
		tree.setLayout(new TableLayout());

		tree.setFont(fontUtils.getDialogFont());
		viewer.addOpenListener(this);

		// Remove-all-when-shown makes the menu rebuild on each opening, so its entries follow the
		// current selection.
		MenuManager contextMenu = new MenuManager("#CodeTogetherTree");
		contextMenu.setRemoveAllWhenShown(true);
		contextMenu.addMenuListener(new IMenuListener() {
			@Override
			public void menuAboutToShow(IMenuManager mgr) {
				fillContextMenu(mgr);
			}
		});
		Menu menu = contextMenu.createContextMenu(viewer.getControl());
		viewer.getControl().setMenu(menu);

		// Dropping the hover row and redrawing removes action icons from a row the pointer has
		// left.
		tree.addMouseTrackListener(new MouseTrackAdapter() {
			@Override
			public void mouseExit(MouseEvent e) {
				StyledTreeManager.this.hoverItem = null;
				tree.redraw();
			}
		});

		if (PlatformUIUtil.isDarkThemeUsed()) {
			this.colorIcon = new Color(Display.getDefault(), 170, 170, 170);
		} else {
			this.colorIcon = new Color(Display.getDefault(), 85, 85, 85);
		}		
	}

	/**
	 * Sets the provider on the delegate too, so label text and painting come from the same
	 * provider.
	 */
	public void setProvider(IPresenceViewProvider provider) {
		this.activeProvider = provider;
		((StyledLabelProvider) getStyledStringProvider()).activeProvider = provider;
	}

	public Tree getTree() {
		return viewer.getTree();
	}

	public Font getNormalTreeFont() {
		return fontUtils.getDialogFont();
	}

	@Override
	public void initialize(ColumnViewer viewer, ViewerColumn column) {
		super.initialize(viewer, column);
	}

	/**
	 * Cached web icons are disposed only if still live; action images are disposed
	 * unconditionally, then both caches are emptied.
	 */
	@Override
	public void dispose() {
		imageCache.values().forEach(s -> {
			if (!s.isDisposed()) {
				s.dispose();
			}
		});
		imageCache.clear();
		actionImages.values().forEach(s -> {
			s.dispose();
		});
		actionImages.clear();
		super.dispose();
	}

	/**
	 * Replaces the superclass painting: cell image, then on the clipped path the action icons of a
	 * hovered or selected row, an optional web icon and text clipped to the remaining width, then
	 * the focus rectangle. Any exception, including a failed reflective lookup, is logged and the
	 * cell stays partly drawn.
	 */
	@Override
	protected void paint(Event event, Object element) {
		if (!isOwnerDrawEnabled()) {
			return;
		}
		if (activeProvider == null) {
			return;
		}

		try {
			if (getViewerCellMethod == null) {
				getViewerCellMethod = StyledCellLabelProvider.class.getDeclaredMethod("getViewerCell", Event.class,
						Object.class);
				getViewerCellMethod.setAccessible(true);
			}
			ViewerCell cell = (ViewerCell) getViewerCellMethod.invoke(this, event, element);

			if (useColorsMethod == null) {
				useColorsMethod = StyledCellLabelProvider.class.getDeclaredMethod("useColors", Event.class);
				useColorsMethod.setAccessible(true);
			}
			// When colors apply, the cell's colors replace the GC's, and the originals saved here
			// are restored at the end.
			boolean applyColors = ((Boolean) useColorsMethod.invoke(this, event)).booleanValue();

			GC gc = event.gc;
			Color oldForeground = gc.getForeground();
			Color oldBackground = gc.getBackground();
			if (applyColors) {
				Color foreground = cell.getForeground();
				if (foreground != null) {
					gc.setForeground(foreground);
				}
				Color background = cell.getBackground();
				if (background != null) {
					gc.setBackground(background);
				}
			}

			Image image = cell.getImage();
			if (image != null) {
				Rectangle imageBounds = cell.getImageBounds();
				if (imageBounds != null) {
					Rectangle bounds = image.getBounds();
					// Centers the image in its slot; Math.max stops an oversized image from
					// shifting left. Example: slot width 20, image width 16, so x moves right by
					// 2.
					int x = imageBounds.x + Math.max(0, (imageBounds.width - bounds.width) / 2);
					int y = imageBounds.y + Math.max(0, (imageBounds.height - bounds.height) / 2);
					gc.drawImage(image, x, y);
				}
			}

			Rectangle textBounds = cell.getTextBounds();
			if (textBounds != null) {
				Tree tree = (Tree) event.widget;
				// Only the first selected item counts as selected.
				TreeItem[] selection = tree.getSelection();
				boolean selected = false;
				if (selection != null && selection.length > 0) {
					final TreeItem selectedItem = selection[0];
					if (selectedItem.getData() == element) {
						selected = true;
					}
				} else {
					selectedItemActions = null;
				}
				boolean hover = hoverItem != null && !hoverItem.isDisposed() && hoverItem.getData() == element;

				if (getSharedTextLayoutMethod == null) {
					getSharedTextLayoutMethod = StyledCellLabelProvider.class
							.getDeclaredMethod("getSharedTextLayout", Display.class);
					getSharedTextLayoutMethod.setAccessible(true);
				}
				// The superclass's shared text layout is drawn as it stands; its height is used
				// for vertical centering.
				TextLayout textLayout = (TextLayout) getSharedTextLayoutMethod.invoke(this, event.display);
				Rectangle layoutBounds = textLayout.getBounds();

				if (viewerField == null) {
					viewerField = StyledCellLabelProvider.class.getDeclaredField("viewer");
					viewerField.setAccessible(true);
				}
				ColumnViewer viewer = (ColumnViewer) viewerField.get(this);

				if (getColumnViewerOwnerMethod == null) {
					getColumnViewerOwnerMethod = ColumnViewer.class.getDeclaredMethod("getColumnViewerOwner",
							int.class);
					getColumnViewerOwnerMethod.setAccessible(true);
				}
				Widget owner = (Widget) getColumnViewerOwnerMethod.invoke(viewer, cell.getColumnIndex());
				int style = owner.getStyle();
				int x = textBounds.x;
				// Alignment comes from the column widget's style. Example: text x 10, width 200,
				// layout width 80 gives x 130 for right alignment and 70 for center.
				if ((style & SWT.RIGHT) != 0) {
					x = textBounds.x + textBounds.width - textLayout.getBounds().width;
				} else if ((style & SWT.CENTER) != 0) {
					x = textBounds.x + (textBounds.width - textLayout.getBounds().width) / 2;
				}
				int y = textBounds.y + Math.max(0, (textBounds.height - layoutBounds.height) / 2);
				// Action icons and web icons are drawn only when the GC is clipped; otherwise
				// plain text is drawn at the left edge.
				if (gc.isClipped()) {
					Rectangle saveClipping = gc.getClipping();
					if (selected || hover) {
						IStyledTreeAction[] actions = activeProvider.getActions(element);
						if (actions != null && actions.length > 0) {
							// Reserves width for each action that has an image and is enabled, 5
							// plus its width. Example: two 16-pixel icons reserve 42, and the text
							// narrows by 45 with the 3-pixel right margin.
							List<IStyledTreeAction> enabledActions = new ArrayList<>(actions.length);
							int padding = 0;
							for (IStyledTreeAction next : actions) {
								Image actionImage = getImage(next);
								if (actionImage != null && next.isEnabled(element)) {
									padding += ACTIONS_PADDING;
									padding += actionImage.getBounds().width;
									enabledActions.add(next);
								}
							}
							if (!enabledActions.isEmpty()) {
								textBounds = new Rectangle(textBounds.x, textBounds.y,
										textBounds.width - padding - 3/* right padding */, textBounds.height);
								List<RenderedIcon> renderedIcons = drawActions(enabledActions, cell, gc, element);
								// A row that is both hovered and selected stores the same list in
								// both fields.
								if (hover) {
									this.hoverItemActions = renderedIcons;
								}
								if (selected) {
									this.selectedItemActions = renderedIcons;
								}
							}
						}
					}

					IStyledTreeProvider.StyledTreeLabel label = this.activeProvider.getLabel(element);
					// Icon side comes from the small font's height, plus the label's size delta.
					int iconSize = (int) fontUtils.getSmallFont().getFontData()[0].height;

					if (label.webicon != null) {
						image = imageCache.get(label.webicon + label.webiconSize);
						if (image == null) {
							WebIcon baseImage = WebIcon.lookupByID(label.webicon, true);
							image = baseImage.createImage(this.colorIcon, iconSize + label.webiconSize,
									iconSize + label.webiconSize);

							imageCache.put(label.webicon + label.webiconSize, image);
						}
						// The web icon is centered vertically in the row; the text then shifts
						// right by the icon size plus 3.
						Rectangle cellBounds = cell.getViewerRow().getBounds(0);
						int imgY = cellBounds.y + (cellBounds.height / 2 - image.getBounds().height / 2);
						gc.drawImage(image, x, imgY);
						x += iconSize + 3;
						textBounds = new Rectangle(textBounds.x + iconSize + 3, textBounds.y,
								textBounds.width - (iconSize + 3), textBounds.height);
					}

					// Clipping to the narrowed bounds keeps text from running under the action or
					// web icons; the previous clip is restored afterwards.
					gc.setClipping(textBounds);
					textLayout.draw(gc, x, y);
					gc.setClipping(saveClipping);
				} else {
					x = textBounds.x;
					textLayout.draw(gc, x, y);
				}
			}
			if (drawFocusMethod == null) {
				drawFocusMethod = StyledCellLabelProvider.class.getDeclaredMethod("drawFocus", Event.class);
				drawFocusMethod.setAccessible(true);
			}
			Boolean drawFocus = (Boolean) drawFocusMethod.invoke(this, event);
			if (drawFocus) {
				Rectangle focusBounds = cell.getViewerRow().getBounds();
				if (deltaOfLastMeasureField == null) {
					deltaOfLastMeasureField = StyledCellLabelProvider.class.getDeclaredField("deltaOfLastMeasure");
					deltaOfLastMeasureField.setAccessible(true);
				}
				// The superclass's recorded measure delta widens the focus rectangle beyond the
				// row bounds.
				int deltaOfLastMeasure = deltaOfLastMeasureField.getInt(this);
				gc.drawFocus(focusBounds.x, focusBounds.y, focusBounds.width + deltaOfLastMeasure, focusBounds.height);
			}
			if (applyColors) {
				gc.setForeground(oldForeground);
				gc.setBackground(oldBackground);
			}
		} catch (Exception e) {
			CodeTogetherCore.log(e);
		}
	}

	/**
	 * Works in two passes. The first subtracts each icon's width plus padding from the row's right
	 * edge to find the leftmost start, and the second draws left to right in list order. Example:
	 * right edge 300 and two 16-pixel icons give start 258; icons go at 258 and 279, leaving a
	 * 5-pixel gap. Every action passed in must have a non-null image.
	 */
	private List<RenderedIcon> drawActions(List<IStyledTreeAction> enabledActions, ViewerCell cell, GC gc,
			Object element) {
		Rectangle cellBounds = cell.getViewerRow().getBounds(0);
		int startX = cellBounds.x + cellBounds.width;
		List<RenderedIcon> toRender = new ArrayList<>(enabledActions.size());
		for (IStyledTreeAction next : enabledActions) {
			Image image = getImage(next);

			startX -= ACTIONS_PADDING + image.getBounds().width;

			RenderedIcon icon = new RenderedIcon();
			icon.action = next;
			toRender.add(icon);
		}

		for (RenderedIcon icon : toRender) {
			Image image = getImage(icon.action);
			Rectangle imgBounds = image.getBounds();
			int x = startX;
			int y = cellBounds.y + (cellBounds.height / 2 - imgBounds.height / 2);
			startX += imgBounds.width + ACTIONS_PADDING;
			icon.element = element;
			icon.bounds = new Rectangle(x, y, imgBounds.width, imgBounds.height);
			gc.drawImage(image, x, y);
		}
		return toRender;
	}

	/**
	 * Returns null for an action with no in-tree image, otherwise a cached image keyed by the
	 * action.
	 */
	private Image getImage(IStyledTreeAction next) {
		if (next.getInTreeImage() == null) {
			return null;
		}
		Image image = actionImages.get(next);
		if (image == null) {
			image = next.getInTreeImage().createImage();
			actionImages.put(next, image);
		}
		return image;
	}

	@Override
	public void mouseDoubleClick(MouseEvent e) {
	}

	@Override
	public void mouseDown(MouseEvent event) {
		RenderedIcon actionAt = actionAt(new Point(event.x, event.y));
		this.clickingIn = actionAt;
	}

	@Override
	public void mouseUp(MouseEvent event) {
		RenderedIcon actionAt = actionAt(new Point(event.x, event.y));
		// Icons match by label, so the release must land on an icon with the same label as the
		// press. Hover and selection are cleared before execute, so the icons disappear.
		if (clickingIn != null && actionAt != null
				&& clickingIn.action.getLabel().equals(actionAt.action.getLabel())) {
			hoverItem = null;
			hoverItemActions = null;
			viewer.setSelection(new StructuredSelection());
			actionAt.action.execute(actionAt.element);
		}
		this.clickingIn = null;
	}

	/**
	 * Shows a hand cursor and the action label over an icon, otherwise the provider's tooltip for
	 * the row; the tree is redrawn only when the hovered row changes.
	 */
	@Override
	public void mouseMove(MouseEvent event) {
		Tree tree = (Tree) event.getSource();
		Point mouseAt = new Point(event.x, event.y);
		RenderedIcon hoverOnAction = actionAt(mouseAt);
		String tooltip = null;
		if (hoverOnAction != null) {
			tooltip = hoverOnAction.action.getLabel();
			if (tree.getCursor() == null) {
				tree.setCursor(Display.getDefault().getSystemCursor(SWT.CURSOR_HAND));
			}
		} else {
			if (tree.getCursor() != null) {
				tree.setCursor(null);
			}
		}
		TreeItem thisItem = tree.getItem(mouseAt);
		if (tooltip == null && thisItem != null && thisItem.getData() != null) {
			tooltip = this.activeProvider.getTooltip(thisItem.getData());
		}

		if (thisItem != this.hoverItem) {
			this.hoverItemActions = null;

			this.hoverItem = thisItem;

			tree.redraw();
		}

		// Setting the tooltip only when it changes avoids resetting it on every small move.
		if (!Objects.equals(tree.getToolTipText(), tooltip)) {
			tree.setToolTipText(tooltip);
		}
	}

	/**
	 * Uses bounds from the last paint, checking hovered icons before selected ones; returns null
	 * when the point is on no icon.
	 */
	private RenderedIcon actionAt(Point mouseAt) {
		RenderedIcon hoverOnAction = null;
		if (hoverItemActions != null) {
			for (RenderedIcon next : hoverItemActions) {
				if (next != null && next.bounds.contains(mouseAt)) {
					hoverOnAction = next;
					break;
				}
			}
		}
		if (selectedItemActions != null && hoverOnAction == null) {
			for (RenderedIcon next : selectedItemActions) {
				if (next != null && next.bounds.contains(mouseAt)) {
					hoverOnAction = next;
					break;
				}
			}
		}
		return hoverOnAction;
	}

	/**
	 * Styles the label as a title or as plain text, then appends any description, preceded by two
	 * spaces unless the label is empty.
	 */
	private static class StyledLabelProvider extends LabelProvider implements IStyledLabelProvider {
		public IPresenceViewProvider activeProvider;
		PresenceStyler titleStyler = new PresenceStyler(Type.TITLE);
		PresenceStyler labelStyler = new PresenceStyler(Type.LABEL);
		PresenceStyler descriptionStyler = new PresenceStyler(Type.DESCRIPTION);

		public StyledLabelProvider() {
		}

		@Override
		public StyledString getStyledText(Object element) {
			IStyledTreeProvider.StyledTreeLabel label = activeProvider.getLabel(element);
			StyledString styledS;
			if (label.title) {
				styledS = new StyledString(label.label, titleStyler);
			} else {
				styledS = new StyledString(label.label, labelStyler);
			}

			if (label.description != null) {
				String smallText = label.description;
				if (!label.label.isEmpty()) {
					smallText = "  " + smallText;
				}
				return styledS.append(smallText, descriptionStyler);
			}

			return styledS;
		}
	}

	/**
	 * Colors are created at construction according to the theme; bold titles are used only when no
	 * dark theme is active.
	 */
	public static class PresenceStyler extends StyledString.Styler {
		private Type type;
		private boolean boldEmphasis;
		private Color colorEmphasis;
		private Color colorLabel;
		private Color colorDescription;

		public PresenceStyler(Type type) {
			this.type = type;

			this.colorEmphasis = new Color(Display.getDefault(), 219, 198, 0);

			if (PlatformUIUtil.isDarkThemeUsed()) {
				this.colorLabel = new Color(Display.getDefault(), 255, 255, 255);
				this.colorDescription = new Color(Display.getDefault(), 160, 160, 160);
			} else {
				this.boldEmphasis = true;
				this.colorLabel = new Color(Display.getDefault(), 0, 0, 0);
				this.colorDescription = new Color(Display.getDefault(), 95, 95, 95);
			}
		}

		@Override
		public void applyStyles(TextStyle textStyle) {
			switch (type) {
			case TITLE:
				textStyle.foreground = colorEmphasis;
				if (this.boldEmphasis) {
					textStyle.font = fontUtils.getBoldDialogFont();
				} else {
					textStyle.font = fontUtils.getDialogFont();
				}
				break;
			case LABEL:
				textStyle.foreground = colorLabel;
				textStyle.font = fontUtils.getDialogFont();
				break;
			case DESCRIPTION:
				textStyle.foreground = colorDescription;
				textStyle.font = fontUtils.getSmallFont();
				break;
			}
		}
	}

	/**
	 * Runs the provider's open action for the first selected element, clearing the selection
	 * first; nothing happens when the provider returns no action.
	 */
	@Override
	public void open(OpenEvent event) {
		if (activeProvider == null) {
			return;
		}
		if (!(event.getSelection() instanceof IStructuredSelection)) {
			return;
		}
		Object element = ((IStructuredSelection) event.getSelection()).getFirstElement();
		if (element == null) {
			return;
		}

		IStyledTreeAction action = activeProvider.getOpenAction(element);
		if (action != null) {
			this.viewer.setSelection(new StructuredSelection());
			action.execute(element);
		}
	}

	/**
	 * Adds one menu entry per action that is enabled for the first selected element; each entry
	 * clears the selection and then runs on the element captured when the menu was built.
	 */
	protected void fillContextMenu(IMenuManager contextMenu) {
		if (activeProvider == null) {
			return;
		}
		ISelection selection = viewer.getSelection();

		if (!(selection instanceof IStructuredSelection)) {
			return;
		}
		Object element = ((IStructuredSelection) selection).getFirstElement();
		if (element == null) {
			return;
		}

		IStyledTreeAction[] actions = activeProvider.getActions(element);
		if (actions == null || actions.length == 0) {
			return;
		}
		for (IStyledTreeAction next : actions) {
			if (next.isEnabled(element)) {
				contextMenu.add(new Action(next.getLabel(), next.getInMenuImage()) {
					@Override
					public void run() {
						viewer.setSelection(new StructuredSelection());
						next.execute(element);
					}
				});
			}
		}
	}
}
