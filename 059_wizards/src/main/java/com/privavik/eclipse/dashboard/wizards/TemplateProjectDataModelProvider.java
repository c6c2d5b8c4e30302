/*
 * Reuses the web facet project creation data model provider unchanged under its own type.
 */
package com.privavik.eclipse.dashboard.wizards;

import org.eclipse.jst.j2ee.internal.web.archive.operations.WebFacetProjectCreationDataModelProvider;

@SuppressWarnings("restriction")
public class TemplateProjectDataModelProvider extends WebFacetProjectCreationDataModelProvider {
}
