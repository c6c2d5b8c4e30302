/*
 * Defines the template context for XML tags. It registers under the XML tag context id and adds
 * the standard global template variables, so templates can use the cursor position, date, time,
 * year, user, a dollar sign and the line or word selection.
 */
package com.privavik.eclipse.jsf.contentassist;

import org.eclipse.jface.text.templates.GlobalTemplateVariables;
import org.eclipse.jface.text.templates.TemplateContextType;
import org.eclipse.wst.sse.core.internal.format.IStructuredFormatter;
import org.eclipse.wst.xml.core.internal.provisional.format.ElementNodeFormatter;
import org.eclipse.wst.xml.ui.internal.templates.TemplateContextTypeIdsXML;

public class XMLTagContextType extends TemplateContextType
{
  final IStructuredFormatter formatter = new ElementNodeFormatter();

  public XMLTagContextType() {
    super(TemplateContextTypeIdsXML.TAG);
    addResolver(new GlobalTemplateVariables.Cursor());
    addResolver(new GlobalTemplateVariables.Date());
    addResolver(new GlobalTemplateVariables.Dollar());
    addResolver(new GlobalTemplateVariables.LineSelection());
    addResolver(new GlobalTemplateVariables.Time());
    addResolver(new GlobalTemplateVariables.User());
    addResolver(new GlobalTemplateVariables.WordSelection());
    addResolver(new GlobalTemplateVariables.Year());
  }
}
