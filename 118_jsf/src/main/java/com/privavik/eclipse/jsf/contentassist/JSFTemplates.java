/*
 * Builds a fixed set of Eclipse text templates for the elements of a faces-config XML file and
 * serves them to XML tag content assist, each with an icon. The constructor runs initTemplates,
 * which calls createTemplate once per element. Each call turns a tag name, pattern, localized
 * description and icon path into a Template and records it in two maps. getAllTemplates then hands
 * out every template sorted by tag name, and getTemplateImage looks up the icon for a template it
 * returned.
 */
package com.privavik.eclipse.jsf.contentassist;

import com.privavik.eclipse.jsf.Messages;
import com.privavik.eclipse.jsf.core.JSFImages;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.jface.text.templates.Template;
import org.eclipse.swt.graphics.Image;
import org.eclipse.wst.xml.ui.internal.templates.TemplateContextTypeIdsXML;

public final class JSFTemplates
{
  /**
   * Keyed by tag name, and a TreeMap, so values come back in String order: "render-kit" comes
   * before "renderer" because '-' sorts before 'e'. If the same tag is registered twice, this map
   * keeps only the later template.
   */
  private final Map elementsToTemplates = new TreeMap();
  /**
   * Keyed by the Template object itself, so lookups rely on Template's equals and hashCode rather
   * than on the tag name.
   */
  private final Map templatesToImages = new HashMap(); 

  public JSFTemplates()
  {
    // Filling the maps in the constructor means both are complete before any caller can reach
    // getAllTemplates or getTemplateImage.
    initTemplates();
  }

	private void initTemplates()
  {
		// Patterns use template variables such as ${type} or ${class} for the fields the user tabs
		// through, and ${cursor} for where the caret ends up. Container elements like this one
		// leave the caret between the opening and closing tags.
		createTemplate( "application", //$NON-NLS-1$
				"<application>\n" + //$NON-NLS-1$
				"${cursor}\n</application>", //$NON-NLS-1$
				Messages.JSFTemplates_description_application,"icons/obj16/application.gif"); //$NON-NLS-1$

		createTemplate( "factory", //$NON-NLS-1$
				"<factory>\n" + //$NON-NLS-1$
				"${cursor}\n</factory>", //$NON-NLS-1$
				Messages.JSFTemplates_description_factory,"icons/obj16/factory.gif"); //$NON-NLS-1$

		createTemplate( "component", //$NON-NLS-1$
				"<component>\n" + //$NON-NLS-1$
				"<component-type>${type}</component-type>\n" + //$NON-NLS-1$
				"<component-class>${class}</component-class>\n" + //$NON-NLS-1$
				"${cursor}\n</component>", //$NON-NLS-1$
				Messages.JSFTemplates_description_component,"icons/obj16/component.gif"); //$NON-NLS-1$

		createTemplate( "converter", //$NON-NLS-1$
				"<converter>\n" + //$NON-NLS-1$
				"<converter-id>${id}</converter-id>\n" + //$NON-NLS-1$
				"<converter-class>${class}</converter-class>\n" + //$NON-NLS-1$
				"${cursor}\n</converter>", //$NON-NLS-1$
				Messages.JSFTemplates_description_converter,"icons/obj16/converter.gif"); //$NON-NLS-1$

		createTemplate( "lifecycle", //$NON-NLS-1$
				"<lifecycle>\n" + //$NON-NLS-1$
				"${cursor}\n</lifecycle>", //$NON-NLS-1$
				Messages.JSFTemplates_description_lifecycle,"icons/obj16/lifecycle.gif"); //$NON-NLS-1$

		createTemplate( "managed-bean", //$NON-NLS-1$
				"<managed-bean>\n" + //$NON-NLS-1$
				"<managed-bean-name>${name}</managed-bean-name>\n" + //$NON-NLS-1$
				"<managed-bean-class>${class}</managed-bean-class>\n" + //$NON-NLS-1$
				"<managed-bean-scope>${scope}</managed-bean-scope>\n" + //$NON-NLS-1$
				"${cursor}\n</managed-bean>", //$NON-NLS-1$
				Messages.JSFTemplates_description_managed_bean,"icons/obj16/bean.gif"); //$NON-NLS-1$

		createTemplate( "navigation-rule", //$NON-NLS-1$
				"<navigation-rule>\n" + //$NON-NLS-1$
				"${cursor}\n</navigation-rule>", //$NON-NLS-1$
				Messages.JSFTemplates_description_navigation_rule,"icons/obj16/navrule.gif"); //$NON-NLS-1$

		// Unlike the container templates, this one and the attribute, property and navigation-case
		// templates put ${cursor} after the closing tag, so the caret lands outside the completed
		// element.
		createTemplate( "referenced-bean", //$NON-NLS-1$
				"<referenced-bean>\n" + //$NON-NLS-1$
				"<referenced-bean-name>${name}</referenced-bean-name>\n" + //$NON-NLS-1$
				"<referenced-bean-class>${class}</referenced-bean-class>\n" + //$NON-NLS-1$
				"</referenced-bean>${cursor}", //$NON-NLS-1$
				Messages.JSFTemplates_description_referenced_bean, "icons/obj16/referenced_bean.gif"); //$NON-NLS-1$

		createTemplate( "render-kit", //$NON-NLS-1$
				"<render-kit>\n" + //$NON-NLS-1$
				"${cursor}\n</render-kit>", //$NON-NLS-1$
				Messages.JSFTemplates_description_render_kit,"icons/obj16/renderkit.gif"); //$NON-NLS-1$

		createTemplate( "validator", //$NON-NLS-1$
				"<validator>\n" + //$NON-NLS-1$
				"<validator-id>${id}</validator-id>\n" + //$NON-NLS-1$
				"<validator-class>${class}</validator-class>\n" + //$NON-NLS-1$
				"${cursor}\n</validator>", //$NON-NLS-1$
				Messages.JSFTemplates_description_validator,"icons/obj16/validate.gif"); //$NON-NLS-1$

		createTemplate( "attribute", //$NON-NLS-1$
				"<attribute>\n" + //$NON-NLS-1$
				"<attribute-name>${name}</attribute-name>\n" + //$NON-NLS-1$
				"<attribute-class>${class}</attribute-class>\n" + //$NON-NLS-1$
				"</attribute>\n${cursor}", //$NON-NLS-1$
				Messages.JSFTemplates_description_attribute,"icons/obj16/attribute.gif");         //$NON-NLS-1$

		createTemplate( "managed-property", //$NON-NLS-1$
				"<managed-property>\n" + //$NON-NLS-1$
				"<property-name>${name}</property-name>\n${cursor}\n" + //$NON-NLS-1$
				"</managed-property>\n${cursor}", //$NON-NLS-1$
				Messages.JSFTemplates_description_managed_property,"icons/obj16/property.gif");         //$NON-NLS-1$
		
		createTemplate( "navigation-case", //$NON-NLS-1$
				"<navigation-case>\n" + //$NON-NLS-1$
				"<to-view-id>${toview}</to-view-id>\n" + //$NON-NLS-1$
				"</navigation-case>\n${cursor}", //$NON-NLS-1$
				Messages.JSFTemplates_description_navigation_case,"icons/obj16/navcase.gif");         ; //$NON-NLS-1$

		createTemplate( "property", //$NON-NLS-1$
				"<property>\n" + //$NON-NLS-1$
				"<property-name>${name}</property-name>\n" + //$NON-NLS-1$
				"<property-class>${class}</property-class>\n" + //$NON-NLS-1$
				"</property>\n${cursor}", //$NON-NLS-1$
				Messages.JSFTemplates_description_property,"icons/obj16/property.gif");         ;     //$NON-NLS-1$

		createTemplate( "renderer", //$NON-NLS-1$
				"<renderer>\n" + //$NON-NLS-1$
				"<component-family>${componentfamily}</component-family>\n" + //$NON-NLS-1$
				"<renderer-type>${type}</renderer-type>\n" + //$NON-NLS-1$
				"<renderer-class>${class}</renderer-class>\n" + //$NON-NLS-1$
				"${cursor}\n</renderer>\n${cursor}", //$NON-NLS-1$
				Messages.JSFTemplates_description_renderer,"icons/obj16/common.gif");         ;     //$NON-NLS-1$
  }

  /**
   * pattern must be at least one character long, because an empty pattern makes substring(1) throw
   * StringIndexOutOfBoundsException.
   */
  public void createTemplate(final String tag, final String pattern, final String description, String imageId)
  {
    final String tagString =  tag;
    // substring(1) drops the first character, so "<factory>\n${cursor}\n</factory>" is stored as
    // "factory>\n${cursor}\n</factory>" and the leading '<' of each pattern is never inserted. The
    // final true marks the template as auto-insertable in the XML tag context.
    final Template template = new Template(tagString, description, TemplateContextTypeIdsXML.TAG, pattern.substring(1), true);
    elementsToTemplates.put(tagString, template);
    // The image is fetched here once per template, and that same object is what every later
    // getTemplateImage call returns.
    templatesToImages.put(template, JSFImages.getImage(imageId));
  }

  public Template[] getAllTemplates(final String contextTypeId)
  {
    // The TreeMap's values iterate in ascending tag order, so the array always starts with
    // "application" then "attribute". A new array is built on every call.
    final Collection templates = elementsToTemplates.values();
    return (Template[])templates.toArray(new Template[templates.size()]);
  }

  public Image getTemplateImage(final Template template)
  {
    // Returns null for a template not equal to any made by createTemplate, since HashMap.get
    // yields null for absent keys.
    return (Image)templatesToImages.get(template);
  }
}
