package com.privavik.eclipse.startup.dialogs.custom;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UIHelperTest {

	@Test
	public void shortFileNameLimitKeepsOnlyTheExtension() {
		assertEquals("...html", UIHelper.shortenFileName("index.html", 3));
	}
}
