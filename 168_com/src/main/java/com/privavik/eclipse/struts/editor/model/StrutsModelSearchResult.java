/*
 * Holds one model element and an int code telling where a search position lies relative to it:
 * before, matching or after, with 0 meaning no value. The is* and set* helpers compare against or
 * assign the four public static codes, so a caller can record a result with set and test it
 * without handling the raw ints.
 */
package com.privavik.eclipse.struts.editor.model;

public class StrutsModelSearchResult {
    /**
     * These codes are static but not final, so reassigning one changes what isBefore, isMatch and
     * isAfter compare against.
     */
    public static int NO_VALUE = 0;
    public static int BEFORE = 1;
    public static int MATCH = 2;
    public static int AFTER = 3;
    
    /**
     * A new result starts as NO_VALUE, so all three is* tests return false until a code is set.
     */
    private int match = NO_VALUE;
    private StrutsModelElement element;

    /**
     * Constructor StrutsModelSearchResult.
     */
    public StrutsModelSearchResult() {
        super();
    }
    
    public StrutsModelSearchResult(StrutsModelElement theElement, int matchValue) {
        super();
        
        setElement(theElement);
        setMatch(matchValue);
    }
    
    /**
     * Replaces both element and code at once, letting one instance be reused across searches.
     */
    public void set(StrutsModelElement theElement, int theMatch) {
        setElement(theElement);
        setMatch(theMatch);
    }
    /**
     * Returns the element.
     * @return StrutsModelElement
     */
    public StrutsModelElement getElement() {
        return element;
    }

    /**
     * Sets the element.
     * @param theElement The element to set
     */
    protected void setElement(StrutsModelElement theElement) {
        this.element = theElement;
    }
    
    /**
     * Independent of the match code: a result can carry MATCH with a null element.
     */
    public boolean hasElement() {
        if(getElement() != null) return true;
        
        return false;
    }
    
    public boolean isBefore() {
        if(getMatch() == BEFORE) return true;
        
        return false;
    }
    
    public boolean isMatch() {
        if(getMatch() == MATCH) return true;
        
        return false;
    }

    public boolean isAfter() {
        if(getMatch() == AFTER) return true;
        
        return false;
    }

    /**
     * Returns the match.
     * @return int
     */
    public int getMatch() {
        return match;
    }

    /**
     * Sets the match.
     * @param theMatch The match to set
     */
    public void setMatch(int theMatch) {
        this.match = theMatch;
    }
    
    public void setBeforeMatch() {
        setMatch(BEFORE);
    }
    
    public void setEqualMatch() {
        setMatch(MATCH);
    }

    public void setAfterMatch() {
        setMatch(AFTER);
    }
}
