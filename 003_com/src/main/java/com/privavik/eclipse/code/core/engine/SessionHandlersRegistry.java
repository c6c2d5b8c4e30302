/*
 * Builds the list of session handlers once, by instantiating the class named in each configuration
 * element contributed to the "sessionHandler" extension point, and caches it for later calls.
 * Because getHandlers is synchronized, concurrent first calls cannot build the list twice.
 */
package com.privavik.eclipse.code.core.engine;

import com.privavik.eclipse.code.core.CodeCore;
import com.privavik.eclipse.code.core.engine.api.INewSessionHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;

/**
 * {@linkplain INewSessionHandler}s registry 
 */
public class SessionHandlersRegistry {
	
	private static final String CONTRIBUTORS_EXTENSION_POINT = "sessionHandler";
	
	private static final String CLASS_ATTRIBUTE = "class";
	
	private static List<INewSessionHandler> handlers = null;

	public static synchronized List<INewSessionHandler> getHandlers() {
		if(handlers == null) {
			handlers = new ArrayList<INewSessionHandler>();
			for (IExtension extension : CodeCore.getExtensions(CONTRIBUTORS_EXTENSION_POINT)) {
				for (IConfigurationElement element : extension.getConfigurationElements()) {
					try {
						Object object = element.createExecutableExtension(CLASS_ATTRIBUTE);
						// A contributed object of any other type is logged and left out, so one
						// bad contribution does not stop the rest.
						if (object instanceof INewSessionHandler) {
							handlers.add( (INewSessionHandler) object);
						} else {
							CodeCore.getDefault().log(new Exception("Invalid typecast for: " + element.getAttribute(CLASS_ATTRIBUTE)));
						}
					} catch (CoreException e) {
						CodeCore.getDefault().log(e);
					}
				}
			}
			// The cached list is read-only, so callers cannot change the shared handlers.
			handlers = Collections.unmodifiableList(handlers);
		}
		return handlers;
	}

}
