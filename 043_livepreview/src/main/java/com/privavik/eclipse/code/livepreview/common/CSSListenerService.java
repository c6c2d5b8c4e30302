package com.privavik.eclipse.code.livepreview.common;

import org.eclipse.core.resources.IFile;
import org.eclipse.wst.css.core.internal.provisional.document.ICSSModel;
import org.eclipse.wst.sse.core.internal.provisional.IStructuredModel;

/**
 * A wrapper for the CSS listener. This way will make sure that there is only one style listener
 * active at any moment
 *
 */
public class CSSListenerService {
	
	/**
	 * Created eagerly, so getInstance needs no locking and every caller shares one
	 * CSSStyleListener.
	 */
	private static CSSListenerService instance = new CSSListenerService();
	
	private CSSListenerService() {		
	}

	public static CSSListenerService getInstance() {
		return instance;
	}

	private CSSStyleListener listener = new CSSStyleListener();
	
	public void listenOn(IFile file, IStructuredModel model) {
		if (model instanceof ICSSModel) {
			listener.register((ICSSModel) model, file);			
		}
	}
	
	/**
	 * The file argument is not used; the listener is removed by model alone.
	 */
	public void unregister(ICSSModel cssModel, IFile file) {
			listener.unregister(cssModel);
	}
	
}
