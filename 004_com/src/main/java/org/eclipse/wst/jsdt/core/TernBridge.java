package org.eclipse.wst.jsdt.core;

import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.wst.jsdt.core.formatter.CodeFormatter;
import org.eclipse.wst.jsdt.internal.formatter.DefaultCodeFormatter;
import org.osgi.framework.Bundle;

/**
 * Static facade of the JavaScript core for the Tern bridge: the code formatter that the patched ToolFactory hands out
 * (ES6CodeFormatterToolFactoryPatch) comes from the delegate loaded from the Tern plug-in, as TernUIBridge does for the UI.
 */
public class TernBridge {

	/** What the Tern plug-in's bridge gives the JavaScript core. */
	public interface ITernBridge {
		CodeFormatter createESCodeFormatter(Map<String, Object> options);
	}

	private static ITernBridge delegate;

	private TernBridge() {
	}

	@SuppressWarnings("unchecked")
	public static CodeFormatter createESCodeFormatter(Map options) {
		return delegate.createESCodeFormatter(options);
	}

	// Loads the Tern bridge from its bundle; without it the JavaScript tools' own formatter is used.
	static {
		try {
			Bundle b = Platform.getBundle("com.privavik.eclipse.javascript.tern");
			Class<?> cls = b.loadClass("com.privavik.eclipse.javascript.tern.TernBridge");
			delegate = (ITernBridge) cls.getDeclaredConstructor().newInstance();
		} catch (Throwable t) {
			JavaScriptCore.getJavaScriptCore().getLog()
					.log(new Status(IStatus.ERROR, JavaScriptCore.PLUGIN_ID, t.getMessage(), t));
			delegate = options -> new DefaultCodeFormatter();
		}
	}
}
