package com.privavik.eclipse.jsf.facesmodel;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.apache.myfaces.config.element.ListEntries;
import org.apache.myfaces.config.element.ListEntry;
import org.apache.myfaces.config.element.MapEntries;
import org.apache.myfaces.config.element.MapEntry;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Turns faces-config model objects into elements of a config document, with their children in
 * the order the faces-config DTD gives: descriptions and display names first, then the element's
 * own values. A value that is null gives no child element.
 */
public class ModelXMLTransformerUtil {

    private ModelXMLTransformerUtil() {
    }

    public static Element application2XML(Application theApplication, Document theDocument) {
        Element element = theDocument.createElement("application");
        addTexts(element, "action-listener", theApplication.getActionListener());
        addTexts(element, "default-render-kit-id", theApplication.getDefaultRenderkitId());
        addTexts(element, "message-bundle", theApplication.getMessageBundle());
        addTexts(element, "navigation-handler", theApplication.getNavigationHandler());
        addTexts(element, "view-handler", theApplication.getViewHandler());
        addTexts(element, "state-manager", theApplication.getStateManager());
        addTexts(element, "property-resolver", theApplication.getPropertyResolver());
        addTexts(element, "variable-resolver", theApplication.getVariableResolver());
        for (Iterator it = theApplication.getLocaleConfig().iterator(); it.hasNext();) {
            org.apache.myfaces.config.impl.digester.elements.LocaleConfig locales =
                    (org.apache.myfaces.config.impl.digester.elements.LocaleConfig) it.next();
            Element localeConfig = addChild(element, "locale-config");
            addText(localeConfig, "default-locale", locales.getDefaultLocale());
            addTexts(localeConfig, "supported-locale", locales.getSupportedLocales());
        }
        return element;
    }

    public static Element component2XML(Component theComponent, Document theDocument) {
        Element element = theDocument.createElement("component");
        addToolSupport(element, theComponent);
        addText(element, "component-type", theComponent.getComponentType());
        addText(element, "component-class", theComponent.getComponentClass());
        addAttributesAndProperties(element, theComponent.getAttributes(), theComponent.getProperties());
        return element;
    }

    public static Element converter2XML(Converter theConverter, Document theDocument) {
        Element element = theDocument.createElement("converter");
        addToolSupport(element, theConverter);
        addText(element, "converter-id", theConverter.getConverterId());
        addText(element, "converter-for-class", theConverter.getForClass());
        addText(element, "converter-class", theConverter.getConverterClass());
        addAttributesAndProperties(element, theConverter.getAttributes(), theConverter.getProperties());
        return element;
    }

    public static Element factory2XML(Factory theFactory, Document theDocument) {
        Element element = theDocument.createElement("factory");
        addTexts(element, "application-factory", theFactory.getApplicationFactory());
        addTexts(element, "faces-context-factory", theFactory.getFacesContextFactory());
        addTexts(element, "lifecycle-factory", theFactory.getLifecycleFactory());
        addTexts(element, "render-kit-factory", theFactory.getRenderkitFactory());
        return element;
    }

    public static Element lifecycle2XML(Lifecycle theLifecycle, Document theDocument) {
        Element element = theDocument.createElement("lifecycle");
        addTexts(element, "phase-listener", theLifecycle.getPhaseListeners());
        return element;
    }

    public static Element managedBean2XML(ManagedBean theBean, Document theDocument) {
        Element element = theDocument.createElement("managed-bean");
        addToolSupport(element, theBean);
        addText(element, "managed-bean-name", theBean.getManagedBeanName());
        addText(element, "managed-bean-class", theBean.getManagedBeanClassName());
        addText(element, "managed-bean-scope", theBean.getManagedBeanScope());
        if (theBean.getMapEntries() != null) {
            addMapEntries(element, theBean.getMapEntries());
        } else if (theBean.getListEntries() != null) {
            addListEntries(element, theBean.getListEntries());
        } else {
            for (Iterator it = theBean.getManagedProperties(); it.hasNext();) {
                element.appendChild(managedProperty2XML((ManagedProperty) it.next(), theDocument));
            }
        }
        return element;
    }

    /**
     * The property's value is one of map entries, list entries, a null value or a plain value, in
     * that order of precedence.
     */
    public static Element managedProperty2XML(ManagedProperty theProperty, Document theDocument) {
        Element element = theDocument.createElement("managed-property");
        addToolSupport(element, theProperty);
        addText(element, "property-name", theProperty.getPropertyName());
        addText(element, "property-class", theProperty.getPropertyClass());
        if (theProperty.getMapEntries() != null) {
            addMapEntries(element, theProperty.getMapEntries());
        } else if (theProperty.getListEntries() != null) {
            addListEntries(element, theProperty.getListEntries());
        } else if (theProperty.isNullValue()) {
            addChild(element, "null-value");
        } else {
            addText(element, "value", theProperty.getValue());
        }
        return element;
    }

    public static Element navigationRule2XML(NavigationRule theRule, Document theDocument) {
        Element element = theDocument.createElement("navigation-rule");
        addToolSupport(element, theRule);
        addText(element, "from-view-id", theRule.getFromViewId());
        Collection cases = theRule.getNavigationCases();
        if (cases != null) {
            for (Iterator it = cases.iterator(); it.hasNext();) {
                element.appendChild(navigationCase2XML((NavigationCase) it.next(), theDocument));
            }
        }
        return element;
    }

    public static Element navigationCase2XML(NavigationCase theCase, Document theDocument) {
        Element element = theDocument.createElement("navigation-case");
        addToolSupport(element, theCase);
        addText(element, "from-action", theCase.getFromAction());
        addText(element, "from-outcome", theCase.getFromOutcome());
        addText(element, "to-view-id", theCase.getToViewId());
        if (theCase.isRedirect()) {
            addChild(element, "redirect");
        }
        return element;
    }

    public static Element referencedBean2XML(ReferencedBean theBean, Document theDocument) {
        Element element = theDocument.createElement("referenced-bean");
        addToolSupport(element, theBean);
        addText(element, "referenced-bean-name", theBean.getReferencedBeanName());
        addText(element, "referenced-bean-class", theBean.getReferencedBeanClass());
        return element;
    }

    public static Element renderKit2XML(RenderKit theRenderKit, Document theDocument) {
        Element element = theDocument.createElement("render-kit");
        addToolSupport(element, theRenderKit);
        addText(element, "render-kit-id", theRenderKit.getId());
        addText(element, "render-kit-class", theRenderKit.getRenderKitClass());
        for (Iterator it = theRenderKit.getRenderers(); it.hasNext();) {
            element.appendChild(renderer2XML((Renderer) it.next(), theDocument));
        }
        return element;
    }

    public static Element renderer2XML(Renderer theRenderer, Document theDocument) {
        Element element = theDocument.createElement("renderer");
        addToolSupport(element, theRenderer);
        addText(element, "component-family", theRenderer.getComponentFamily());
        addText(element, "renderer-type", theRenderer.getRendererType());
        addText(element, "renderer-class", theRenderer.getRendererClass());
        addAttributesAndProperties(element, theRenderer.getAttributes(), null);
        return element;
    }

    public static Element validator2XML(Validator theValidator, Document theDocument) {
        Element element = theDocument.createElement("validator");
        addToolSupport(element, theValidator);
        addText(element, "validator-id", theValidator.getValidatorId());
        addText(element, "validator-class", theValidator.getValidatorClass());
        addAttributesAndProperties(element, theValidator.getAttributes(), theValidator.getProperties());
        return element;
    }

    public static Element attribute2XML(org.apache.myfaces.config.impl.digester.elements.Attribute theAttribute,
            Document theDocument) {
        Element element = theDocument.createElement("attribute");
        addTexts(element, "description", theAttribute.getDescriptions());
        addTexts(element, "display-name", theAttribute.getDisplayNames());
        addText(element, "attribute-name", theAttribute.getAttributeName());
        addText(element, "attribute-class", theAttribute.getAttributeClass());
        addText(element, "default-value", theAttribute.getDefaultValue());
        addText(element, "suggested-value", theAttribute.getSuggestedValue());
        return element;
    }

    public static Element property2XML(org.apache.myfaces.config.impl.digester.elements.Property theProperty,
            Document theDocument) {
        Element element = theDocument.createElement("property");
        addTexts(element, "description", theProperty.getDescriptions());
        addTexts(element, "display-name", theProperty.getDisplayNames());
        addText(element, "property-name", theProperty.getPropertyName());
        addText(element, "property-class", theProperty.getPropertyClass());
        addText(element, "default-value", theProperty.getDefaultValue());
        addText(element, "suggested-value", theProperty.getSuggestedValue());
        return element;
    }

    private static void addToolSupport(Element theElement, IJSFToolSupport theModel) {
        addTexts(theElement, "description", theModel.getDescriptions());
        addTexts(theElement, "display-name", theModel.getDisplayNames());
    }

    private static void addAttributesAndProperties(Element theElement, Iterator theAttributes, Iterator theProperties) {
        Document document = theElement.getOwnerDocument();
        while (theAttributes != null && theAttributes.hasNext()) {
            theElement.appendChild(attribute2XML(
                    (org.apache.myfaces.config.impl.digester.elements.Attribute) theAttributes.next(), document));
        }
        while (theProperties != null && theProperties.hasNext()) {
            theElement.appendChild(property2XML(
                    (org.apache.myfaces.config.impl.digester.elements.Property) theProperties.next(), document));
        }
    }

    private static void addMapEntries(Element theElement, MapEntries theEntries) {
        Element mapEntries = addChild(theElement, "map-entries");
        addText(mapEntries, "key-class", theEntries.getKeyClass());
        addText(mapEntries, "value-class", theEntries.getValueClass());
        for (Iterator it = theEntries.getMapEntries(); it.hasNext();) {
            MapEntry entry = (MapEntry) it.next();
            Element mapEntry = addChild(mapEntries, "map-entry");
            addText(mapEntry, "key", entry.getKey());
            if (entry.isNullValue()) {
                addChild(mapEntry, "null-value");
            } else {
                addText(mapEntry, "value", entry.getValue());
            }
        }
    }

    private static void addListEntries(Element theElement, ListEntries theEntries) {
        Element listEntries = addChild(theElement, "list-entries");
        addText(listEntries, "value-class", theEntries.getValueClass());
        for (Iterator it = theEntries.getListEntries(); it.hasNext();) {
            ListEntry entry = (ListEntry) it.next();
            if (entry.isNullValue()) {
                addChild(listEntries, "null-value");
            } else {
                addText(listEntries, "value", entry.getValue());
            }
        }
    }

    private static Element addChild(Element theParent, String theName) {
        Element child = theParent.getOwnerDocument().createElement(theName);
        theParent.appendChild(child);
        return child;
    }

    private static void addText(Element theParent, String theName, String theValue) {
        if (theValue != null) {
            addChild(theParent, theName).appendChild(theParent.getOwnerDocument().createTextNode(theValue));
        }
    }

    private static void addTexts(Element theParent, String theName, List theValues) {
        if (theValues != null) {
            addTexts(theParent, theName, theValues.iterator());
        }
    }

    private static void addTexts(Element theParent, String theName, Iterator theValues) {
        while (theValues != null && theValues.hasNext()) {
            addText(theParent, theName, (String) theValues.next());
        }
    }
}
