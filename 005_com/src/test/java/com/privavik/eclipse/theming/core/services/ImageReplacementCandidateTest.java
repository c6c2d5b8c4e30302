package com.privavik.eclipse.theming.core.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.privavik.eclipse.webicons.XY;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.widgets.Display;
import org.json.simple.JSONObject;
import org.junit.Test;

/**
 * A detected image read back from unknown-images.json without a URL gets its size once it is
 * populated from the image seen in this session.
 */
public class ImageReplacementCandidateTest {

	@SuppressWarnings("unchecked")
	@Test
	public void aStoredImageWithoutURLGetsItsSizeOncePopulated() throws Exception {
		Display.getDefault();
		String path = "/org/eclipse/jface/dialogs/images/message_info.png";
		JSONObject stored = new JSONObject();
		stored.put("bundle", "org.eclipse.jface");
		stored.put("path", path);
		ImageReplacementCandidate candidate = new ImageReplacementCandidate(stored);

		// not known yet: asked again later
		assertNull(candidate.getOriginalImageSize());

		candidate.populate(new ImageReplacementCandidate("org.eclipse.jface", path, Dialog.class,
				"images/message_info.png"));
		XY size = candidate.getOriginalImageSize();
		assertEquals(16, (int) size.x);
		assertEquals(16, (int) size.y);
	}
}
