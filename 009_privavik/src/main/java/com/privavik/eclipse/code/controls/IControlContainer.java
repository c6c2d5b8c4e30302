/*
 * Contract for the host that shows provider pages: pages swap content, query the mode, request
 * relayout, and report unlock steps or leaving-survey results.
 */
package com.privavik.eclipse.code.controls;

import com.privavik.eclipse.code.ui.LeavingSurveyResult;

public interface IControlContainer {
    
    public enum UnlockAction {
        LoggedIn,
        PersonalAccess,
        EnteredKey,
        DisabledCodeMix
    }
    
    public void showContent (IControlProvider provider);
    
    public ContainerMode getContainerMode ();
    
    public Runnable getOnSuccessRunnable ();

    public void relayout();
    
    public void trackAction (UnlockAction action);

    public void trackLeaving (LeavingSurveyResult result);

}
