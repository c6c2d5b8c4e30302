package com.privavik.eclipse.code.ui.welcome.flow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.privavik.eclipse.code.ui.welcome.flow.model.Picture;
import com.privavik.eclipse.code.ui.welcome.flow.model.Shape;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The welcome view's cover flow (FlowOverviewContent builds it the same way): which card is in the
 * centre, how the user moves another one there, and what the view's detail panel hears of it.
 */
public class FlowCanvasTest {

	private Shell shell;
	private Configuration config;
	private FlowCanvas canvas;
	private final List<Shape> centred = new ArrayList<>();

	@Before
	public void setUp() throws IOException {
		File png = File.createTempFile("card", ".png");
		png.deleteOnExit();
		ImageIO.write(new BufferedImage(160, 100, BufferedImage.TYPE_INT_RGB), "png", png);
		config = new Configuration();
		config.shapes = new Shape[5];
		for (int i = 0; i < config.shapes.length; i++) {
			config.shapes[i] = new Picture(png.toURI().toURL());
		}
		shell = new Shell(Display.getDefault());
		shell.setSize(900, 400);
		canvas = new FlowCanvas(shell, config);
		canvas.setBounds(0, 0, 800, 300);
		canvas.addShapeListener(e -> centred.add(e.getShape()));
		shell.open();
		paint();
	}

	@After
	public void tearDown() {
		shell.dispose();
	}

	/** Lets the display paint the canvas (GTK paints on its frame clock, so give it a moment). */
	private void paint() {
		canvas.redraw();
		long end = System.currentTimeMillis() + 300;
		while (System.currentTimeMillis() < end) {
			if (!shell.getDisplay().readAndDispatch()) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	}

	private void mouse(int type, int x, int y) {
		Event event = new Event();
		event.button = 1;
		event.x = x;
		event.y = y;
		canvas.notifyListeners(type, event);
	}

	@Test
	public void theMiddleCardStartsInTheCentreAndAClickedSideCardMovesThere() {
		assertSame(config.shapes[2], canvas.getCenterShape());
		assertSame(config.shapes[2], canvas.getShapeAt(new Point(400, 150)));

		Point right = null;
		for (int x = 799; x > 400 && right == null; x -= 5) {
			if (canvas.getShapeAt(new Point(x, 150)) == config.shapes[4]) {
				right = new Point(x, 150);
			}
		}
		mouse(SWT.MouseDown, right.x, right.y);
		mouse(SWT.MouseUp, right.x, right.y);

		assertSame(config.shapes[4], canvas.getCenterShape());
		assertEquals(List.of(config.shapes[4]), centred);
	}

	@Test
	public void movesStopAtTheEndsAndStayingPutTellsNoOne() {
		canvas.moveTo(99);
		assertSame(config.shapes[4], canvas.getCenterShape());
		canvas.moveTo(4);
		canvas.moveTo(-3);
		assertSame(config.shapes[0], canvas.getCenterShape());
		assertEquals(List.of(config.shapes[4], config.shapes[0]), centred);
	}

	@Test
	public void arrowKeysStepOneCard() {
		Event left = new Event();
		left.keyCode = SWT.ARROW_LEFT;
		canvas.notifyListeners(SWT.KeyDown, left);
		assertSame(config.shapes[1], canvas.getCenterShape());
	}

	@Test
	public void aDragCarriesTheFlowOnInItsDirection() {
		mouse(SWT.MouseDown, 600, 150);
		mouse(SWT.MouseMove, 560, 150);
		mouse(SWT.MouseMove, 400, 150);
		mouse(SWT.MouseUp, 400, 150);
		assertTrue(config.shapes[2] != canvas.getCenterShape());
		assertTrue(centred.get(0) == config.shapes[3] || centred.get(0) == config.shapes[4]);
	}

	@Test
	public void sideCardsStandBackTurnedTowardsTheCentre() {
		canvas.layoutShapes();
		Shape centre = config.shapes[2];
		assertEquals(0, centre.getLocation().x, 0);
		assertEquals(0, centre.getLocation().z, 0);
		for (int i : new int[] { 0, 1, 3, 4 }) {
			Shape side = config.shapes[i];
			assertEquals(i - 2, side.getIndexFromCenter());
			assertTrue(Math.signum(side.getLocation().x) == Math.signum(i - 2));
			assertTrue(side.getLocation().z > 0);
		}
		// the near edge of a right-hand card is its left edge
		Shape right = config.shapes[3];
		double leftEdgeZ = right.getRotationMatrix().rotate(new com.privavik.eclipse.code.ui.welcome.flow.model.Point3D(-1, 0, 0)).z;
		assertTrue(leftEdgeZ < 0);
	}

	@Test
	public void theOverlayActionRunsOnAClickInTheOverlayOnly() {
		int[] runs = { 0 };
		canvas.setOverlay(null, "Explore", "Explore all content", () -> runs[0]++);
		paint();
		mouse(SWT.MouseDown, 400, 150);
		mouse(SWT.MouseUp, 400, 150);
		assertEquals(0, runs[0]);
		mouse(SWT.MouseDown, 12, 285);
		assertEquals(1, runs[0]);
		assertNull(canvas.getShapeAt(new Point(2, 2)));
	}
}
