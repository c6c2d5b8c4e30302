/*
 * Text message tagged with an output category; its fields are package-private and, in this class,
 * set through the two-argument constructor.
 */
package com.privavik.eclipse.codetogether.apis.structs;

public class MessageEvent {
	public enum Category {
		CONSOLE, STDOUT, STDERR, STRING
	};
	String string;
	Category category;
	
	public MessageEvent() {
	}
	
	public MessageEvent(String string, Category category) {
		this.string = string;
		this.category = category;
	}

}
