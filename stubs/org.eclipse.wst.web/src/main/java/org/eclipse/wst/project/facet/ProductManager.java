// Stand-in for WTP's ProductManager (outside code that no registry serves): only the members the parts call.
// A product property comes from the running product's properties, as the product defines them.
package org.eclipse.wst.project.facet;

import org.eclipse.core.runtime.IProduct;
import org.eclipse.core.runtime.Platform;

public class ProductManager {

	/** The running product's value of the property, or null when there is no product or no such property. */
	public static String getProperty(String key) {
		IProduct product = Platform.isRunning() ? Platform.getProduct() : null;
		return product == null ? null : product.getProperty(key);
	}
}
