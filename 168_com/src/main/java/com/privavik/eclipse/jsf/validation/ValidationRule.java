/*
 * Contract for a config validator. Each method takes a config element and the proxy that reports
 * problems on that element's file. ValidationBuilder calls resetState after a rule has seen every
 * config of a project, so state kept between calls can be cleared.
 */
package com.privavik.eclipse.jsf.validation;

import org.eclipse.core.runtime.CoreException;
import org.w3c.dom.Element;

public interface ValidationRule {
    void validateManagedBean(Element element, ValidationProxy proxy) throws CoreException;

    void validateNavigationRule(Element element, ValidationProxy proxy) throws CoreException;

    void validateReferencedBean(Element element, ValidationProxy proxy) throws CoreException;

    void validateFactory(Element element, ValidationProxy proxy) throws CoreException;

    void validateComponent(Element element, ValidationProxy proxy) throws CoreException;

    void validateConverter(Element element, ValidationProxy proxy) throws CoreException;

    void validateRenderKit(Element element, ValidationProxy proxy) throws CoreException;

    void validateLifecycle(Element element, ValidationProxy proxy) throws CoreException;

    void validateApplication(Element element, ValidationProxy proxy) throws CoreException;

    void validateValidator(Element element, ValidationProxy proxy) throws CoreException;

    void resetState();
}
