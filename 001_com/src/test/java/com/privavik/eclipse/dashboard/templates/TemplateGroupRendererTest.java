package com.privavik.eclipse.dashboard.templates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.nebula.widgets.gallery.GalleryItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class TemplateGroupRendererTest {

	private Shell shell;
	private TemplatesGallery gallery;
	private TemplateGroupRenderer renderer;
	private GalleryItem second;
	private final List<String> clicks = new ArrayList<String>();

	@Before
	public void setUp() {
		shell = new Shell(Display.getDefault());
		shell.setSize(600, 400);
		gallery = new TemplatesGallery(shell, SWT.V_SCROLL);
		gallery.setBounds(0, 0, 500, 300);
		renderer = new TemplateGroupRenderer(2);
		renderer.setItemWidth(200);
		renderer.setItemHeight(140);
		renderer.setMinMargin(2);
		gallery.setGroupRenderer(renderer);
		gallery.setItemRenderer(new TemplatesItemRenderer());
		GalleryItem root = new GalleryItem(gallery, SWT.NONE);
		new GalleryItem(root, SWT.NONE);
		second = new GalleryItem(root, SWT.NONE);
		renderer.setPreviewButtonBounds(new Rectangle(10, 50, 60, 20));
		renderer.setOpenWizButtonBounds(new Rectangle(80, 50, 100, 20));
		renderer.addTemplateButtonClickListener(new ITemplateButtonClickListener() {
			public void previewButtonClicked(GalleryItem item) {
				clicks.add("preview:" + (item == second));
			}

			public void wizardButtonClicked(GalleryItem item) {
				clicks.add("wizard:" + (item == second));
			}
		});
	}

	@After
	public void tearDown() {
		shell.dispose();
	}

	private boolean click(int x, int y) {
		Event event = new Event();
		event.widget = gallery;
		event.x = x;
		event.y = y;
		return renderer.mouseDown(gallery.getItem(0), new MouseEvent(event), new Point(x, y));
	}

	/** A click on an item's drawn buttons is reported for that item, relative to its bounds. */
	@Test
	public void clickOnItemButtonsReachesTheListeners() {
		Rectangle b = second.getBounds();
		assertSame(second, gallery.getItem(new Point(b.x + 5, b.y + 5)));
		click(b.x + 20, b.y + 60);
		click(b.x + 100, b.y + 60);
		assertEquals(List.of("preview:true", "wizard:true"), clicks);
	}

	/** An item whose picture has not come yet is drawn with its label, plain and selected. */
	@Test
	public void itemWithoutImageIsDrawn() {
		second.setText(0, "Author");
		TemplatesItemRenderer itemRenderer = (TemplatesItemRenderer) gallery.getItemRenderer();
		Image canvas = new Image(Display.getDefault(), 200, 140);
		GC gc = new GC(canvas);
		try {
			itemRenderer.draw(gc, second, 1, 0, 0, 200, 140);
			itemRenderer.setSelected(true);
			itemRenderer.draw(gc, second, 1, 0, 0, 200, 140);
		} finally {
			gc.dispose();
			canvas.dispose();
		}
	}

	@Test
	public void edgesAndEmptySpaceAreNoClicks() {
		Rectangle b = second.getBounds();
		click(b.x + 10, b.y + 60); // left edge of the preview button
		click(b.x + 100, b.y + 5); // above the buttons
		click(b.x + 100, 299); // below every item
		assertEquals(List.of(), clicks);
	}
}
