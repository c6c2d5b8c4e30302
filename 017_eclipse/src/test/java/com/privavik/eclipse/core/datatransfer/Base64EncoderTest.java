package com.privavik.eclipse.core.datatransfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class Base64EncoderTest {

	@Test
	public void shortLastGroupsArePadded() {
		assertEquals("TWFu", Base64Encoder.encode("Man".getBytes()));
		assertEquals("TWE=", Base64Encoder.encode("Ma".getBytes()));
		assertEquals("TQ==", Base64Encoder.encode("M".getBytes()));
		assertEquals("", Base64Encoder.encode(new byte[0]));
	}

	@Test
	public void negativeBytesStayInTheAlphabet() {
		assertEquals("/+8=", Base64Encoder.encode(new byte[] { (byte) 0xFF, (byte) 0xEF }));
	}

	@Test
	public void longOutputIsSplitIntoLinesOnlyWhenAsked() {
		byte[] data = new byte[120];
		String split = Base64Encoder.encode(data);
		String single = Base64Encoder.encode(data, false);
		assertTrue(split.contains("\n"));
		assertEquals(76, split.indexOf("\r\n"));
		assertFalse(single.contains("\n"));
		assertEquals(160, single.length());
	}

	@Test
	public void everyLineEndsWithCrLfAfter76Characters() {
		String[] lines = Base64Encoder.encode(new byte[120]).split("\r\n");
		assertEquals(3, lines.length);
		assertEquals(76, lines[0].length());
		assertEquals(76, lines[1].length());
	}
}
