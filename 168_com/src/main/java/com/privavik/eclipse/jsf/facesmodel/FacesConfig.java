package com.privavik.eclipse.jsf.facesmodel;

import java.util.ArrayList;
import java.util.List;

import org.jdom.DocType;
import org.jdom.Document;
import org.jdom.Element;

/**
 * The faces-config root of the model: what the unmarshaller reads from a whole config file, and
 * the empty config document that a new faces-config file starts from.
 */
public class FacesConfig extends org.apache.myfaces.config.impl.digester.elements.FacesConfig {

    /** The DOCTYPE of a JSF 1.1 faces-config file. */
    public static final String PUBLIC_ID = "-//Sun Microsystems, Inc.//DTD JavaServer Faces Config 1.1//EN"; //$NON-NLS-1$

    public static final String SYSTEM_ID = "http://java.sun.com/dtd/web-facesconfig_1_1.dtd"; //$NON-NLS-1$

    private final DocType docType;

    private final List components = new ArrayList();

    private final List validators = new ArrayList();

    private final List lifecycles = new ArrayList();

    private final List referencedBeans = new ArrayList();

    public FacesConfig() {
        this(null);
    }

    /**
     * @param theDocType the DOCTYPE that toDocument gives the document; null for JSF 1.1's
     */
    public FacesConfig(DocType theDocType) {
        docType = theDocType;
    }

    /**
     * A faces-config document with an empty root element.
     */
    public Document toDocument() {
        DocType type = docType != null ? (DocType) docType.clone()
                : new DocType("faces-config", PUBLIC_ID, SYSTEM_ID); //$NON-NLS-1$
        return new Document(new Element("faces-config"), type); //$NON-NLS-1$
    }

    public void addComponent(Component theComponent) {
        components.add(theComponent);
        addComponent(theComponent.getComponentType(), theComponent.getComponentClass());
    }

    public List getComponentElements() {
        return components;
    }

    public void addValidator(Validator theValidator) {
        validators.add(theValidator);
        addValidator(theValidator.getValidatorId(), theValidator.getValidatorClass());
    }

    public List getValidatorElements() {
        return validators;
    }

    public void addLifecycle(Lifecycle theLifecycle) {
        lifecycles.add(theLifecycle);
        for (java.util.Iterator it = theLifecycle.getPhaseListeners(); it.hasNext();) {
            addLifecyclePhaseListener((String) it.next());
        }
    }

    public List getLifecycles() {
        return lifecycles;
    }

    public void addReferencedBean(ReferencedBean theBean) {
        referencedBeans.add(theBean);
    }

    public List getReferencedBeans() {
        return referencedBeans;
    }
}
