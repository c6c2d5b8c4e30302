package com.privavik.eclipse.code.ui.common;

import com.privavik.eclipse.code.core.common.PrivavikProduct;
import com.privavik.eclipse.code.core.metrics.CodeMetricsProvider;
import com.privavik.eclipse.code.core.metrics.CodeMetricsProvider.CodeMetricAction;
import com.privavik.eclipse.code.ui.CodeUI;

import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.osgi.service.prefs.BackingStoreException;

/**
 * Where the code tooling of this installation comes from: the product it runs in, counted once
 * per installation (codemix/source/installation/&lt;product&gt;), and again as a conversion
 * (codemix/source/conversion/&lt;product&gt;) when the installation later runs in another product.
 * The product last counted is kept in the configuration scope.
 */
public class CodeMixSource {

	static final String SOURCE_PRODUCT = "codemixSourceProduct";

	private CodeMixSource() {
	}

	public static void init() {
		PrivavikProduct product = PrivavikProduct.getCurrentProduct();
		if (product == null) {
			return;
		}
		IEclipsePreferences node = ConfigurationScope.INSTANCE.getNode(CodeUI.PLUGIN_ID);
		String known = node.get(SOURCE_PRODUCT, null);
		String current = product.name();
		if (current.equals(known)) {
			return;
		}
		CodeMetricsProvider.record(known == null ? CodeMetricAction.CODEMIX$SOURCE$INSTALLATION
				: CodeMetricAction.CODEMIX$SOURCE$CONVERSION, current.toLowerCase().replace('_', '-'), 1);
		node.put(SOURCE_PRODUCT, current);
		try {
			node.flush();
		} catch (BackingStoreException e) {
			CodeUI.getDefault().log(e);
		}
	}
}
