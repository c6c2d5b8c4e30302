package com.privavik.eclipse.code.livepreview.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.privavik.eclipse.code.livepreview.exceptions.LivePreviewCoreException;

import org.junit.Test;

/** File ids as the browser sends them back ("CL.openFile", "LP.toggleLivePreviewEnablementForFile"). */
public class LPFileIDTest {

	@Test
	public void readsTheIdItWrites() throws Exception {
		LPFileID id = new LPFileID(new LPFileID(3, 41).toString());
		assertEquals(3, id.getDeploymentID());
		assertEquals(41, id.getFileID());
		assertEquals(id, LPFileID.fromKey(id.toKey()));
	}

	@Test
	public void refusesEmptyAndMalformedIds() {
		for (String bad : new String[] { "", null, "wc3", "wcx-1", "3-x" }) {
			try {
				new LPFileID(bad);
				fail("accepted " + bad);
			} catch (LivePreviewCoreException expected) {
			}
		}
	}
}
