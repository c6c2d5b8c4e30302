/*
 * Turns a DOM element into the editable model object that the dialogs use, choosing the class by
 * the element's tag name. Most branches create an empty model and then fill it with initFromXML;
 * an inner bean takes the element in its constructor instead. Any tag not listed becomes
 * UnknownData, so a non-null object is always returned.
 */
package com.privavik.eclipse.springframework.wizards;

import org.w3c.dom.Element;

/**
 * provides a unique point for instantiating different children of IXMLGenerator
 * for editing in dialogs.
 */
public class SpringObjectFactory {
	public static Object getDialogEditableObject(Element elementNode) {
		String name = elementNode.getNodeName();

		if ("null".equals(name)) { //$NON-NLS-1$
			return new SpringPropertiesDialog.NullData();
		} else if ("ref".equals(name) || "idref".equals(name)) { //$NON-NLS-1$ //$NON-NLS-2$
			SpringPropertiesDialog.RefData refData = new SpringPropertiesDialog.RefData();
			refData.initFromXML(elementNode);
			return refData;
		} else if ("value".equals(name)) { //$NON-NLS-1$
			SpringPropertiesDialog.ValueData valueData = new SpringPropertiesDialog.ValueData();
			valueData.initFromXML(elementNode);
			return valueData;
		} else if ("list".equals(name) || "set".equals(name) || "map".equals(name) || "props".equals(name)) { //$NON-NLS-1$ //$NON-NLS-2$
			SpringPropertiesDialog.CollectionData collectionData = new SpringPropertiesDialog.CollectionData();
			collectionData.initFromXML(elementNode);
			return collectionData;
		} else if ("entry".equals(name)) { //$NON-NLS-1$
			SpringMapDialog.MapData mapData = new SpringMapDialog.MapData();
			mapData.initFromXML(elementNode);
			return mapData;
		} else if ("prop".equals(name)) { //$NON-NLS-1$
			SpringPropsDialog.PropData propData = new SpringPropsDialog.PropData();
			propData.initFromXML(elementNode);
			return propData;
		} else if ("property".equals(name)) { //$NON-NLS-1$
			SpringPropertiesDialog.PropertyData propertyData = new SpringPropertiesDialog.PropertyData();
			propertyData.initFromXML(elementNode);
			return propertyData;
		} else if ("constructor-arg".equals(name)) { //$NON-NLS-1$
			SpringPropertiesDialog.ConstructorArgData constructorData = new SpringPropertiesDialog.ConstructorArgData();
			constructorData.initFromXML(elementNode);
			return constructorData;
		} else if ("bean".equals(name)) { //$NON-NLS-1$
			SpringPropertiesDialog.InnerBeanData beanData = new SpringPropertiesDialog.InnerBeanData(elementNode);
			return beanData;
		} else if ("lookup-method".equals(name)) { //$NON-NLS-1$
			NewSpringBeanAdvancedWizardPage.LookupData lookupData = new NewSpringBeanAdvancedWizardPage.LookupData();
			lookupData.initFromXML(elementNode);
			return lookupData;
		} else if ("replaced-method".equals(name)) { //$NON-NLS-1$
			NewSpringBeanAdvancedWizardPage.ReplacedData replacedData = new NewSpringBeanAdvancedWizardPage.ReplacedData();
			replacedData.initFromXML(elementNode);
			return replacedData;
		}
		// Unlisted tags are kept as UnknownData wrapping the element rather than being dropped.
		return new SpringPropertiesDialog.UnknownData(elementNode);
	}

}
