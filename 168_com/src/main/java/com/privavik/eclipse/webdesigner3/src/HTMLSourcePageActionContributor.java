package com.privavik.eclipse.webdesigner3.src;

import org.eclipse.ui.editors.text.TextEditorActionContributor;

/**
 * Action contributor of the web designer's source page for HTML files: the text editor's actions (find/replace,
 * go to line, status fields, ...) follow the source page while it is the active page.
 */
public class HTMLSourcePageActionContributor extends TextEditorActionContributor {
}
