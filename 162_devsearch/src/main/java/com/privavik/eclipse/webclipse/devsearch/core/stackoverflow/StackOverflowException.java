/*
 * Checked exception for an API error, holding its numeric id and name along with a message whose
 * first letter is capitalised.
 */
package com.privavik.eclipse.webclipse.devsearch.core.stackoverflow;

public class StackOverflowException extends Exception {

	private static final long serialVersionUID = 7669123381553609478L;

	private final int id;

	private final String name;

	public StackOverflowException(String message, int id, String name) {
		super(processMessage(message));
		this.id = id;
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	private static String processMessage(String message) {
		// Reads charAt(0), so the message must be non-null and non-empty; "bad parameter" becomes
		// "Bad parameter".
		if (!Character.isUpperCase(message.charAt(0))) {
			return String.valueOf(Character.toUpperCase(message.charAt(0)))
					+ message.substring(1);
		} else {
			return message;
		}
	}
}
