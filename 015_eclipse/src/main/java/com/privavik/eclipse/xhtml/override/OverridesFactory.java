package com.privavik.eclipse.xhtml.override;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the fixed list of attribute rules. Every path is a namespace URI, a colon and a local
 * name. Every attribute added here is optional and typed NMTOKEN.
 */
public class OverridesFactory {

	/**
	 * The list order is the order in which rules run for an element. When two rules add the same
	 * attribute name to one element, the later declaration replaces the earlier one.
	 */
	public static List<ElementOverrideRule> getElementOverrides() {
		List<ElementOverrideRule> result = new ArrayList<ElementOverrideRule>();
		// This attribute gets no description, so its description property answers null.
		result.add(new ElementAttributeOverrideRule("http://www.w3.org/1999/xhtml:form","jsfc","NMTOKEN",true,null)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

		result.add(new ElementAttributeOverrideRule("http://java.sun.com/jsf/html:inputText","requireMessage","NMTOKEN",true,Messages.OverridesFactory_0)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

		// Several rules may target one element. Each adds its own attribute to the same shared
		// declaration.
		result.add(new ElementAttributeOverrideRule("http://java.sun.com/jsf/html:column","headerClass","NMTOKEN",true,Messages.OverridesFactory_1)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		result.add(new ElementAttributeOverrideRule("http://java.sun.com/jsf/html:column","footerClass","NMTOKEN",true,Messages.OverridesFactory_2)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

		// A list rule adds the same attribute, with the same description, to every element listed.
		result.add(new ElementListAttributeOverrideRule(new String[]{"http://java.sun.com/jsf/html:inputTextarea","http://java.sun.com/jsf/html:inputSecret"},"label","NMTOKEN",true,Messages.OverridesFactory_3)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$

		result.add(new ElementAttributeOverrideRule("http://java.sun.com/jsf/core:view","afterPhase","NMTOKEN",true,Messages.OverridesFactory_4)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		result.add(new ElementAttributeOverrideRule("http://java.sun.com/jsf/core:view","beforePhase","NMTOKEN",true,Messages.OverridesFactory_5)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

		result.add(new ElementListAttributeOverrideRule(new String[]{"http://java.sun.com/jsf/html:outputText","http://java.sun.com/jsf/html:outputFormat","http://java.sun.com/jsf/html:messages","http://java.sun.com/jsf/html:message"},"dir","NMTOKEN",true,Messages.OverridesFactory_6)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$
		result.add(new ElementListAttributeOverrideRule(new String[]{"http://java.sun.com/jsf/html:outputText","http://java.sun.com/jsf/html:outputFormat","http://java.sun.com/jsf/html:messages","http://java.sun.com/jsf/html:message"},"lang","NMTOKEN",true,Messages.OverridesFactory_7)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$
		result.add(new ElementListAttributeOverrideRule(new String[]{"http://java.sun.com/jsf/html:outputText","http://java.sun.com/jsf/html:outputFormat","http://java.sun.com/jsf/html:messages","http://java.sun.com/jsf/html:message"},"lang","NMTOKEN",true,Messages.OverridesFactory_8)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$

		// These three elements each gain a binding attribute. An element with no original
		// declaration gets a new declaration that holds only the attributes added here.
		result.add(new ElementListAttributeOverrideRule(new String[]{"http://java.sun.com/jsf/core:converter","http://java.sun.com/jsf/core:listener","http://java.sun.com/jsf/core:validator"},"binding","NMTOKEN",true,Messages.OverridesFactory_9)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$

		result.add(new ElementAttributeOverrideRule("http://java.sun.com/jsf/core:view","renderKitId","NMTOKEN",true,Messages.OverridesFactory_10)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		result.add(new ElementAttributeOverrideRule("http://java.sun.com/jsf/core:verbatim","rendered","NMTOKEN",true,Messages.OverridesFactory_11)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		
		return result;
	}

	
}
