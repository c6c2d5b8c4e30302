/*
 * Maps the kind strings that suggestions carry to the images shown beside them in the
 * content-assist list. byName scans the constants for one whose name equals the given kind
 * exactly, case included, and falls back to DEFAULT for null or unknown kinds, so it never returns
 * null.
 */
package com.privavik.eclipse.code.ui.contentassist;

import com.privavik.eclipse.code.ui.CommonImage;

import org.eclipse.swt.graphics.Image;

/**
 * Several kinds without a dedicated picture, such as operator, unit, value, reference and
 * type-parameter, reuse CommonImage.DEFAULT; spellings must match byName's input exactly, e.g.
 * "enum-member" but "customcolor".
 */
public enum TypeIcon {
	METHOD("method", CommonImage.METHOD), FUNCTION("function",
			CommonImage.FUNCTION), CONSTRUCTOR("constructor",
					CommonImage.CONSTRUCTOR), FIELD("field",
							CommonImage.FIELD), VARIABLE("variable",
									CommonImage.VARIABLE), CLASS("class",
											CommonImage.CLASS), STRUCT("struct",
													CommonImage.STRUCT), INTERFACE(
															"interface",
															CommonImage.INTERFACE), MODULE(
																	"module",
																	CommonImage.MODULE), PROPERTY(
																			"property",
																			CommonImage.PROPERTY), EVENT(
																					"event",
																					CommonImage.EVENT), OPERATOR(
																							"operator",
																							CommonImage.DEFAULT), UNIT(
																									"unit",
																									CommonImage.DEFAULT), VALUE(
																											"value",
																											CommonImage.DEFAULT), CONSTANT("constant",
																													CommonImage.CONSTANT), ENUM(
																															"enum",
																															CommonImage.ENUM), ENUM_MEMBER(
																																	"enum-member",
																																	CommonImage.ENUM_MEMBER), KEYWORD("keyword",
																																			CommonImage.KEYWORD), SNIPPET(
																																					"snippet",
																																					CommonImage.SNIPPET), TEXT("text",
																																							CommonImage.TEXT), COLOR(
																																									"color",
																																									CommonImage.COLOR), FILE(
																																											"file",
																																											CommonImage.FILE), REFERENCE(
																																													"reference",
																																													CommonImage.DEFAULT), CUSTOM_COLOR("customcolor",
																																															CommonImage.CUSTOM_COLOR), FOLDER(
																																																	"folder",
																																																	CommonImage.FOLDER), TYPE_PARAMETER(
																																																			"type-parameter",
																																																			CommonImage.DEFAULT), DEFAULT(
																																																					"default",
																																																					CommonImage.DEFAULT);
	
	private TypeIcon(String name, CommonImage icon) {
		this.name = name;
		this.icon = icon;
	}
	
	/**
	 * Kind string compared by byName, distinct from the constant's name(): ENUM_MEMBER is looked
	 * up as "enum-member".
	 */
	private String name;
	private CommonImage icon;
	
	
	/**
	 * Delegates to the linked CommonImage, so the image comes from there.
	 */
	public Image getImage() {
		return icon.getImage();
	}
	
	public static TypeIcon byName(String kind) {
		if (kind != null) {
			for (TypeIcon icon : values()) {
				// equals is case-sensitive, so "Method" or "enum_member" fall through to DEFAULT.
				if (kind.equals(icon.name)) {
					return icon;
				}
			}
		}
		return DEFAULT;
	}
}
