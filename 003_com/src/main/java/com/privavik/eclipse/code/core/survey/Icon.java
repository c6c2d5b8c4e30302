package com.privavik.eclipse.code.core.survey;

/** The web icon shown beside a survey's editor message: icon id, colour and optional fill colour (IconColor names). */
public class Icon {
	private String id;
	private String color;
	private String fill;

	public String getId() {
		return id;
	}

	public String getColor() {
		return color;
	}

	public String getFill() {
		return fill;
	}
}
