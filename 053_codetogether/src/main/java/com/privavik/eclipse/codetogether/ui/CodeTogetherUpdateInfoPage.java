/*
 * Builds an information page that shows an update's title, description and release notes, and
 * offers an "Update" button that starts the workbench's p2 update command. createContent lays out
 * the notes as a width-bounded, vertically scrolling list, or a fallback sentence when there are
 * none. resizeSC keeps the scroll area's minimum size in step with the wrapped text height.
 * backPressed schedules a job that runs the command on the display thread, then closes the page
 * through the controller without waiting for the job.
 */
package com.privavik.eclipse.codetogether.ui;

import com.privavik.eclipse.codetogether.CodeTogetherCore;

import java.util.List;

import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.NotEnabledException;
import org.eclipse.core.commands.NotHandledException;
import org.eclipse.core.commands.common.NotDefinedException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;

public class CodeTogetherUpdateInfoPage extends AbstractInfoPage {

	private IDEClientService.CodeTogetherUpdate updates;
	private String title;
	private String description;

	/**
	 * updates is dereferenced by getNotes and getRelease during createContent, so it must be
	 * non-null by then, and getNotes must return a non-null list.
	 */
	public CodeTogetherUpdateInfoPage(IDEClientService.CodeTogetherUpdate updates, String title, String description) {
		this.updates = updates;
		this.title = title;
		this.description = description;
	}

	@Override
	public void createContent(Composite parent) {
		createTitle(parent, title);
		createParagraph(parent, description);
		List<IDEClientService.CodeTogetherUpdateNote> notes = getNotes();
		// An empty notes list skips the whole scroll area and shows only a fixed message below the
		// title and description.
		if (notes.size() != 0) {
			final Composite container = new Composite(parent, SWT.NONE);
			container.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
			// The 1-pixel bottom margin leaves a free row for the gray separator that the paint
			// listener draws.
			container.setLayout(GridLayoutFactory.fillDefaults().margins(0, 0).extendedMargins(0, 0, 0, 1).create());
			container.addPaintListener(new PaintListener() {

				@Override
				public void paintControl(PaintEvent e) {
					// The line is drawn on the container's last pixel row; for a 350x220 container
					// it runs from (0,219) to (350,219).
					Point size = container.getSize();
					e.gc.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_GRAY));
					e.gc.drawLine(0, size.y - 1, size.x, size.y - 1);
				}
			});

			ScrolledComposite scrolledComposite = new ScrolledComposite(container, SWT.V_SCROLL);
			// Content widths below are all 350 minus the vertical bar's width, so wrapped text
			// fits the viewport; the scroller has only a vertical bar.
			scrolledComposite.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).hint(350, 200).create());

			Composite scContent = new Composite(scrolledComposite, SWT.NONE);
			scContent.setLayout(GridLayoutFactory.fillDefaults().spacing(0, 10).create());
			scContent.setLayoutData(
					GridDataFactory.fillDefaults().hint(350 - scrolledComposite.getVerticalBar().getSize().x, -1).create());

			scrolledComposite.setContent(scContent);
			// Expanding both ways makes the content fill the viewport, and scrolling starts only
			// once the content exceeds the minimum size set in resizeSC.
			scrolledComposite.setExpandVertical(true);
			scrolledComposite.setExpandHorizontal(true);

			createHeader(scContent, "Release " + getRelease());

			Composite c = new Composite(scContent, SWT.NONE);
			// Two columns hold the bullet image and the note title; each description spans both
			// columns on its own row.
			c.setLayout(GridLayoutFactory.fillDefaults().numColumns(2).spacing(2, 2).create());
			c.setLayoutData(
					GridDataFactory.fillDefaults().hint(350 - scrolledComposite.getVerticalBar().getSize().x, -1).create());

			for (IDEClientService.CodeTogetherUpdateNote change : notes) {
				createImageLabel(c, "images/point-outline.png"); //$NON-NLS-1$
				Label p = createParagraph(c, change.getTitle());
				p.setLayoutData(GridDataFactory.swtDefaults()
						.hint(350 - scrolledComposite.getVerticalBar().getSize().x, -1).align(SWT.LEFT, SWT.TOP)
						.grab(true, false).create());
				// The hint is adjusted after creation: with a 15-pixel bar the title's width hint
				// goes from 335 to 318, indented by 3 pixels.
				GridData gd = (GridData) p.getLayoutData();
				gd.horizontalIndent = 3;
				gd.widthHint -= 17;
				p = createParagraph(c, change.getDescription());
				p.setLayoutData(GridDataFactory.swtDefaults().span(2, 1)
						.hint(350 - scrolledComposite.getVerticalBar().getSize().x, -1).align(SWT.LEFT, SWT.TOP)
						.grab(true, false).create());
				gd = (GridData) p.getLayoutData();
				// Descriptions get a deeper 21-pixel indent and the same 17-pixel narrowing as
				// titles.
				gd.horizontalIndent = 21;
				gd.widthHint -= 17;
			}

			// Wrapped labels change height when the width changes, so the minimum size is
			// recomputed on every resize and once up front for the first layout.
			scrolledComposite.addListener(SWT.Resize, event -> {
				resizeSC(scrolledComposite, scContent);
			});
			resizeSC(scrolledComposite, scContent);
		} else {
			createParagraph(parent, "Unable to access release information at this time"); //$NON-NLS-1$
		}
	}

	/**
	 * Measures the content's height at the current client width and adds 10 pixels of padding; for
	 * width 335 and height 480 the minimum size becomes 335x490.
	 */
	public void resizeSC(ScrolledComposite scrolledComposite, Composite c1) {
		int width = scrolledComposite.getClientArea().width;
		Point size = c1.computeSize(width, SWT.DEFAULT);
		size.y += 10;
		scrolledComposite.setMinSize(size);
	}

	@Override
	public String getBackButtonText() {
		return "Update"; //$NON-NLS-1$
	}

	public List<IDEClientService.CodeTogetherUpdateNote> getNotes() {
		return updates.getNotes();
	}

	public String getRelease() {
		return updates.getVersion();
	}

	/**
	 * The command is looked up in a background job but executed through asyncExec on the display
	 * thread; failures are only logged, and if the command is not found nothing runs while the job
	 * still reports OK.
	 */
	@Override
	protected void backPressed() {
		final Job job = new Job("Update") { //$NON-NLS-1$
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				ICommandService commandService = PlatformUI.getWorkbench()
						.getService(ICommandService.class);
				Command command = commandService.getCommand("org.eclipse.equinox.p2.ui.sdk.update"); //$NON-NLS-1$
				if (command != null) {
					Display.getDefault().asyncExec(() -> {
						try {
							command.executeWithChecks(new ExecutionEvent());
						} catch (ExecutionException | NotDefinedException | NotEnabledException
								| NotHandledException e) {
							CodeTogetherCore.log(e);
						}
					});
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();
		controller.close();
	}

	@Override
	public boolean canEscape() {
		return true;
	}

}
