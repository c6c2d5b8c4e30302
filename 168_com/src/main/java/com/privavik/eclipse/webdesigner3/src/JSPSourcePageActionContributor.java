package com.privavik.eclipse.webdesigner3.src;

/**
 * Action contributor of the web designer's source page for JSP files: a JSP page is edited as an HTML page,
 * with the same source actions.
 */
public class JSPSourcePageActionContributor extends HTMLSourcePageActionContributor {
}
