/* Stand-in for the JH Labs image editor engine (com.jhlabs.ie.Palette): a panel the application starts and stops. */
package com.jhlabs.ie;

import com.jhlabs.app.Application;

public interface Palette {
	void startup(Application application);

	void shutdown();

	String getName();
}
