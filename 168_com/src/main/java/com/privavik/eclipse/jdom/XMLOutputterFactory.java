/*
 * Hands out one preconfigured XMLOutputController per factory, with getSingleton lazily creating a
 * shared factory. Each getOutputter call reapplies initialize to that same outputter, which resets
 * any indent, attribute threshold or format a caller changed.
 */
package com.privavik.eclipse.jdom;

public class XMLOutputterFactory {
    private static XMLOutputterFactory singleton = null; 
    private boolean spacesForTabs;
    private int tabWidth;
    private String indentString;
    private XMLOutputController outputter = new XMLOutputController();
    private boolean isStale;
    /**
     * Returns the shared factory, creating it on first use.
     */
    public static XMLOutputterFactory getSingleton() {
        if(singleton == null) {
            singleton = new XMLOutputterFactory();
        }
        return singleton;
    }
    public XMLOutputController getOutputter() {
    	if(isStale()) {
			initialize(this.outputter);	
    	}
    	return this.outputter;
    }
	public XMLOutputterFactory() {
	    setIsStale(true);
		
	}
	/**
	 * Always reports stale, so the outputter is re-initialized on every request.
	 */
	private boolean isStale() {
		return true;
	}
	
	private void setIsStale(boolean theVal) {
		this.isStale = theVal;
	}
	
	private void initialize(XMLOutputController xmlOutputter) {
		spacesForTabs = true;
		tabWidth = 3;
		
		if (tabWidth < 0)
			tabWidth = 0;

		// With spacesForTabs true and tabWidth 3, this loop builds an indent of three spaces.
		if (spacesForTabs) {
			StringBuffer buf = new StringBuffer();
			for (int i=0;i<tabWidth;i++) {
				buf.append(" ");
			}
			indentString = buf.toString();
		} else {
			indentString = "\t";
		}
		setIsStale(false);
		//now update the outputter
		xmlOutputter.setNumberAttributesForNewLine(3);
		// Together with the line above, elements with three or more attributes get each attribute
		// on its own row, indented by three spaces per level.
		xmlOutputter.setIndent(indentString);
		// Lines end with \n, and empty elements are written collapsed, as <a/>.
		xmlOutputter.setFormat(xmlOutputter.getFormat().setLineSeparator("\n"));
		xmlOutputter.setFormat(xmlOutputter.getFormat().setExpandEmptyElements(false));
		
	}
	

}
