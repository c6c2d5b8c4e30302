package com.privavik.eclipse.jsf.facesmodel;

import java.io.IOException;
import java.io.StringReader;

import javax.faces.context.ExternalContext;

import org.apache.commons.digester.Digester;
import org.apache.myfaces.config.impl.digester.elements.ListEntries;
import org.apache.myfaces.config.impl.digester.elements.MapEntries;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Reads the source of a faces-config element (a whole config, or one of its children such as a
 * managed-bean or a navigation-rule as the editor's outline selects it) into the tool's model
 * objects, with their descriptions and display names.
 */
public class DigesterEditConfigUnmarshaller {

    /** The children of faces-config, each with the model class it becomes and its adder on FacesConfig. */
    private static final Object[][] TOP_ELEMENTS = {
        {"application", Application.class, "addApplication"}, //$NON-NLS-1$ //$NON-NLS-2$
        {"component", Component.class, "addComponent"}, //$NON-NLS-1$ //$NON-NLS-2$
        {"converter", Converter.class, "addConverter"}, //$NON-NLS-1$ //$NON-NLS-2$
        {"factory", Factory.class, "addFactory"}, //$NON-NLS-1$ //$NON-NLS-2$
        {"lifecycle", Lifecycle.class, "addLifecycle"}, //$NON-NLS-1$ //$NON-NLS-2$
        {"managed-bean", ManagedBean.class, "addManagedBean"}, //$NON-NLS-1$ //$NON-NLS-2$
        {"navigation-rule", NavigationRule.class, "addNavigationRule"}, //$NON-NLS-1$ //$NON-NLS-2$
        {"referenced-bean", ReferencedBean.class, "addReferencedBean"}, //$NON-NLS-1$ //$NON-NLS-2$
        {"render-kit", RenderKit.class, "addRenderKit"}, //$NON-NLS-1$ //$NON-NLS-2$
        {"validator", Validator.class, "addValidator"}, //$NON-NLS-1$ //$NON-NLS-2$
    };

    private final Digester digester;

    /**
     * @param theContext unused by the editor, which reads no config from a running application;
     *            null is accepted
     */
    public DigesterEditConfigUnmarshaller(ExternalContext theContext) {
        digester = new Digester();
        digester.setNamespaceAware(false);
        digester.setValidating(false);
        // A config's DOCTYPE names the DTD by URL: it is not fetched.
        digester.setEntityResolver(new EntityResolver() {
            public InputSource resolveEntity(String publicId, String systemId) {
                return new InputSource(new StringReader("")); //$NON-NLS-1$
            }
        });

        digester.addObjectCreate("faces-config", FacesConfig.class); //$NON-NLS-1$
        for (int i = 0; i < TOP_ELEMENTS.length; i++) {
            String name = (String) TOP_ELEMENTS[i][0];
            digester.addObjectCreate(name, (Class) TOP_ELEMENTS[i][1]);
            digester.addObjectCreate("faces-config/" + name, (Class) TOP_ELEMENTS[i][1]); //$NON-NLS-1$
            digester.addSetNext("faces-config/" + name, (String) TOP_ELEMENTS[i][2]); //$NON-NLS-1$
        }

        digester.addCallMethod("*/description", "addDescription", 0); //$NON-NLS-1$ //$NON-NLS-2$
        digester.addCallMethod("*/display-name", "addDisplayName", 0); //$NON-NLS-1$ //$NON-NLS-2$

        digester.addCallMethod("*/application/action-listener", "addActionListener", 0); //$NON-NLS-1$ //$NON-NLS-2$
        digester.addCallMethod("*/application/default-render-kit-id", "addDefaultRenderkitId", 0); //$NON-NLS-1$ //$NON-NLS-2$
        digester.addCallMethod("*/application/message-bundle", "addMessageBundle", 0); //$NON-NLS-1$ //$NON-NLS-2$
        digester.addCallMethod("*/application/navigation-handler", "addNavigationHandler", 0); //$NON-NLS-1$ //$NON-NLS-2$
        digester.addCallMethod("*/application/view-handler", "addViewHandler", 0); //$NON-NLS-1$ //$NON-NLS-2$
        digester.addCallMethod("*/application/state-manager", "addStateManager", 0); //$NON-NLS-1$ //$NON-NLS-2$
        digester.addCallMethod("*/application/property-resolver", "addPropertyResolver", 0); //$NON-NLS-1$ //$NON-NLS-2$
        digester.addCallMethod("*/application/variable-resolver", "addVariableResolver", 0); //$NON-NLS-1$ //$NON-NLS-2$
        digester.addObjectCreate("*/application/locale-config", LocaleConfig.class); //$NON-NLS-1$
        digester.addSetNext("*/application/locale-config", "addLocaleConfig"); //$NON-NLS-1$ //$NON-NLS-2$
        digester.addCallMethod("*/locale-config/default-locale", "setDefaultLocale", 0); //$NON-NLS-1$ //$NON-NLS-2$
        digester.addCallMethod("*/locale-config/supported-locale", "addSupportedLocale", 0); //$NON-NLS-1$ //$NON-NLS-2$

        digester.addCallMethod("*/component/component-type", "setComponentType", 0); //$NON-NLS-1$ //$NON-NLS-2$
        digester.addCallMethod("*/component/component-class", "setComponentClass", 0); //$NON-NLS-1$ //$NON-NLS-2$

        digester.addCallMethod("*/converter/converter-id", "setConverterId", 0); //$NON-NLS-1$ //$NON-NLS-2$
        digester.addCallMethod("*/converter/converter-for-class", "setForClass", 0); //$NON-NLS-1$ //$NON-NLS-2$
        digester.addCallMethod("*/converter/converter-class", "setConverterClass", 0); //$NON-NLS-1$ //$NON-NLS-2$

        digester.addCallMethod("*/factory/application-factory", "addApplicationFactory", 0); //$NON-NLS-1$ //$NON-NLS-2$
        digester.addCallMethod("*/factory/faces-context-factory", "addFacesContextFactory", 0); //$NON-NLS-1$ //$NON-NLS-2$
        digester.addCallMethod("*/factory/lifecycle-factory", "addLifecycleFactory", 0); //$NON-NLS-1$ //$NON-NLS-2$
        digester.addCallMethod("*/factory/render-kit-factory", "addRenderkitFactory", 0); //$NON-NLS-1$ //$NON-NLS-2$

        digester.addCallMethod("*/lifecycle/phase-listener", "addPhaseListener", 0); //$NON-NLS-1$ //$NON-NLS-2$

        digester.addCallMethod("*/managed-bean/managed-bean-name", "setName", 0); //$NON-NLS-1$ //$NON-NLS-2$
        digester.addCallMethod("*/managed-bean/managed-bean-class", "setBeanClass", 0); //$NON-NLS-1$ //$NON-NLS-2$
        digester.addCallMethod("*/managed-bean/managed-bean-scope", "setScope", 0); //$NON-NLS-1$ //$NON-NLS-2$
        digester.addObjectCreate("*/managed-bean/managed-property", ManagedProperty.class); //$NON-NLS-1$
        digester.addSetNext("*/managed-bean/managed-property", "addProperty"); //$NON-NLS-1$ //$NON-NLS-2$
        digester.addCallMethod("*/managed-property/property-name", "setPropertyName", 0); //$NON-NLS-1$ //$NON-NLS-2$
        digester.addCallMethod("*/managed-property/property-class", "setPropertyClass", 0); //$NON-NLS-1$ //$NON-NLS-2$
        digester.addCallMethod("*/managed-property/null-value", "setNullValue"); //$NON-NLS-1$ //$NON-NLS-2$
        digester.addCallMethod("*/managed-property/value", "setValue", 0); //$NON-NLS-1$ //$NON-NLS-2$
        addEntriesRules("*/managed-bean"); //$NON-NLS-1$
        addEntriesRules("*/managed-property"); //$NON-NLS-1$

        digester.addCallMethod("*/navigation-rule/from-view-id", "setFromViewId", 0); //$NON-NLS-1$ //$NON-NLS-2$
        digester.addObjectCreate("*/navigation-rule/navigation-case", NavigationCase.class); //$NON-NLS-1$
        digester.addSetNext("*/navigation-rule/navigation-case", "addNavigationCase"); //$NON-NLS-1$ //$NON-NLS-2$
        digester.addObjectCreate("navigation-case", NavigationCase.class); //$NON-NLS-1$
        digester.addCallMethod("*/navigation-case/from-action", "setFromAction", 0); //$NON-NLS-1$ //$NON-NLS-2$
        digester.addCallMethod("*/navigation-case/from-outcome", "setFromOutcome", 0); //$NON-NLS-1$ //$NON-NLS-2$
        digester.addCallMethod("*/navigation-case/to-view-id", "setToViewId", 0); //$NON-NLS-1$ //$NON-NLS-2$
        digester.addCallMethod("*/navigation-case/redirect", "setRedirect"); //$NON-NLS-1$ //$NON-NLS-2$

        digester.addCallMethod("*/referenced-bean/referenced-bean-name", "setReferencedBeanName", 0); //$NON-NLS-1$ //$NON-NLS-2$
        digester.addCallMethod("*/referenced-bean/referenced-bean-class", "setReferencedBeanClass", 0); //$NON-NLS-1$ //$NON-NLS-2$

        digester.addCallMethod("*/render-kit/render-kit-id", "setId", 0); //$NON-NLS-1$ //$NON-NLS-2$
        digester.addCallMethod("*/render-kit/render-kit-class", "setRenderKitClass", 0); //$NON-NLS-1$ //$NON-NLS-2$
        digester.addObjectCreate("*/render-kit/renderer", Renderer.class); //$NON-NLS-1$
        digester.addSetNext("*/render-kit/renderer", "addRenderer"); //$NON-NLS-1$ //$NON-NLS-2$
        digester.addCallMethod("*/renderer/component-family", "setComponentFamily", 0); //$NON-NLS-1$ //$NON-NLS-2$
        digester.addCallMethod("*/renderer/renderer-type", "setRendererType", 0); //$NON-NLS-1$ //$NON-NLS-2$
        digester.addCallMethod("*/renderer/renderer-class", "setRendererClass", 0); //$NON-NLS-1$ //$NON-NLS-2$

        digester.addCallMethod("*/validator/validator-id", "setValidatorId", 0); //$NON-NLS-1$ //$NON-NLS-2$
        digester.addCallMethod("*/validator/validator-class", "setValidatorClass", 0); //$NON-NLS-1$ //$NON-NLS-2$

        digester.addObjectCreate("*/attribute", Attribute.class); //$NON-NLS-1$
        digester.addSetNext("*/attribute", "addAttribute"); //$NON-NLS-1$ //$NON-NLS-2$
        digester.addCallMethod("*/attribute/attribute-name", "setAttributeName", 0); //$NON-NLS-1$ //$NON-NLS-2$
        digester.addCallMethod("*/attribute/attribute-class", "setAttributeClass", 0); //$NON-NLS-1$ //$NON-NLS-2$
        digester.addCallMethod("*/attribute/default-value", "setDefaultValue", 0); //$NON-NLS-1$ //$NON-NLS-2$
        digester.addCallMethod("*/attribute/suggested-value", "setSuggestedValue", 0); //$NON-NLS-1$ //$NON-NLS-2$
        digester.addObjectCreate("*/property", Property.class); //$NON-NLS-1$
        digester.addSetNext("*/property", "addProperty"); //$NON-NLS-1$ //$NON-NLS-2$
        digester.addCallMethod("*/property/property-name", "setPropertyName", 0); //$NON-NLS-1$ //$NON-NLS-2$
        digester.addCallMethod("*/property/property-class", "setPropertyClass", 0); //$NON-NLS-1$ //$NON-NLS-2$
        digester.addCallMethod("*/property/default-value", "setDefaultValue", 0); //$NON-NLS-1$ //$NON-NLS-2$
        digester.addCallMethod("*/property/suggested-value", "setSuggestedValue", 0); //$NON-NLS-1$ //$NON-NLS-2$
    }

    private void addEntriesRules(String theOwner) {
        String map = theOwner + "/map-entries"; //$NON-NLS-1$
        digester.addObjectCreate(map, MapEntries.class);
        digester.addSetNext(map, "setMapEntries"); //$NON-NLS-1$
        digester.addCallMethod(map + "/key-class", "setKeyClass", 0); //$NON-NLS-1$ //$NON-NLS-2$
        digester.addCallMethod(map + "/value-class", "setValueClass", 0); //$NON-NLS-1$ //$NON-NLS-2$
        digester.addObjectCreate(map + "/map-entry", MapEntries.Entry.class); //$NON-NLS-1$
        digester.addSetNext(map + "/map-entry", "addEntry"); //$NON-NLS-1$ //$NON-NLS-2$
        digester.addCallMethod(map + "/map-entry/key", "setKey", 0); //$NON-NLS-1$ //$NON-NLS-2$
        digester.addCallMethod(map + "/map-entry/value", "setValue", 0); //$NON-NLS-1$ //$NON-NLS-2$
        digester.addCallMethod(map + "/map-entry/null-value", "setNullValue"); //$NON-NLS-1$ //$NON-NLS-2$
        String list = theOwner + "/list-entries"; //$NON-NLS-1$
        digester.addObjectCreate(list, ListEntries.class);
        digester.addSetNext(list, "setListEntries"); //$NON-NLS-1$
        digester.addCallMethod(list + "/value-class", "setValueClass", 0); //$NON-NLS-1$ //$NON-NLS-2$
        digester.addObjectCreate(list + "/value", ListEntries.Entry.class); //$NON-NLS-1$
        digester.addSetNext(list + "/value", "addEntry"); //$NON-NLS-1$ //$NON-NLS-2$
        digester.addCallMethod(list + "/value", "setValue", 0); //$NON-NLS-1$ //$NON-NLS-2$
        digester.addObjectCreate(list + "/null-value", ListEntries.Entry.class); //$NON-NLS-1$
        digester.addSetNext(list + "/null-value", "addEntry"); //$NON-NLS-1$ //$NON-NLS-2$
        digester.addCallMethod(list + "/null-value", "setNullValue"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Returns the model object of the fragment's root element (a FacesConfig for a whole config).
     */
    public Object getFacesConfigElement(String theXMLFragment) throws IOException, SAXException {
        digester.clear();
        return digester.parse(new StringReader(theXMLFragment));
    }
}
