/*
 * Edits a faces configuration held as an XML DOM model. Each add or replace call converts a faces
 * model object to an element, attaches it under the document root, formats it and saves. Every
 * edit runs inside one recording on the model, opened in getDocument and closed in complete with
 * the same object as requester, so the edit is recorded as one change. Subclasses supply the
 * model, the file, saving, releasing and editor opening. validate checks the root of the same
 * model, and runValidationRule walks each kind of element through a ValidationRule.
 */
package com.privavik.eclipse.jsf.modeler.model;

import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.jsf.Messages;
import com.privavik.eclipse.jsf.core.JSFConfigUtil;
import com.privavik.eclipse.jsf.facesmodel.Application;
import com.privavik.eclipse.jsf.facesmodel.Component;
import com.privavik.eclipse.jsf.facesmodel.Converter;
import com.privavik.eclipse.jsf.facesmodel.Factory;
import com.privavik.eclipse.jsf.facesmodel.Lifecycle;
import com.privavik.eclipse.jsf.facesmodel.ManagedBean;
import com.privavik.eclipse.jsf.facesmodel.ModelXMLTransformerUtil;
import com.privavik.eclipse.jsf.facesmodel.NavigationRule;
import com.privavik.eclipse.jsf.facesmodel.ReferencedBean;
import com.privavik.eclipse.jsf.facesmodel.RenderKit;
import com.privavik.eclipse.jsf.facesmodel.Validator;
import com.privavik.eclipse.jsf.validation.ValidationProxy;
import com.privavik.eclipse.jsf.validation.ValidationRule;
import com.privavik.eclipse.jsf.wizards.JSFWizardUtil;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMModel;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class JSFConfig {

    /**
     * Fixed at construction and only read by getName.
     */
    private final String name;

    public JSFConfig(String name) {
        this.name = name;
    }

    /**
     * Shows the pattern shared by all add methods. getDocument begins recording, application2XML
     * builds the element in that document so it can be appended, and the element becomes the last
     * child of the root. complete then formats, saves and ends the recording.
     */
    public void addApplication(Application application) {
        Document document = getDocument(application);
        Element node = ModelXMLTransformerUtil.application2XML(application, document);
        document.getDocumentElement().appendChild(node);
        complete(node, application);
    }

    public void addComponent(Component component) {
        Document document = getDocument(component);
        Element node = ModelXMLTransformerUtil.component2XML(component, document);
        document.getDocumentElement().appendChild(node);
        complete(node, component);
    }

    public void addConverter(Converter converter) {
        Document document = getDocument(converter);
        Element node = ModelXMLTransformerUtil.converter2XML(converter, document);
        document.getDocumentElement().appendChild(node);
        complete(node, converter);
    }

    public void addFactory(Factory factory) {
        Document document = getDocument(factory);
        Element node = ModelXMLTransformerUtil.factory2XML(factory, document);
        document.getDocumentElement().appendChild(node);
        complete(node, factory);
    }

    public void addLifecycle(Lifecycle lifecycle) {
        Document document = getDocument(lifecycle);
        Element node = ModelXMLTransformerUtil.lifecycle2XML(lifecycle, document);
        document.getDocumentElement().appendChild(node);
        complete(node, lifecycle);
    }

    public void addManagedBean(ManagedBean managedBean) {
        Document document = getDocument(managedBean);
        Element node = ModelXMLTransformerUtil.managedBean2XML(managedBean, document);
        document.getDocumentElement().appendChild(node);
        complete(node, managedBean);
    }

    /**
     * Appended after any existing children, so a new rule lands at the end of the root element
     * whatever kinds precede it.
     */
    public void addNavigationRule(NavigationRule navigationRule) {
        Document document = getDocument(navigationRule);
        Element node = ModelXMLTransformerUtil.navigationRule2XML(navigationRule, document);
        document.getDocumentElement().appendChild(node);
        complete(node, navigationRule);
    }

    public void addReferencedBean(ReferencedBean referencedBean) {
        Document document = getDocument(referencedBean);
        Element node = ModelXMLTransformerUtil.referencedBean2XML(referencedBean, document);
        document.getDocumentElement().appendChild(node);
        complete(node, referencedBean);
    }

    public void addRenderKit(RenderKit referencedBean) {
        Document document = getDocument(referencedBean);
        Element node = ModelXMLTransformerUtil.renderKit2XML(referencedBean, document);
        document.getDocumentElement().appendChild(node);
        complete(node, referencedBean);
    }

    public void addValidator(Validator validator) {
        Document document = getDocument(validator);
        Element node = ModelXMLTransformerUtil.validator2XML(validator, document);
        document.getDocumentElement().appendChild(node);
        complete(node, validator);
    }

    /**
     * Formats before saving so the saved content holds the formatted element. The model is kept in
     * a local because a subclass's save may release it, yet endRecording must still reach that
     * model with the requester given to beginRecording.
     */
    private void complete(Element node, Object request) {
        JSFWizardUtil.format(node);
        IDOMModel model = getModel();
        save(model);
        model.endRecording(request);
    }

    /**
     * Must run before the element is built, because the element is created in the returned
     * document. It opens the recording that complete closes; a subclass that caches its model
     * returns the same instance on both calls here.
     */
    private Document getDocument(Object request) {
        getModel().beginRecording(request);
        return getModel().getDocument();
    }

    /**
     * Each edit calls this twice in getDocument and once in complete, and relies on getting the
     * same recording model every time.
     */
    protected abstract IDOMModel getModel();

    public String getName() {
        return name;
    }

    /**
     * Returns the config for the opened editor; the file-backed subclass returns itself.
     */
    public abstract JSFConfig openInEditor(IWorkbenchPage page);

    /**
     * oldNode must be a direct child of the document root. Otherwise replaceChild throws a
     * DOMException after recording has begun, and complete is never reached.
     */
    public void replaceApplication(Application application, Node oldNode) {
        Document document = getDocument(application);
        Element newNode = ModelXMLTransformerUtil.application2XML(application, document);
        document.getDocumentElement().replaceChild(newNode, oldNode);
        complete(newNode, application);
    }

    public void replaceComponent(Component component, Node oldNode) {
        Document document = getDocument(component);
        Element newNode = ModelXMLTransformerUtil.component2XML(component, document);
        document.getDocumentElement().replaceChild(newNode, oldNode);
        complete(newNode, component);
    }

    public void replaceConverter(Converter converter, Node oldNode) {
        Document document = getDocument(converter);
        Element newNode = ModelXMLTransformerUtil.converter2XML(converter, document);
        document.getDocumentElement().replaceChild(newNode, oldNode);
        complete(newNode, converter);
    }

    public void replaceFactory(Factory factory, Node oldNode) {
        Document document = getDocument(factory);
        Element newNode = ModelXMLTransformerUtil.factory2XML(factory, document);
        document.getDocumentElement().replaceChild(newNode, oldNode);
        complete(newNode, factory);
    }

    public void replaceLifecycle(Lifecycle lifecycle, Node oldNode) {
        Document document = getDocument(lifecycle);
        Element newNode = ModelXMLTransformerUtil.lifecycle2XML(lifecycle, document);
        document.getDocumentElement().replaceChild(newNode, oldNode);
        complete(newNode, lifecycle);
    }

    public void replaceManagedBean(ManagedBean managedBean, Node oldNode) {
        Document document = getDocument(managedBean);
        Element newNode = ModelXMLTransformerUtil.managedBean2XML(managedBean, document);
        document.getDocumentElement().replaceChild(newNode, oldNode);
        complete(newNode, managedBean);
    }

    public void replaceNavigationRule(NavigationRule navigationRule, Node oldNode) {
        Document document = getDocument(navigationRule);
        Element newNode = ModelXMLTransformerUtil.navigationRule2XML(navigationRule, document);
        document.getDocumentElement().replaceChild(newNode, oldNode);
        complete(newNode, navigationRule);
    }

    public void replaceReferencedBean(ReferencedBean referencedBean, Node oldNode) {
        Document document = getDocument(referencedBean);
        Element newNode = ModelXMLTransformerUtil.referencedBean2XML(referencedBean, document);
        document.getDocumentElement().replaceChild(newNode, oldNode);
        complete(newNode, referencedBean);
    }

    public void replaceRenderKit(RenderKit renderKit, Node oldNode) {
        Document document = getDocument(renderKit);
        Element newNode = ModelXMLTransformerUtil.renderKit2XML(renderKit, document);
        document.getDocumentElement().replaceChild(newNode, oldNode);
        complete(newNode, renderKit);
    }

    public void replaceValidator(Validator validator, Node oldNode) {
        Document document = getDocument(validator);
        Element newNode = ModelXMLTransformerUtil.validator2XML(validator, document);
        document.getDocumentElement().replaceChild(newNode, oldNode);
        complete(newNode, validator);
    }

    /**
     * Receives the model that complete just obtained from getModel.
     */
    protected abstract void save(IDOMModel model);

    /**
     * The workspace file whose validation markers are cleared and reported against.
     */
    public abstract IFile getFile();

    /**
     * Removes markers of this type and its subtypes (the true flag) from the file and, for
     * containers, from all descendants.
     */
    public void clearMarkers() throws CoreException {
        getFile().deleteMarkers("com.privavik.eclipse.jsf.validationMarker", true, IResource.DEPTH_INFINITE); //$NON-NLS-1$
    }

    /**
     * Reads the current model without beginning a recording or releasing it. Each tag search
     * returns matching elements at any depth in document order, and kinds are visited in the fixed
     * order below. For a file with two managed-bean elements and one navigation-rule,
     * validateManagedBean runs twice before validateNavigationRule runs once. All findings go to
     * one proxy bound to the file.
     */
    public void runValidationRule(ValidationRule rule) throws CoreException {
        Document document = getModel().getDocument();
        ValidationProxy proxy = new ValidationProxy(getFile());
        // Names are matched exactly against the element tag names; every match is cast to Element.
        NodeList managedBeanList = document.getElementsByTagName("managed-bean");
        for (int i = 0; i < managedBeanList.getLength(); i++) {
            Element element = (Element) managedBeanList.item(i);
            rule.validateManagedBean(element, proxy);
        }
        NodeList applicationList = document.getElementsByTagName("application");
        for (int i = 0; i < applicationList.getLength(); i++) {
            Element element = (Element) applicationList.item(i);
            rule.validateApplication(element, proxy);
        }
        NodeList converterList = document.getElementsByTagName("converter");
        for (int i = 0; i < converterList.getLength(); i++) {
            Element converter = (Element) converterList.item(i);
            rule.validateConverter(converter, proxy);
        }
        NodeList componentList = document.getElementsByTagName("component");
        for (int i = 0; i < componentList.getLength(); i++) {
            Element component = (Element) componentList.item(i);
            rule.validateComponent(component, proxy);
        }
        NodeList validatorList = document.getElementsByTagName("validator");
        for (int i = 0; i < validatorList.getLength(); i++) {
            Element validator = (Element) validatorList.item(i);
            rule.validateValidator(validator, proxy);
        }
        NodeList factoryList = document.getElementsByTagName("factory");
        for (int i = 0; i < factoryList.getLength(); i++) {
            Element factory = (Element) factoryList.item(i);
            rule.validateFactory(factory, proxy);
        }
        NodeList referencedBeanList = document.getElementsByTagName("referenced-bean");
        for (int i = 0; i < referencedBeanList.getLength(); i++) {
            Element referencedBean = (Element) referencedBeanList.item(i);
            rule.validateReferencedBean(referencedBean, proxy);
        }
        NodeList renderKitList = document.getElementsByTagName("render-kit");
        for (int i = 0; i < renderKitList.getLength(); i++) {
            Element renderKit = (Element) renderKitList.item(i);
            rule.validateRenderKit(renderKit, proxy);
        }
        NodeList navigationRuleList = document.getElementsByTagName("navigation-rule");
        for (int i = 0; i < navigationRuleList.getLength(); i++) {
            Element navigationRule = (Element) navigationRuleList.item(i);
            rule.validateNavigationRule(navigationRule, proxy);
        }
        NodeList lifecycleList = document.getElementsByTagName("lifecycle");
        for (int i = 0; i < lifecycleList.getLength(); i++) {
            Element lifecycle = (Element) lifecycleList.item(i);
            rule.validateLifecycle(lifecycle, proxy);
        }
    }


    public abstract void release();

    /**
     * Only checks whether the root of the model is valid, answering OK or an ERROR status with a
     * localized message under the plugin id.
     */
    public IStatus validate() {
        IStatus result;
        IDOMModel model = getModel();
        if (JSFConfigUtil.isConfigRootValid(model)) {
            result = Util.getOKStatus();
        } else {
            result = new Status(IStatus.ERROR, "com.privavik.eclipse.jsf", IStatus.OK, Messages.JSFConfig_error_cant_update_invalid_config, null); //$NON-NLS-1$
        }
        // Releases the model on both outcomes, so the next edit acquires it afresh.
        release();
        return result;
    }

}
