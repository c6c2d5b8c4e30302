package com.privavik.eclipse.jsf.facesmodel;

/**
 * A navigation case that the wizards can read and change, whether it is a model object or the
 * navigation-case element of the open config document.
 */
public interface IEditableNavigationCase extends IJSFToolSupport {

    boolean hasFromAction();

    String getFromAction();

    void setFromAction(String theFromAction);

    boolean hasFromOutcome();

    String getFromOutcome();

    void setFromOutcome(String theFromOutcome);

    boolean hasToViewId();

    String getToViewId();

    void setToViewId(String theToViewId);

    boolean isRedirect();

    void setRedirect(boolean theValue);

    /**
     * Returns a model copy of this case.
     */
    NavigationCase toNavigationCase();

    /**
     * Takes over the values and descriptions of the given case.
     */
    void fromNavigationCase(NavigationCase theCase);
}
