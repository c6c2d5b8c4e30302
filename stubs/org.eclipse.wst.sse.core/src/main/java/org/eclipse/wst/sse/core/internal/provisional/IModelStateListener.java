// Stand-in for WTP's org.eclipse.wst.sse.core (served by no registry): a listener told before and after a
// structured model changes.
package org.eclipse.wst.sse.core.internal.provisional;

public interface IModelStateListener
{
    void modelAboutToBeChanged(IStructuredModel model);

    void modelChanged(IStructuredModel model);

    void modelDirtyStateChanged(IStructuredModel model, boolean isDirty);

    default void modelAboutToBeReinitialized(IStructuredModel model)
    {
    }
}
