/*
 * Callback run from the notice job when a new notice should be shown.
 */
package com.privavik.eclipse.code.core.blog;

public interface INoticeConsumer {

	void displayNotice();

}
