/*
 * Text fields describing a server-unavailable notice: title, message, link and link label.
 */
package com.privavik.eclipse.codetogether.apis.structs;

public class ServerUnavailableData {
	public String title;
	public String message;
	public String link;
	public String linkLabel;
}
