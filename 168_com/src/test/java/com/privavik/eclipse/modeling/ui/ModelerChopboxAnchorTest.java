package com.privavik.eclipse.modeling.ui;

import static org.junit.Assert.assertEquals;

import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.junit.Test;

/** Where a modeler node's connections meet its box. */
public class ModelerChopboxAnchorTest {

	private final ModelerChopboxAnchor anchor;

	public ModelerChopboxAnchorTest() {
		Figure node = new Figure();
		node.setBounds(new Rectangle(10, 10, 100, 40));
		anchor = new ModelerChopboxAnchor(node);
	}

	@Test
	public void aNodeInLineGetsAStraightConnectionFromTheFacingSide() {
		assertEquals(new Point(50, 50), anchor.getLocation(new Point(50, 200)));
		assertEquals(new Point(50, 10), anchor.getLocation(new Point(50, -100)));
		assertEquals(new Point(110, 30), anchor.getLocation(new Point(300, 30)));
		assertEquals(new Point(10, 30), anchor.getLocation(new Point(-50, 30)));
	}

	@Test
	public void aNodeOutOfLineGetsTheChopboxPointTowardsTheCentre() {
		// centre (60,30); towards (160,130) the line leaves the box through its bottom side
		assertEquals(new Point(80, 50), anchor.getLocation(new Point(160, 130)));
	}
}
