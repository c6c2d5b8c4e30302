/*
 * Lists the token categories that get their own color, each with one or two numeric ids, a display
 * label and a default preference string. byID maps a numeric id back to its category by scanning
 * all constants. Each constant declared with a single id stores it in both id fields, so lookup
 * treats all constants alike.
 */
package com.privavik.eclipse.code.ui;

public enum CodeTokenSpanColors {
    
	/**
	 * Each default string holds a hex color followed by four boolean flags, separated by " | ".
	 */
	DELIMITER (1, "Delimiters", "#494949 | false | false | false | false"),
	COMMENT (3, "Comments", "#3f7f5f | false | false | false | false"),
	/**
	 * Constants with two ids answer to either one, so CONSTANT matches both 4 and 27.
	 */
	CONSTANT(4, 27, "Constants", "#6a3e3e | false | false | false | false"),
	ESCAPE_CHARS(5, "Escape Characters", "#929292 | false | false | false | false"),
	NUMERIC(6, "Numbers", "#b5545f | false | false | false | false"),
	VALUE(7, 33, "Values", "#2a00ff | false | false | false | false"),
	CLASS(8, "Classes", "#005032 | false | false | false | false"),
	FUNCTION(9, "Functions", "#6a3e3e | false | false | false | false"),
	SECTION(10, "Sections", "#3f7f5f | false | false | false | false"),
	TAG(11, "Tags", "#3f7f7f | false | false | false | false"),
	SELECTOR(12, "Selectors", "#3f7f7f | false | false | false | false"),
	ATTRIBUTE(13, "Attributes", "#7f0055 | false | false | false | false"),
	ATTRIBUTE_ID(14, "Attribute IDs", "#7f0055 | false | false | false | false"),
	INHERITED_CLASS(15, "Inherited Classes", "#005032 | false | false | false | false"),
	KEYWORD(17, "Keywords", "#7f0055 | false | false | false | false"),
	OPERATOR(18, "Operators", "#919191 | false | false | false | false"),
	METHOD(19, "Methods", "#6a3e3e | false | false | false | false"),
	UNIT(20, "Units", "#929292 | false | false | false | false"),
	BRACKET_MATCHING(32, "Bracket Matching", "#d4d4d4 | false | false | false | false"),
	PUNCTUATION(35, 36, "Punctuation", "#929292 | false | false | false | false"),
	STORAGE(37, "Storage", "#808080 | false | false | false | false"),
	STRING(24, 38, "Strings", "#1290c3 | false | false | false | false"),
	LINK(39, "Links", "#006cff | false | false | false | false"),
	REGEX(40, "Regular Expression", "#2a00ff | false | false | false | false"),
	SUPPORT(41, "Support Function", "#cc7832 | false | false | false | false"),
	VARIABLE(42, "Variables", "#2a00ff | false | false | false | false");


    /**
     * For constants declared with a single id, both fields hold the same value.
     */
    private int id1, id2;
    private String label;
    private String prefDefault;


    /**
     * Scans in declaration order and returns the first constant with a matching id, or null when
     * none matches. For example, byID(38) gives STRING and byID(2) gives null. The ids are unique
     * at present, so the scan order only matters if a duplicate is added.
     */
    public static CodeTokenSpanColors byID(int id) {
        for (CodeTokenSpanColors next : values()) {
            if (next.id1 == id || next.id2 == id) {
                return next;
            }
        }
        return null;
    }

    CodeTokenSpanColors(int id, String label, String prefDefault) {
    	// Delegates with the id repeated, so id1 equals id2 for these constants.
    	this(id, id, label, prefDefault);
    }
    
    CodeTokenSpanColors(int id1, int id2, String label, String prefDefault) {
        this.label = label;
        this.id1 = id1;
        this.id2 = id2;
        this.prefDefault = prefDefault;
    }
    
    public String label() {
        return label;
    }
    
    public int id1() {
        return id1;
    }
    
    public int id2() {
        return id2;
    }

	/**
	 * Returns the fixed default string given in the constant's declaration.
	 */
	public String getPreferenceDefault() {
		return prefDefault;
	}
    
    
}
