/*
 * Content panel made of a subclass-supplied left column, a vertical separator and a "Good Reads"
 * list of up to five recommendations from the tutorial metadata. Entries already opened are
 * filtered out: URL and handler entries by IDs kept in a comma-separated instance preference,
 * tutorials by whether the tutorial controller reports them registered. Selecting a row opens it
 * (tutorial view, link, popup or extensions editor), records it and refreshes the list so it drops
 * out. setTutorialMetadata must be called before createContent, since refreshRecommended reads
 * tutorialMetadata. RecommendedLabelProvider draws each row itself, as a type icon followed by the
 * title.
 */
package com.privavik.eclipse.code.ui.welcome.view;

import com.privavik.eclipse.code.common.util.PlatformUIUtil;
import com.privavik.eclipse.code.ui.CodeUI;
import com.privavik.eclipse.code.ui.LicensingUIUtil;
import com.privavik.eclipse.code.ui.extensions.CodeMixExtensionsManagerEditor;
import com.privavik.eclipse.code.ui.extensions.CodeMixExtensionsManagerEditorInput;
import com.privavik.eclipse.code.ui.tutorial.model.Course;
import com.privavik.eclipse.code.ui.tutorial.model.Recommend;
import com.privavik.eclipse.code.ui.tutorial.model.TutorialsMetadata;
import com.privavik.eclipse.code.webicons.IconColor;
import com.privavik.eclipse.code.webicons.IconDefinition;
import com.privavik.eclipse.code.webicons.IconImageDescriptor;
import com.privavik.eclipse.code.webicons.InvalidIconDefinition;
import com.privavik.eclipse.code.webicons.WebIcon;
import com.privavik.eclipse.intro.popups.service.PopupService;
import com.privavik.eclipse.tutorial.core.model.TutorialController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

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

public abstract class AbstractWithRecommendedContent extends AbstractContent implements INeedTutorialMetadata {

	private static final String PREF_CLICKED = "recommended.clicks";

	private Composite leftColumnComposite;
	
	private TableViewer recommendedViewer;
	
	private Set<String> clickedIDs = new HashSet<>();
	
	IEclipsePreferences prefs = InstanceScope.INSTANCE.getNode("com.privavik.eclipse.code.ui.welcome");

	protected TutorialsMetadata tutorialMetadata;

	private Cursor handCursor;
	
	private Object openedOnSelection;
	
	public AbstractWithRecommendedContent(ContentContainer contentContainer) {
		super(contentContainer);
		
		String val = prefs.get(PREF_CLICKED, "");
		// A blank preference value leaves the set empty; otherwise the value is split on commas,
		// so "a,b" yields the IDs a and b.
		if (val.trim().length() > 0) {
			clickedIDs.addAll( Arrays.asList(val.split(",")) );
		}
	}
	
	@SuppressWarnings("restriction")
	private void open(Recommend recommend) {		
		// The loading placeholder row does nothing when selected.
		if (recommend == Recommend.LOADING)
			return;
		
		switch (recommend.getType()) {
		case tutorial:
			displayTutorialView();			
			
			Course course = tutorialMetadata.getCourse(recommend.getTutorial());
			// The tutorial reference resolves asynchronously, and the result is passed to the UI
			// thread with asyncExec because widgets may only be touched there. No ID is saved for
			// tutorials; wasAlreadyClicked relies on registration instead.
			tutorialMetadata.getTutorialReference(course).thenAcceptAsync(t->{
				Display.getDefault().asyncExec(()->{
					try {
						TutorialController.getInstance().showTutorial(t);
						refreshRecommended();
					} catch (Exception e) {
						CodeUI.getDefault().log(e);
					}
				});
			});
			break;
		case url:			
			PlatformUIUtil.openLink(recommend.getURL());
			saveClickedID(recommend.getID());
			refreshRecommended();
			break;
		case handler:
			// The two handler names are checked independently, and the handler name is saved as
			// clicked even when it matches neither.
			if ("keybindings".equals(recommend.getHandler())) {
				PopupService.getInstance().showPopup( "popup.keybindings", "codemix.statusbar" , true);
			}
			if ("extensions".equals(recommend.getHandler())) {
				try {
					IWorkbenchPage page = PlatformUIUtil.getActivePage();
					IEditorPart editor = page.openEditor( CodeMixExtensionsManagerEditorInput.INSTANCE, CodeMixExtensionsManagerEditor.EDITOR_ID);
					editor.setFocus();
				} catch (Exception e) {
					CodeUI.getDefault().log("Could not open extensions manager", e);
				}
			}
			saveClickedID(recommend.getHandler());
			refreshRecommended();
			break;
		}
	}
	
	private void saveClickedID(String id) {
		clickedIDs.add(id);
		// The whole set is written back each time in set iteration order; if flushing fails, the
		// ID is still remembered in memory for this session.
		prefs.put(PREF_CLICKED, String.join(",", clickedIDs));
		try {
			prefs.flush();
		} catch (Exception e) {
			// ignore, non fatal
		}
	}
	
	protected boolean wasAlreadyClicked(Recommend recommend) {
		switch (recommend.getType()) {
		case tutorial:
			return TutorialController.getInstance().isRegistered(recommend.getTutorial());
		case url:
			return clickedIDs.contains(recommend.getID());
		case handler:
			return clickedIDs.contains(recommend.getHandler());
		}
		return false;
	}
	
	@Override
	protected Control createContent(Composite mainStackComposite) {
		// A new hand cursor is created on each call. The local copy makes the dispose listener
		// free this body's cursor even if a later call replaces the field.
		handCursor = new Cursor(mainStackComposite.getDisplay(), SWT.CURSOR_HAND);
		
		Composite body = new Composite(mainStackComposite, SWT.NONE);
		Cursor bodyCursor = handCursor;
		body.addDisposeListener(e -> bodyCursor.dispose());
		// Three columns: left content, separator and recommendations.
		GridLayoutFactory.fillDefaults().numColumns(3).margins(0,0).spacing(0, 0).applyTo(body);
		
		body.setBackground(background);
		
		leftColumnComposite = createLeftContent(body);
		GridDataFactory.fillDefaults().grab(true, true).align(SWT.FILL,  SWT.FILL).applyTo(leftColumnComposite);

		SeparatorControl separator = new SeparatorControl(body , SWT.VERTICAL , 0.8);
		GridDataFactory.fillDefaults().grab(false, true).hint(1, SWT.DEFAULT).align(SWT.CENTER,  SWT.FILL).applyTo(separator);
		
		separator.setBackground(background);

		createRecommended(body);
		
		return body;
	}

	private void createRecommended(Composite body) {
		Composite rightComposite = new Composite(body, SWT.NONE);
		GridDataFactory.fillDefaults().grab(false, true).applyTo(rightComposite);
		GridLayoutFactory.fillDefaults().margins(0, 0).applyTo(rightComposite);
		rightComposite.setData("skip.css.background", "true");
		rightComposite.setBackground(background);
		
		LicensingUIUtil.UnstyledLabel titleLabel = new LicensingUIUtil.UnstyledLabel(rightComposite, SWT.LEFT);
		titleLabel.setText("Good Reads");
		titleLabel.setData("skip.css.background", "true");
		titleLabel.setFont(UIHelper.getInstance().getHeaderLabelFont());
		titleLabel.setBackground(background);
		titleLabel.setForeground(Display.getDefault().getSystemColor( SWT.COLOR_DARK_BLUE ));
		GridDataFactory.fillDefaults().align( SWT.CENTER, SWT.CENTER ).grab(true,  false).indent(0, 5).applyTo(titleLabel);
		
		
		recommendedViewer = new TableViewer(rightComposite, SWT.NONE);
		recommendedViewer.setContentProvider(new ArrayContentProvider());
		RecommendedLabelProvider labelProvider = new RecommendedLabelProvider();
		recommendedViewer.setLabelProvider(labelProvider);
				
		// Fills the viewer and returns the shown entries, which are measured below to size the
		// table.
		Recommend[] recommended = refreshRecommended();
		
		Table table = recommendedViewer.getTable();
		table.setData("skip.css.background", "true");
		table.setBackground(background);
		
		GC gc = new GC(table);
		// The table width is the widest measured row, at least 200, plus 5: rows measuring 180 and
		// 240 give a hint of 245.
		int width = 200;
		for (Recommend next: recommended) {
			width = Math.max(width, labelProvider.measure(gc, next).x);
		}
		GridDataFactory.fillDefaults().grab(true, true).hint(width+5, SWT.DEFAULT).applyTo(table);
		gc.dispose();
		
		// A single selection opens the entry at once. The open listener covers the open gesture on
		// a row that is already selected, but not the one that just selected and opened it.
		recommendedViewer.addSelectionChangedListener(e->{
			IStructuredSelection selection = (IStructuredSelection)e.getSelection();
			if (!selection.isEmpty()) {
				openedOnSelection = selection.getFirstElement();
				open((Recommend)selection.getFirstElement());
			}
		});
		
		recommendedViewer.addOpenListener(e->{
			IStructuredSelection selection = (IStructuredSelection)e.getSelection();
			if (!selection.isEmpty() && selection.getFirstElement() != openedOnSelection) {
				open((Recommend)selection.getFirstElement());
			}
			// Cleared after every open event so a later open gesture on the same row works again.
			openedOnSelection = null;
		});

		table.addMouseMoveListener(e->{
			boolean contains = false;
			for(TableItem item: table.getItems()) {
				Rectangle itemBounds = item.getBounds();
				Point tableSize = table.getSize();
				// The hit area covers the item's vertical span across the full table width, so the
				// hand cursor appears anywhere along a row, not only over the text.
				Rectangle area = new Rectangle(itemBounds.x, itemBounds.y, tableSize.x, itemBounds.height);
				if (area.contains(e.x, e.y)) {
					((Control)e.widget).setCursor(handCursor);
					contains = true;
					break;
				}
			}
			if (!contains) {
				((Control)e.widget).setCursor(null);
			}
		});
	}

	private Recommend[] refreshRecommended() {
		// Copies the list, drops clicked entries, sorts by ascending priority and then by title,
		// and keeps the first five; priority 1 "Zed" comes before priority 2 "Alpha", and two
		// priority-1 entries "B" and "A" come out as A, B.
		Recommend[] recommended = new ArrayList<>(tutorialMetadata.getRecommended()).stream()
				.filter(r->!wasAlreadyClicked(r))
				.sorted((r1,r2)->{
					int comp = r1.getPriority() - r2.getPriority();
					if (comp!= 0)
						return comp;
					return r1.getTitle().compareTo(r2.getTitle());
				}).limit(5).toArray(i->new Recommend[i]);
		recommendedViewer.setInput(recommended);

		// The relayout is deferred to a later UI turn and skipped if the table has been disposed
		// in the meantime.
		Display.getDefault().asyncExec(()->{if (!recommendedViewer.getTable().isDisposed()) recommendedViewer.getTable().getParent().layout(true, true);});
		
		return recommended;
	}
	
	@Override
	public void setTutorialMetadata(TutorialsMetadata metadata) {
		tutorialMetadata = metadata;
	}

	protected abstract Composite createLeftContent(Composite body);
	
	public class RecommendedLabelProvider extends OwnerDrawLabelProvider {

		private static final int ROW_MARGIN = 8;

		private int imageIndent;
		
		private Image imageURL, imageTutorial, imageHandler;
		
		private Point size;
		
		@Override
		protected void measure(Event event, Object element) {
			Recommend recommend = (Recommend)element;
			
			// Icons are created lazily on the first measure, which runs before any paint.
			if (imageTutorial == null) {
				initIcons();
			}
			
			size = measure(event.gc, recommend);
			
			event.width =  size.x;
			event.height = size.y;
			
			Rectangle bounds = new Rectangle(event.x, event.y, size.x, size.y);
			
			event.setBounds(bounds);
		}

		public Point measure(GC gc, Recommend recommend) {
			Point textExtent = gc.textExtent(recommend.getTitle());
			// The indent is fixed by the first measured text: a height of 15 gives max(21, 19.5) =
			// 21, and a height of 20 gives 26.
			if (imageIndent <= 0)
				imageIndent = (int) Math.max(21, textExtent.y * 1.3);
			
			// A 150x15 title with a 21-pixel indent measures 150 + 16 + 21 = 187 by 15 + 6 = 21.
			return new Point(textExtent.x + 2*ROW_MARGIN + imageIndent, textExtent.y + 3*2);
		}
		
		@Override
		protected void paint(Event event, Object element) {
			event.gc.setBackground(background);
			
			Recommend recommend = (Recommend)element;
			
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
			// The 3-pixel offset is the top half of the 6 extra pixels added to the row height in
			// measure.
			int y = event.y + 3;
			
			event.gc.drawImage(icon, x , y);			
			
			event.gc.drawText(recommend.getTitle(), x + imageIndent, y, true);
			event.text = recommend.getTitle();
		}
		
		@Override
		protected void erase(Event event, Object element) {
			return;
		}
		
		@Override
		public void dispose() {
			// The provider owns its three images; they are null if no row was ever measured.
			if (imageURL != null) imageURL.dispose();
			if (imageTutorial != null) imageTutorial.dispose();
			if (imageHandler != null) imageHandler.dispose();
			super.dispose();
		}
		
		private void initIcons() {
			imageTutorial = WebIcon.lookupByID("ionicons:code-working", true).createImage(IconColor.green,16);
			imageHandler = WebIcon.lookupByID("fontawesome:mouse-pointer", true).createImage(IconColor.green,16);
			
			Map<String,Object> defMap = new HashMap<>();
			defMap.put("color", "green");
			defMap.put("icon", "ionicons:android-open");
			defMap.put("size", "16x16");
			defMap.put("type", "standard");
			defMap.put("padding", "small");
			try {
				// The link icon is built from an explicit definition with small padding; if the
				// definition is rejected, a plain 14-pixel icon is used instead.
				IconDefinition def = IconDefinition.fromJSONMap(defMap);
				imageURL = new IconImageDescriptor(def).createImage();
			} catch (InvalidIconDefinition definition) {
				imageURL = WebIcon.lookupByID("ionicons:android-open", true).createImage(IconColor.green,14);
			}
		}
	}
}
