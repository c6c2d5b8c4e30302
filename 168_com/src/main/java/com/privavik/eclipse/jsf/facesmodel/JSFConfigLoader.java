package com.privavik.eclipse.jsf.facesmodel;

import com.privavik.eclipse.jsf.core.JSFCore;

import org.apache.commons.digester.Digester;
import org.eclipse.wst.xml.core.internal.document.ElementImpl;

/**
 * The Utility class to load the JSF config from an element
 *
 */
public class JSFConfigLoader {
	
	private static Digester configDigester = null;	

	/**
	 * This method accepts the ElementImpl and returns the ConfigHolder object
	 * @param theElement - ElementImpl
	 * @return ConfigHolder - Contains the parsed config in a Model
	 * @throws Exception - if the element source cannot be parsed
	 */
	public static ConfigHolder retriveConfig(ElementImpl theElement) throws Exception {
		
		// Parses the element's source text, not its DOM nodes. Exceptions pass through unchanged.
		// Any other Throwable is logged and rethrown as an Exception whose message starts with
		// "Cause : ".
		ConfigHolder configHolder = new ConfigHolder();	
	
		try {		
			
			//Creates the unmarshaller for the element source
			DigesterEditConfigUnmarshaller unmarshaller = new DigesterEditConfigUnmarshaller(null);
			String xmlFrag = theElement.getSource();				
			Object result = unmarshaller.getFacesConfigElement(xmlFrag);
			
			//Set the DataModel
			configHolder.setConfig(result);		
			return configHolder;
			
		} catch (Exception ex) {
			throw ex;
		} catch (Throwable t) {
			JSFCore.getDefault().log(new Exception(t));
			throw new Exception("Cause : " + t + " " + t.getMessage());
		}		
	}			

}
