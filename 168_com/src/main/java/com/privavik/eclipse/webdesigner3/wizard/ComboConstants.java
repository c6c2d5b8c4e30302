package com.privavik.eclipse.webdesigner3.wizard;

/**
 * Choices of the designer's combos. Each ui* array holds the texts shown and the html* array of
 * the same name the attribute values written, item i of one standing for item i of the other.
 * Where the first entry is "Default", index 0 means "write no attribute".
 */
public final class ComboConstants {

	/** Units a width or height is given in; the value is written right after the number. */
	public static final String[] sizeUnits = { "px", "%" }; //$NON-NLS-1$ //$NON-NLS-2$

	/** Values of a form's method attribute. */
	public static final String[] formMethods = { "get", "post" }; //$NON-NLS-1$ //$NON-NLS-2$

	public static final String[] uiButtonTypes = { "Submit", "Reset", "Button" };
	public static final String[] htmlButtonTypes = { "submit", "reset", "button" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

	public static final String[] uiTableAlignments = { "Default", "Left", "Center", "Right" };
	public static final String[] htmlTableAlignments = { "", "left", "center", "right" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

	public static final String[] uiCellHorzAlignments = { "Default", "Left", "Center", "Right", "Justify" };
	public static final String[] htmlCellHorzAlignments = { "", "left", "center", "right", "justify" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$

	public static final String[] uiCellVertAlignments = { "Default", "Top", "Middle", "Bottom", "Baseline" };
	public static final String[] htmlCellVertAlignments = { "", "top", "middle", "bottom", "baseline" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$

	public static final String[] uiImageAlignments = { "Default", "Left", "Right", "Top", "Middle", "Bottom" };
	public static final String[] htmlImageAlignments = { "", "left", "right", "top", "middle", "bottom" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$

	/** The struts image tag knows more alignments than plain HTML. */
	public static final String[] uiStrutsImageAlignments = { "Default", "Left", "Right", "Top", "Middle", "Bottom", "Texttop", "Absmiddle", "Baseline", "Absbottom" };
	public static final String[] htmlStrutsImageAlignments = { "", "left", "right", "top", "middle", "bottom", "texttop", "absmiddle", "baseline", "absbottom" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$

	public static final String[] uiWrapSettings = { "Default", "Off", "Soft", "Hard" };
	public static final String[] htmlWrapSettings = { "", "off", "soft", "hard" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

	private ComboConstants() {
	}
}
