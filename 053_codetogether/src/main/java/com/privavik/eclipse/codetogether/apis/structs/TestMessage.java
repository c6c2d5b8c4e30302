/*
 * One test message with an LSP location and expected and actual output strings.
 */
package com.privavik.eclipse.codetogether.apis.structs;

import org.eclipse.lsp4j.Location;

public class TestMessage {
	public String message;
	public Location location;
	public String expectedOutput;
	public String actualOutput;
}
