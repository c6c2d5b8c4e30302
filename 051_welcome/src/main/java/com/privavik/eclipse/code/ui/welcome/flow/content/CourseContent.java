/*
 * A welcome-flow card that starts one interactive tutorial course, looked up by its course ID.
 * invokeActionHandler returns the status text for the button and takes one of three paths. If the
 * tutorial metadata is not available yet, it shows a dialog and returns "Try again". If the engine
 * is not ready, it shows a dialog and defers the start through CodeService.runWhenReady. Otherwise
 * it starts the course at once. The course is started asynchronously, and the button is re-enabled
 * by explicit calls here rather than by the base class.
 */
package com.privavik.eclipse.code.ui.welcome.flow.content;

import com.privavik.eclipse.code.core.engine.EngineService;
import com.privavik.eclipse.code.ui.CodeService;
import com.privavik.eclipse.code.ui.CodeUI;
import com.privavik.eclipse.code.ui.tutorial.model.TutorialsMetadata;
import com.privavik.eclipse.code.webicons.IconColor;
import com.privavik.eclipse.tutorial.core.model.TutorialController;
import com.privavik.eclipse.tutorial.core.model.TutorialReference;

import java.io.IOException;
import java.util.concurrent.CompletableFuture;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

public class CourseContent extends StandardContent {

	private String courseID;
	private CompletableFuture<TutorialsMetadata> tutorialMetadata;

	public CourseContent(String imageDef, CompletableFuture<TutorialsMetadata> tutorialMetadata, String courseID,
			String title, String description, String duration) throws IOException {
		// The card's button reads "Start Tutorial" with a green play icon, and it carries two
		// fields: a fixed type and the supplied duration.
		super(imageDef, title, description, "Start Tutorial", "ionicons:play", IconColor.green,
				new Field("Type", "Interactive Tutorial"), new Field("Duration", duration));
		this.courseID = courseID;
		this.tutorialMetadata = tutorialMetadata;
	}

	@Override
	public String invokeActionHandler() {
		// getNow(null) never blocks. Null means the metadata has not completed yet or failed, so the
		// user is asked to retry instead of the UI thread waiting.
		TutorialsMetadata metadata = TutorialsMetadata.getMetadata().exceptionally(e -> null).getNow(null);
		if (metadata == null) {
			Display.getDefault()
					.asyncExec(() -> MessageDialog.openInformation(getContent().getShell(),
							"Waiting for Course Data",
							"The course metadata has not yet been received by CodeMix. "
									+ "Check network connection, proxy, or other configuration as needed and "
									+ "try again. Open the Error Log view for potential errors."));
			return "Try again";
		}
		
		// Resolving the tutorial reference is asynchronous, and thenAcceptAsync runs on a pool
		// thread, so the view and tutorial work is posted back to the SWT UI thread. The tutorial
		// view is shown before showTutorial is called, and the button is re-enabled only if both
		// succeed; otherwise the exception is logged.
		Runnable startCourse = () -> {
			CompletableFuture<TutorialReference> t = metadata.getTutorialReference(metadata.getCourse(courseID));
            t.thenAcceptAsync(r -> {
                Display.getDefault().asyncExec(() -> {
                    try {
                    	PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView("com.privavik.eclipse.tutorial.view");
                        TutorialController.getInstance().showTutorial(r);
						reenableButton();
                    } catch (Exception e) {
                        CodeUI.getDefault().log(e);
                    }
                });
            });
		};
		
		// When the engine is not ready, the course is queued: the runWhenReady callback moves to
		// the UI thread, re-enables the button and then runs the same startCourse.
		if (!EngineService.getEngine().isReady()) {
			Display.getDefault()
					.asyncExec(() -> MessageDialog.openInformation(getContent().getShell(),
							"Waiting for CodeMix Engine",
							"The CodeMix Engine is currently being prepared. You can click the CodeMix icon in the status for details. "
									+ "As soon as the Engine is ready, this course will start automatically.\n\n"
									+ "If you need help, you can use Live Chat to speak to a CodeMix engineer during extended work hours."));			
			CodeService.getService().runWhenReady(() -> Display.getDefault().asyncExec(() -> {
				reenableButton();
				startCourse.run();
			}));
			return "Waiting...";
		}
		
		startCourse.run();
		return "Starting...";
	}


	/**
	 * Returning false stops the base class from re-enabling the button on its own; this class
	 * calls reenableButton itself once the tutorial is shown or the engine becomes ready.
	 */
	@Override
	protected boolean autoReenableButton() {
		return false;
	}
}
