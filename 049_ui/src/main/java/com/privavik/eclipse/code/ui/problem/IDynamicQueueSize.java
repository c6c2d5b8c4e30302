/*
 * Lets an implementer report a queue size through getQueueSize.
 */
package com.privavik.eclipse.code.ui.problem;

public interface IDynamicQueueSize {
    public int getQueueSize();
}
