package com.privavik.eclipse.code.slack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.eclipse.core.runtime.IStatus;
import org.junit.Test;

public class SlackUtilTest {

	@Test
	public void signInIsRefusedWithoutToken() {
		IStatus status = SlackUtil.validateToken("");
		assertEquals(IStatus.ERROR, status.getSeverity());
		assertEquals("Slack token is null or empty", status.getMessage());
	}

	@Test
	public void slashCommandTextAndResponseAddressAreReadFromTheMessage() {
		String msg = "{\"text\":\"Foo.java 10-20 Ab12Cd\",\"response_url\":\"https://hooks.invalid/r\"}";
		assertEquals("Foo.java 10-20 Ab12Cd", SlackUtil.getFileInfo(msg));
		assertEquals("https://hooks.invalid/r", SlackUtil.getResponseUrl(msg));
		assertNull(SlackUtil.getFileInfo("{\"user\":\"u\"}"));
	}
}
