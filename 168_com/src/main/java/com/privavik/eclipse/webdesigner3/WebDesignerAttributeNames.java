package com.privavik.eclipse.webdesigner3;

/**
 * Markup tag names that stash shadow attributes
 */
public interface WebDesignerAttributeNames {
	/**
	 * Every name here starts with "wd3_". SHADOW_ATTRIBUTE_PREFIX is therefore "wd3__shadow_",
	 * with a double underscore.
	 */
	String WD3_ATTRIBUTE_PREFIX = "wd3_";
	
	/** The element that contains the actual cdata
	 */
	String CDATA_ELEMENT = WD3_ATTRIBUTE_PREFIX + "cdata";	
	
	/** The element that contains the actual pi
	 */
	String PI_ELEMENT = WD3_ATTRIBUTE_PREFIX + "pi";	
	
	/** The element that contains the actual script 
	 */
	String SCRIPT_ELEMENT = WD3_ATTRIBUTE_PREFIX + "script";
	
	/** The pi target (within the PI_ELEMENT)
	 */
	String TARGET_ATTRIBUTE = "target";
	
	/** The data (within PI_ELEMENT)
	 */
	String DATA_ATTRIBUTE = "data";
	/** The element that contains an alias for another tag
	 */
	String ALIAS_ELEMENT = WD3_ATTRIBUTE_PREFIX + "alias";
	
	/** Element that contains the name of the original element
	 */
	String ORIGINAL_ELEMENT_NAME = WD3_ATTRIBUTE_PREFIX + "tagname";

	String IS_JSP_ELEMENT = WD3_ATTRIBUTE_PREFIX + "isjsp";	
	
	String RENDERED_URL = WD3_ATTRIBUTE_PREFIX + "renderedURL";

	String NEED_SELECTION_HELP = WD3_ATTRIBUTE_PREFIX + "selection_help";
	
	String SHADOW_ATTRIBUTE_PREFIX = WD3_ATTRIBUTE_PREFIX + "_shadow_";

    /**
     * This starts with SHADOW_ATTRIBUTE_PREFIX, so a prefix test for shadow attributes also
     * matches shadow value names.
     */
    String SHADOW_ATTRIBUTE_VALUE_PREFIX = WD3_ATTRIBUTE_PREFIX + "_shadow_value_";
}
