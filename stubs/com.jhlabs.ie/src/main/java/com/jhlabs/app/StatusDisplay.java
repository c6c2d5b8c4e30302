/* Stand-in for the JH Labs image editor engine (com.jhlabs.app.StatusDisplay): where status messages go. */
package com.jhlabs.app;

public interface StatusDisplay {
	void showMessage(String message);

	void showProgress(int percentage);
}
