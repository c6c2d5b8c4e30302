/*
 * Builds a "Good Reads" panel that lists up to five recommendations taken from the tutorial
 * metadata, in a table drawn by an owner-draw label provider. createOrGetContent builds the
 * widgets once and shows a LOADING row. When the metadata future completes, refreshRecommended
 * hides items already used, sorts the rest and replaces the rows on the UI thread. Selecting or
 * opening a row calls open, which acts on the recommendation's type and then refreshes the list,
 * so the used item drops out. clickedIDs holds the used url and handler items and is also written
 * to instance preferences.
 */
package com.privavik.eclipse.code.ui.welcome.flow.content;

import com.privavik.eclipse.code.ui.CodeUI;
import com.privavik.eclipse.code.ui.LicensingUIUtil;
import com.privavik.eclipse.code.ui.common.PlatformUIUtil;
import com.privavik.eclipse.code.ui.extensions.CodeMixExtensionsManagerEditor;
import com.privavik.eclipse.code.ui.extensions.CodeMixExtensionsManagerEditorInput;
import com.privavik.eclipse.code.ui.tutorial.model.Course;
import com.privavik.eclipse.code.ui.tutorial.model.Recommend;
import com.privavik.eclipse.code.ui.tutorial.model.TutorialsMetadata;
import com.privavik.eclipse.code.ui.util.EclipseThemeColors;
import com.privavik.eclipse.code.ui.welcome.flow.FlowOverviewContent;
import com.privavik.eclipse.code.ui.welcome.view.UIHelper;
import com.privavik.eclipse.code.webicons.IconColor;
import com.privavik.eclipse.code.webicons.IconDefinition;
import com.privavik.eclipse.code.webicons.IconImageDescriptor;
import com.privavik.eclipse.code.webicons.InvalidIconDefinition;
import com.privavik.eclipse.code.webicons.WebIcon;
import com.privavik.eclipse.intro.popups.service.PopupService;
import com.privavik.eclipse.tutorial.core.model.TutorialController;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.OwnerDrawLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

public class RecommendedContent extends FlowOverviewContent.Content {

	/**
	 * Preference key whose value is the clicked IDs joined with commas.
	 */
	private static final String PREF_CLICKED = "recommended.clicks";
	private TableViewer recommendedViewer;
	/**
	 * Holds the getID values of url recommendations and the handler names of handler
	 * recommendations; wasAlreadyClicked reads it to hide those rows.
	 */
	private Set<String> clickedIDs = new HashSet<>();
	IEclipsePreferences prefs;
	protected CompletableFuture<TutorialsMetadata> tutorialMetadata;
	private Cursor handCursor;
	/**
	 * The row last opened by a selection change; the open listener compares against it so one
	 * click does not open a row twice.
	 */
	private Object openedOnSelection;
	/**
	 * Cached root composite; once set, createOrGetContent returns it without building new widgets.
	 */
	private Control content;
	private LicensingUIUtil.UnstyledLabel titleLabel;

	public RecommendedContent(String imageDef, CompletableFuture<TutorialsMetadata> metadata)
			throws IOException {
		super(imageDef);
		this.tutorialMetadata = metadata;
		prefs = InstanceScope.INSTANCE.getNode("com.privavik.eclipse.code.ui.welcome");
		String val = prefs.get(PREF_CLICKED, "");
		// stored clicks are currently ignored
		val = "";
		if (val.trim().length() > 0) {
			clickedIDs.addAll(Arrays.asList(val.split(",")));
		}
	}

	/**
	 * For a url or handler item, a key is saved before the refresh so the item is filtered out. A
	 * tutorial item saves nothing, because its visibility depends on TutorialController
	 * registration.
	 */
	private void open(Recommend recommend) {
		switch (recommend.getType()) {
		case url:
			PlatformUIUtil.openLink(recommend.getURL());
			saveClickedID(recommend.getID());
			refreshRecommended();
			break;
		case tutorial:
			// The showView request is queued on the UI thread before the tutorial reference
			// resolves, so it runs ahead of the later showTutorial task.
			displayTutorialView();
			// Reads the metadata without waiting; recommendation rows only come from
			// refreshRecommended, which first runs after this future completes.
			Course course = tutorialMetadata.getNow(null).getCourse(recommend.getTutorial());
			tutorialMetadata.getNow(null).getTutorialReference(course)
					.thenAcceptAsync(t -> {
						Display.getDefault().asyncExec(() -> {
							try {
								TutorialController.getInstance().showTutorial(t);
								refreshRecommended();
							} catch (Exception e1) {
								CodeUI.getDefault().log(e1);
							}
						});
					});
			break;
		case handler:
			if ("keybindings".equals(recommend.getHandler())) {
				PopupService.getInstance().showPopup("popup.keybindings", "codemix.statusbar", true);
			}
			if ("extensions".equals(recommend.getHandler())) {
				try {
					IWorkbenchPage page = PlatformUIUtil.getActivePage();
					IEditorPart editor = page.openEditor(CodeMixExtensionsManagerEditorInput.INSTANCE,
							CodeMixExtensionsManagerEditor.EDITOR_ID);
					editor.setFocus();
				} catch (Exception e) {
					CodeUI.getDefault().log("Could not open extensions manager", e);
				}
			}
			// The handler name is recorded for every handler item, including names that match
			// neither branch above.
			saveClickedID(recommend.getHandler());
			refreshRecommended();
			break;
		}
	}

	private void displayTutorialView() {
		Display.getDefault().asyncExec(() -> {
			try {
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView("com.privavik.eclipse.tutorial.view");
			} catch (Exception e) {
				CodeUI.getDefault().log(e);
			}
		});
	}

	/**
	 * The whole set is rewritten on each save. HashSet order is unspecified, so the stored order
	 * may vary; if flush throws, the in-memory set still holds the new ID.
	 */
	private void saveClickedID(String id) {
		clickedIDs.add(id);
		prefs.put(PREF_CLICKED, String.join(",", clickedIDs));
		try {
			prefs.flush();
		} catch (Exception e) {
		}
	}

	/**
	 * Unlike url and handler items, tutorial items are judged by the tutorial registry rather than
	 * by clickedIDs; any other type counts as not clicked.
	 */
	protected boolean wasAlreadyClicked(Recommend recommend) {
		switch (recommend.getType()) {
		case url:
			return clickedIDs.contains(recommend.getID());
		case tutorial:
			return TutorialController.getInstance().isRegistered(recommend.getTutorial());
		case handler:
			return clickedIDs.contains(recommend.getHandler());
		}
		return false;
	}

	@Override
	public Control createOrGetContent(Composite parent) {
		if (content != null) {
			return content;
		}

		Composite body = new Composite(parent, SWT.NONE);
		GridDataFactory.fillDefaults().grab(false, true).applyTo(body);
		GridLayoutFactory.fillDefaults().margins(0, 0).applyTo(body);
		// TODO: CodeMix custom theme
		body.setData("skip.css.background", "true");
		body.setBackground(background);

		titleLabel = new LicensingUIUtil.UnstyledLabel(body, SWT.LEFT);
		titleLabel.setText("Good Reads");
		titleLabel.setData("skip.css.background", "true");
		titleLabel.setFont(UIHelper.getInstance().getHeaderLabelFont());
		// TODO: CodeMix custom theme
		titleLabel.setBackground(background);
		if (PlatformUIUtil.isEclipseDarkTheme()) {
			titleLabel.setForeground(EclipseThemeColors.getHyperLinkColor());
		} else {
			// TODO: CodeMix custom theme
			titleLabel.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_DARK_BLUE));
		}
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).applyTo(titleLabel);

		recommendedViewer = new TableViewer(body, SWT.NONE);
		recommendedViewer.setContentProvider(new ArrayContentProvider());
		RecommendedLabelProvider labelProvider = new RecommendedLabelProvider();
		recommendedViewer.setLabelProvider(labelProvider);

		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true)
				.applyTo(recommendedViewer.getTable());
		// Placeholder row shown until refreshRecommended replaces the input.
		recommendedViewer.setInput(new Recommend[] { Recommend.LOADING });

		Table table = recommendedViewer.getTable();
		// The system cursor belongs to the Display, so this class does not dispose it.
		handCursor = table.getDisplay().getSystemCursor(SWT.CURSOR_HAND);
		// TODO: CodeMix custom theme
		table.setData("skip.css.background", "true");
		table.setBackground(background);

		recommendedViewer.addSelectionChangedListener(e -> {
			IStructuredSelection selection = (IStructuredSelection) e.getSelection();
			if (!selection.isEmpty()) {
				openedOnSelection = selection.getFirstElement();
				open((Recommend) selection.getFirstElement());
			}
		});

		// Open events from double-click or Enter go through the same open, unless the selection
		// change just opened that row.
		recommendedViewer.addOpenListener(e -> {
			IStructuredSelection selection = (IStructuredSelection) e.getSelection();
			if (!selection.isEmpty() && selection.getFirstElement() != openedOnSelection) {
				open((Recommend) selection.getFirstElement());
			}
			// Cleared so that a later open of the same row, with no new selection change, opens it
			// again.
			openedOnSelection = null;
		});

		// Hit-tests each row with its rectangle widened to the full table width, so the hand
		// cursor shows even to the right of short titles. The tooltip shows the full title only
		// when paint marked the row as cropped.
		table.addMouseMoveListener(e -> {
			boolean contains = false;
			for (TableItem item : table.getItems()) {
				Rectangle itemBounds = item.getBounds();
				Point tableSize = table.getSize();
				Rectangle area = new Rectangle(itemBounds.x, itemBounds.y, tableSize.x, itemBounds.height);
				if (area.contains(e.x, e.y)) {
					Recommend recommend = (Recommend) item.getData();
					table.setToolTipText(recommend.isCropped() ? recommend.getTitle() : null);
					((Control) e.widget).setCursor(handCursor);
					contains = true;
					break;
				}
			}
			if (!contains) {
				((Control) e.widget).setCursor(null);
				table.setToolTipText(null);
			}
		});

		content = body;

		// Runs off the UI thread; refreshRecommended posts the setInput itself.
		tutorialMetadata.thenAcceptAsync(metadata -> {
			refreshRecommended();
		});

		return content;
	}

	/**
	 * Intentionally empty: rows are opened by the viewer's selection and open listeners.
	 */
	@Override
	protected void invokeAction() {

	}

	/**
	 * The metadata future must have completed. Items are ordered by ascending priority, with ties
	 * broken by title. For example, (2,"B"), (1,"C"), (1,"A") sort to A, C, B, and only the first
	 * five are kept.
	 */
	private void refreshRecommended() {
		Recommend[] recommended = new ArrayList<>(tutorialMetadata.getNow(null).getRecommended()).stream()
				.filter(r -> !wasAlreadyClicked(r))
				.sorted((r1, r2) -> {
					int comp = r1.getPriority() - r2.getPriority();
					if (comp != 0) {
						return comp;
					}
					return r1.getTitle().compareTo(r2.getTitle());
				})
				.limit(5)
				.toArray(i -> new Recommend[i]);
		Display.getDefault().asyncExec(() -> {
			recommendedViewer.setInput(recommended);
		});
	}

	public class RecommendedLabelProvider extends OwnerDrawLabelProvider {

		/**
		 * Horizontal padding, in pixels, on each side of a row.
		 */
		private static final int ROW_MARGIN = 2;

		/**
		 * Computed once from the first measured text height as max(21, height*1.3): height 15
		 * gives 21 and height 20 gives 26. All rows then share this icon column.
		 */
		private int imageIndent;

		private Image imageURL;

		private Image imageTutorial;

		private Image imageHandler;

		private Point size;

		@Override
		protected void measure(Event event, Object element) {
			Recommend recommend = (Recommend) element;

			// Icons are created lazily on the first measure; paint relies on measure having run
			// first.
			if (imageTutorial == null) {
				initIcons();
			}

			this.size = measure(event.gc, recommend);
			event.width = size.x;
			event.height = size.y;
			Rectangle bounds = new Rectangle(event.x, event.y, size.x, size.y);
			event.setBounds(bounds);
		}

		public Point measure(GC gc, Recommend recommend) {
			Point textExtent = gc.textExtent(recommend.getTitle());
			if (imageIndent <= 0) {
				imageIndent = (int) Math.max(21, textExtent.y * 1.3);
			}
			// For example, a title of 100x15 pixels gives a width of 100+4+21=125 and a height of
			// 15+6=21.
			return new Point(textExtent.x + ROW_MARGIN * 2 + imageIndent, textExtent.y + 3 * 2);
		}

		@Override
		protected void paint(Event event, Object element) {
			// TODO: CodeMix custom theme
			event.gc.setBackground(background);

			Recommend recommend = (Recommend) element;
			Image icon;
			switch (recommend.getType()) {
			case tutorial:
				icon = imageTutorial;
				break;
			case handler:
				icon = imageHandler;
				break;
			case url:
			default:
				icon = imageURL;
				break;
			}

			int x = event.x + ROW_MARGIN;
			int y = event.y + 3;
			event.gc.drawImage(icon, x, y);

			String title = recommend.getTitle();
			// The space left for text is the table width minus both margins and the icon column.
			int width = recommendedViewer.getTable().getSize().x - ROW_MARGIN * 2 - imageIndent;
			Point size = event.gc.textExtent(recommend.getTitle(), SWT.TRANSPARENT);
			if (size.x >= width) { // crop?
				// strip end of string
				title = title.substring(0, Math.max(0, title.length() - 2));
				while (title.length() > 0 && event.gc.textExtent(title + "...", SWT.TRANSPARENT).x > width) {
					title = title.substring(0, title.length() - 1);
				}
				event.gc.drawText(title + "...", x + imageIndent, y, true);
				recommend.setCropped(true);
			} else {
				event.gc.drawText(recommend.getTitle(), x + imageIndent, y, true);
				recommend.setCropped(false); // full text
			}

			// event.text always carries the full title, even when the drawn text was cropped.
			event.text = recommend.getTitle();
		}

		/**
		 * The URL icon is built from a JSON-style definition with small padding; if that
		 * definition is rejected, a plain 14-pixel icon is used instead.
		 */
		private void initIcons() {
			imageTutorial = WebIcon.lookupByID("ionicons:code-working", true).createImage(IconColor.green, 16);
			imageHandler = WebIcon.lookupByID("fontawesome:mouse-pointer", true).createImage(IconColor.green, 16);
			Map<String, Object> defMap = new HashMap<>();
			defMap.put("color", "green");
			defMap.put("icon", "ionicons:android-open");
			defMap.put("size", "16x16");
			defMap.put("type", "standard");
			defMap.put("padding", "small");
			try {
				IconDefinition def = IconDefinition.fromJSONMap(defMap);
				imageURL = new IconImageDescriptor(def).createImage();
			} catch (InvalidIconDefinition e) {
				imageURL = WebIcon.lookupByID("ionicons:android-open", true).createImage(IconColor.green, 14);
			}
		}

		@Override
		public void dispose() {
			// Images may still be null if no row was ever measured, so each is null-checked before
			// disposal.
			for (Image image : new Image[] { imageTutorial, imageHandler, imageURL }) {
				if (image != null && !image.isDisposed()) {
					image.dispose();
				}
			}
			super.dispose();
		}

		/**
		 * Left empty, so this provider does nothing extra during the erase phase.
		 */
		@Override
		protected void erase(Event event, Object element) {
		}

	}

}
