/*
 * Detects duplicate identifiers in a JSF configuration and reports each duplicate through
 * ValidationProxy. Each validate method takes one identifying child value from the element and
 * hands it to checkId. That value is a component type, converter id or class, bean name, render
 * kit id or validator id. checkId keeps the first occurrence of every trimmed value in a map and
 * reports any later match. The maps for these top-level identifiers are fields, so they gather
 * values across every element and file passed in until resetState clears them. Attribute, property
 * and renderer names are checked in fresh maps scoped to one enclosing element.
 */
package com.privavik.eclipse.jsf.validation;

import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.jsf.Messages;

import java.text.MessageFormat;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.core.runtime.CoreException;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class IDValidationRule implements ValidationRule {

    /**
     * Records where an identifier was first seen and with which proxy, so a later duplicate can
     * also mark the first occurrence in its own file; reported keeps that first occurrence from
     * being marked more than once.
     */
    private static final class NodeAndProxy {
        public final Node            node;
        public final ValidationProxy proxy;
        public boolean               reported = false;

        public NodeAndProxy(Node node, ValidationProxy proxy) {
            this.node = node;
            this.proxy = proxy;
        }
    }

    /**
     * Reads the text of the single descendant named nameTag and passes it to the string overload.
     * Nothing is checked in four cases: there are zero or several such descendants; that
     * descendant has other than exactly one child; that child is not a plain text node (for
     * example a CDATA section or an element); or Util.isNullOrEmpty reports the text.
     */
    private static void checkId(Element element, String nameTag, Map ids,
            String problemId, String problemMessage, ValidationProxy proxy)
            throws CoreException {
        NodeList elementsByTagName = element.getElementsByTagName(nameTag);
        if (elementsByTagName.getLength() == 1) {
            Node name = elementsByTagName.item(0);
            NodeList childNodes = name.getChildNodes();
            if (childNodes.getLength() == 1) {
                Node node = childNodes.item(0);
                if (node.getNodeType() == Node.TEXT_NODE) {
                    String nameValue = node.getNodeValue();
                    if (!Util.isNullOrEmpty(nameValue)) {
                        checkId(nameValue, node, proxy, ids, problemId,
                                problemMessage);
                    }
                }
            }
        }
    }

    private static void checkId(String idElement, Node node,
            ValidationProxy proxy, Map existingIds, String problemId,
            String problemDescriptionPattern) throws CoreException {
        // Values are compared after trimming, so " foo " and "foo" collide, and the TreeMap
        // compares strings case-sensitively.
        String id = idElement.trim();
        // With three occurrences of "foo", the first is stored. The second reports itself and,
        // since reported is still false, the first too. The third reports only itself.
        if (existingIds.containsKey(id)) {
            String problem = format(problemDescriptionPattern, id);
            proxy.reportProblem(problemId, node, problem);

            NodeAndProxy struct = (NodeAndProxy) existingIds.get(id);
            if (!struct.reported) {
                struct.proxy.reportProblem(problemId, struct.node, problem);
                struct.reported = true;
            }
        } else {
            // Only the first occurrence is stored, so every later duplicate is reported against
            // that one node.
            existingIds.put(id, new NodeAndProxy(node, proxy));
        }
    }

    /**
     * MessageFormat puts the value in place of argument {0} of the localized pattern.
     */
    private static String format(String pattern, String parameter) {
        return MessageFormat.format(pattern, new String[] { parameter });
    }

    /**
     * Each problem id below is this class name, a dot and a suffix; ValidationProxy stores it on
     * the marker under ValidationBuilder.MARKER_PROBLEM_ID.
     */
    private static final String ID_PREFIX               = IDValidationRule.class.getName()
                                                                + ".";
    private static final String MESSAGE_RENDERER         = Messages.IDValidationRule_error_duplicated_renderer;
    private static final String MESSAGE_ATTRIBUTE_NAME   = Messages.IDValidationRule_error_duplicated_attribute;
    private static final String MESSAGE_COMPONENT_TYPE   = Messages.IDValidationRule_error_duplicated_component;
    private static final String MESSAGE_CONVERTER_ID     = Messages.IDValidationRule_error_duplicated_converter;
    private static final String MESSAGE_RENDERKIT_ID     = Messages.IDValidationRule_error_duplicated_renderkit;
    private static final String MESSAGE_VALIDATOR_ID     = Messages.IDValidationRule_error_duplicated_validator;
    private static final String MESSAGE_MBEAN_NAME       = Messages.IDValidationRule_error_duplicated_managed_bean;
    private static final String MESSAGE_RBEAN_NAME       = Messages.IDValidationRule_error_duplicated_referenced_bean;
    private static final String MESSAGE_PROPERTY_NAME    = Messages.IDValidationRule_error_duplicated_property;

    private static final String PROBLEM_ATTRIBUTE_NAME   = ID_PREFIX
                                                                + "AttributeName";
    private static final String PROBLEM_RENDERER         = ID_PREFIX
                                                                + "Renderer";
    private static final String PROBLEM_COMPONENT_TYPE   = ID_PREFIX
                                                                + "ComponentType";
    private static final String PROBLEM_CONVERTER_ID     = ID_PREFIX
                                                                + "ConverterID";
    private static final String PROBLEM_RENDERKIT_ID     = ID_PREFIX
                                                                + "RenderKitID";
    private static final String PROBLEM_VALIDATOR_ID     = ID_PREFIX
                                                                + "ValidatorID";
    private static final String PROBLEM_MBEAN_NAME       = ID_PREFIX
                                                                + "ManagedBean";
    private static final String PROBLEM_RBEAN_NAME       = ID_PREFIX
                                                                + "ReferencedBean";
    private static final String PROBLEM_PROPERTY_NAME    = ID_PREFIX
                                                                + "Property";

    /**
     * Keys are trimmed identifier values and values are NodeAndProxy records. The maps persist
     * until resetState, so duplicates are found across all elements and files validated in
     * between.
     */
    private final Map           componentTypes           = new TreeMap();
    private final Map           converterIds             = new TreeMap();
    private final Map           managedBeanIds           = new TreeMap();
    private final Map           referencedBeanIds        = new TreeMap();
    private final Map           validatorIds             = new TreeMap();
    private final Map           renderkitIds             = new TreeMap();

    /**
     * A fresh map per call means attribute names only clash within one element;
     * getElementsByTagName returns all descendants, so nested attribute elements are included as
     * well.
     */
    private void checkAttributes(Element element, ValidationProxy proxy)
            throws CoreException {
        NodeList attributes = element.getElementsByTagName("attribute"); //$NON-NLS-1$
        Map attributeNames = new TreeMap();
        for (int i = 0; i < attributes.getLength(); i++) {
            checkId((Element) attributes.item(i), "attribute-name", //$NON-NLS-1$
                    attributeNames, PROBLEM_ATTRIBUTE_NAME, MESSAGE_ATTRIBUTE_NAME, proxy);
        }
    }

    /**
     * Same scoping as checkAttributes, keyed on the property-name of every descendant property
     * element.
     */
    private void checkProperties(Element element, ValidationProxy proxy)
            throws CoreException {
        NodeList properties = element.getElementsByTagName("property"); //$NON-NLS-1$
        Map propertyNames = new TreeMap();
        for (int i = 0; i < properties.getLength(); i++) {
            checkId((Element) properties.item(i), "property-name", //$NON-NLS-1$
                    propertyNames, PROBLEM_PROPERTY_NAME, MESSAGE_PROPERTY_NAME, proxy);
        }
    }

    /**
     * ValidationBuilder calls this after running the rule over all of a project's configs, so
     * identifiers from one pass do not produce duplicates in the next.
     */
    public void resetState() {
        this.componentTypes.clear();
        this.converterIds.clear();
        this.managedBeanIds.clear();
        this.referencedBeanIds.clear();
        this.renderkitIds.clear();
        this.validatorIds.clear();
    }

    /**
     * Application, factory, lifecycle and navigation-rule elements have no identifiers checked by
     * this rule, so these methods do nothing.
     */
    public void validateApplication(Element element, ValidationProxy proxy)
            throws CoreException {
    }

    public void validateComponent(Element element, ValidationProxy proxy)
            throws CoreException {
        checkId(element, "component-type", this.componentTypes, //$NON-NLS-1$
                PROBLEM_COMPONENT_TYPE, MESSAGE_COMPONENT_TYPE, proxy);
        checkAttributes(element, proxy);
        checkProperties(element, proxy);
    }

    public void validateConverter(Element element, ValidationProxy proxy)
            throws CoreException {
        // converter-for-class and converter-id share the converterIds map, so a value counts as a
        // duplicate whether it appeared earlier as a class or as an id.
        checkId(element, "converter-for-class", this.converterIds, //$NON-NLS-1$
                PROBLEM_CONVERTER_ID, MESSAGE_CONVERTER_ID, proxy);
        checkId(element, "converter-id", this.converterIds, //$NON-NLS-1$
                PROBLEM_CONVERTER_ID, MESSAGE_CONVERTER_ID, proxy);
        checkAttributes(element, proxy);
        checkProperties(element, proxy);
    }

    public void validateFactory(Element element, ValidationProxy proxy)
            throws CoreException {
    }

    public void validateLifecycle(Element element, ValidationProxy proxy)
            throws CoreException {
    }

    public void validateManagedBean(Element element, ValidationProxy proxy)
            throws CoreException {
        checkId(element, "managed-bean-name", this.managedBeanIds, //$NON-NLS-1$
                PROBLEM_MBEAN_NAME, MESSAGE_MBEAN_NAME, proxy);

        // Managed properties get their own map per bean but the same problem id and message as
        // component properties.
        NodeList properties = element.getElementsByTagName("managed-property"); //$NON-NLS-1$
        Map propertyNames = new TreeMap();
        for (int i = 0; i < properties.getLength(); i++) {
            checkId((Element) properties.item(i), "property-name", //$NON-NLS-1$
                    propertyNames, PROBLEM_PROPERTY_NAME, MESSAGE_PROPERTY_NAME, proxy);
        }
    }

    public void validateNavigationRule(Element element, ValidationProxy proxy)
            throws CoreException {
    }

    public void validateReferencedBean(Element element, ValidationProxy proxy)
            throws CoreException {
        checkId(element, "referenced-bean-name", this.referencedBeanIds, //$NON-NLS-1$
                PROBLEM_RBEAN_NAME, MESSAGE_RBEAN_NAME, proxy);
    }

    public void validateRenderKit(Element element, ValidationProxy proxy)
            throws CoreException {
        checkId(element, "render-kit-id", this.renderkitIds, //$NON-NLS-1$
                PROBLEM_RENDERKIT_ID, MESSAGE_RENDERKIT_ID, proxy);

        // The map is created per call, so renderer ids need only be unique within this render kit.
        Map rendererNames = new TreeMap();
        NodeList renderers = element.getElementsByTagName("renderer"); //$NON-NLS-1$
        for (int i = 0; i < renderers.getLength(); i++) {
            Element render = (Element) renderers.item(i);
            String name = getElementValue(render, "renderer-type"); //$NON-NLS-1$
            String family = getElementValue(render, "component-family"); //$NON-NLS-1$
            // a renderer is identified by its type together with its component family
            String rendererId = name + "/" + family; //$NON-NLS-1$
            // Skipped only when both parts are empty; a renderer with type "Text" and no family is
            // still checked as "Text/".
            if (name.length() + family.length() > 0) {
                checkId(rendererId, render, proxy, rendererNames,
                        PROBLEM_RENDERER, MESSAGE_RENDERER);
            }
            checkProperties(render, proxy);
        }
    }

    /**
     * Same lookup as the element overload of checkId, but returns the trimmed text, or an empty
     * string whenever that lookup would skip the element.
     */
    private String getElementValue(Element element, String nameTag) {
        String nameString = ""; //$NON-NLS-1$
        NodeList elementsByTagName = element.getElementsByTagName(nameTag);
        if (elementsByTagName.getLength() == 1) {
            Node name = elementsByTagName.item(0);
            NodeList childNodes = name.getChildNodes();
            if (childNodes.getLength() == 1) {
                Node node = childNodes.item(0);
                if (node.getNodeType() == Node.TEXT_NODE) {
                    String nameValue = node.getNodeValue();
                    if (!Util.isNullOrEmpty(nameValue)) {
                        nameString = nameValue.trim();
                    }
                }
            }
        }
        return nameString;
    }

    public void validateValidator(Element element, ValidationProxy proxy)
            throws CoreException {
        checkId(element, "validator-id", this.validatorIds, //$NON-NLS-1$
                PROBLEM_VALIDATOR_ID, MESSAGE_VALIDATOR_ID, proxy);
        checkAttributes(element, proxy);
        checkProperties(element, proxy);
    }
}
