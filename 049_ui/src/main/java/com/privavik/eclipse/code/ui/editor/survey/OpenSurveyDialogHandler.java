/*
 * Command handler that opens the survey dialog for the survey controller's current request.
 */
package com.privavik.eclipse.code.ui.editor.survey;

import com.privavik.eclipse.code.core.survey.SurveyActivityController;
import com.privavik.eclipse.code.core.survey.SurveyRequest;
import com.privavik.eclipse.code.ui.common.PlatformUIUtil;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.swt.widgets.Display;

public class OpenSurveyDialogHandler extends AbstractHandler {
    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
       // The request is read each time the command runs, so the dialog shows whatever survey the
       // controller holds at that moment.
       SurveyRequest surveyRequest = SurveyActivityController.getInstance().getSurveyRequest();
       Display display = Display.getDefault();
       
       // asyncExec queues the dialog so execute returns at once, and the active shell is looked up
       // only when the runnable runs on the UI thread.
       display.asyncExec(() ->
           new SurveyDialog(PlatformUIUtil.getActiveShell(), surveyRequest.getSurvey()).open());

       return null;
    }
}
