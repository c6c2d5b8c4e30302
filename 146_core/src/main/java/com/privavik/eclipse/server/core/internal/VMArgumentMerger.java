package com.privavik.eclipse.server.core.internal;

/**
 * Merges VM arguments like program arguments, but a system property (-Dname=value), a memory or
 * stack size (-Xmx, -Xms, -Xss) or an -XX option counts as the same argument whatever its value,
 * so a value the user changed replaces the default one.
 */
public class VMArgumentMerger extends ProgramArgumentMerger {

	public VMArgumentMerger(String saved, String current, String next) {
		super(saved, current, next);
	}

	@Override
	protected String key(String arg) {
		if (arg.startsWith("-D") || arg.startsWith("-XX:")) { //$NON-NLS-1$ //$NON-NLS-2$
			int eq = arg.indexOf('=');
			String name = eq < 0 ? arg : arg.substring(0, eq);
			// -XX:+Flag and -XX:-Flag name the same option.
			return name.replace("-XX:+", "-XX:").replace("-XX:-", "-XX:"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		}
		if (arg.startsWith("-Xmx") || arg.startsWith("-Xms") || arg.startsWith("-Xss")) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			return arg.substring(0, 4);
		return arg;
	}
}
