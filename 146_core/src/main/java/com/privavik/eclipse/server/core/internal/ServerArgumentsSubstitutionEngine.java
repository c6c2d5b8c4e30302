package com.privavik.eclipse.server.core.internal;

import com.privavik.eclipse.server.core.IPrivavikServer;
import com.privavik.eclipse.server.core.util.IDynamicVariable;
import com.privavik.eclipse.server.core.util.IVariableProvider;
import com.privavik.eclipse.server.core.util.VariableSubstitutionEngine;

import java.io.File;

/**
 * Substitutes a server's launch settings: ${attribute} is the server attribute of that name,
 * ${env:NAME} an environment variable, and ${path:value} the value with '/' and '\' turned into
 * the platform's file separator and ';' into its path separator.
 */
public class ServerArgumentsSubstitutionEngine extends VariableSubstitutionEngine {

	public ServerArgumentsSubstitutionEngine(final IPrivavikServer server) {
		super(new IVariableProvider() {
			public String getStaticVariable(String name) {
				return server.getServerAttribute(name);
			}

			public IDynamicVariable getDynamicVariable(String name) {
				if ("env".equals(name)) { //$NON-NLS-1$
					return new IDynamicVariable() {
						public String getValue(String argument) {
							return System.getenv(argument);
						}
					};
				}
				if ("path".equals(name)) { //$NON-NLS-1$
					return new IDynamicVariable() {
						public String getValue(String argument) {
							return argument.replace('/', File.separatorChar).replace('\\', File.separatorChar)
									.replace(';', File.pathSeparatorChar);
						}
					};
				}
				return null;
			}
		});
	}
}
