/*
 * Hands each bean XML element to Spring's default parser, but any exception during that parse
 * becomes a null result instead of being thrown to the caller.
 */
package com.privavik.eclipse.hibernate.tool;

import org.springframework.beans.factory.BeanDefinitionStoreException;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.xml.DefaultXmlBeanDefinitionParser;
import org.w3c.dom.Element;

public class MEXMLBeanDefinitionParser extends DefaultXmlBeanDefinitionParser {
    protected BeanDefinition parseBeanDefinitionElement(Element ele, String beanName) throws BeanDefinitionStoreException {
        try {
            return super.parseBeanDefinitionElement(ele, beanName);
        } catch (Exception e) {
            // Ignore
            return null;
        }
    }
}
