// Stand-in for Spring 1.x's DefaultXmlBeanDefinitionParser, which the served Spring 2.5.6 no longer holds: 2.5.6's own
// parsing (DefaultBeanDefinitionDocumentReader, BeanDefinitionParserDelegate), with the 1.x hook
// parseBeanDefinitionElement called for each top-level bean element (a null result is not registered). It is 2.5.6's
// document reader SPI (XmlBeanDefinitionReader.setDocumentReaderClass), as 2.5.6's setParserClass refuses every class.
// In OSGi this package is split with the Spring bundle (the caller's bundle requires both), so only public and
// protected Spring members are used.
package org.springframework.beans.factory.xml;

import org.springframework.beans.factory.BeanDefinitionStoreException;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.support.AbstractBeanDefinition;
import org.springframework.beans.factory.support.GenericBeanDefinition;
import org.w3c.dom.Element;

public class DefaultXmlBeanDefinitionParser extends DefaultBeanDefinitionDocumentReader {
    private ParserDelegate delegate;

    protected BeanDefinitionParserDelegate createHelper(XmlReaderContext readerContext, Element root) {
        delegate = new ParserDelegate(readerContext);
        delegate.initDefaults(root);
        return delegate;
    }

    /**
     * Parses one top-level bean element into its definition (Spring 2.5.6's parsing); subclasses may override.
     */
    protected BeanDefinition parseBeanDefinitionElement(Element ele, String beanName) throws BeanDefinitionStoreException {
        return delegate.parseTopLevel(ele, beanName);
    }

    /** 2.5.6's parsing, with each top-level bean element handed to the hook above. */
    private class ParserDelegate extends BeanDefinitionParserDelegate {
        ParserDelegate(XmlReaderContext readerContext) {
            super(readerContext);
        }

        public AbstractBeanDefinition parseBeanDefinitionElement(Element ele, String beanName, BeanDefinition containingBean) {
            if (containingBean != null) {
                return super.parseBeanDefinitionElement(ele, beanName, containingBean); // inner bean
            }
            BeanDefinition bd = DefaultXmlBeanDefinitionParser.this.parseBeanDefinitionElement(ele, beanName);
            return bd == null || bd instanceof AbstractBeanDefinition ? (AbstractBeanDefinition) bd : new GenericBeanDefinition(bd);
        }

        AbstractBeanDefinition parseTopLevel(Element ele, String beanName) {
            return super.parseBeanDefinitionElement(ele, beanName, null);
        }
    }
}
