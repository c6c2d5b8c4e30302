package com.privavik.eclipse.core.ui.util;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

/**
 * SWT helpers: running code on the display thread and building common controls.
 */
public class PlatformSWTUtil {

	/**
	 * The display of the current thread, else the default display.
	 */
	public static Display getStandardDisplay() {
		Display display = Display.getCurrent();
		return display != null ? display : Display.getDefault();
	}

	/**
	 * Runs the runnable on the display thread and returns when it has finished.
	 */
	public static void invokeOnDisplayThread(Runnable runnable) {
		Display display = getStandardDisplay();
		if (display.getThread() == Thread.currentThread())
			runnable.run();
		else
			display.syncExec(runnable);
	}

	/**
	 * The system color with the given SWT.COLOR_* id, from the standard display.
	 */
	public static Color getSystemColor(int id) {
		return getStandardDisplay().getSystemColor(id);
	}

	/**
	 * A message dialog of the given kind (MessageDialog.INFORMATION, ...) with an OK button whose message is a link: the
	 * parts of the message between <a> and </a> are links, and selecting one calls the listener. defaultIndex is the
	 * index of the default button (-1 for none). The dialog is created, not opened.
	 */
	public static MessageDialog createLinkDialog(Shell parent, int kind, String title, final String message,
			int defaultIndex, final SelectionListener linkListener) {
		return new MessageDialog(parent, title, null, null, kind, defaultIndex, IDialogConstants.OK_LABEL) {
			protected Control createCustomArea(Composite area) {
				Link link = new Link(area, SWT.WRAP);
				link.setText(message);
				GridData data = new GridData(GridData.FILL_HORIZONTAL);
				data.widthHint = convertHorizontalDLUsToPixels(IDialogConstants.MINIMUM_MESSAGE_AREA_WIDTH);
				link.setLayoutData(data);
				link.addSelectionListener(linkListener);
				return link;
			}
		};
	}

	/**
	 * Queues the runnable on the display thread and returns at once.
	 */
	public static void postOnDisplayQueue(Runnable runnable) {
		getStandardDisplay().asyncExec(runnable);
	}

	/**
	 * The style with any application or system modality replaced by primary modality, so the
	 * window blocks only its parent.
	 */
	public static int createPrimaryModalStyleForWindow(int style) {
		return (style & ~(SWT.APPLICATION_MODAL | SWT.SYSTEM_MODAL)) | SWT.PRIMARY_MODAL;
	}

	/**
	 * An empty row spanning the parent's columns, the given number of lines high.
	 */
	public static void createVerticalSpacer(Composite parent, int lines) {
		Label spacer = new Label(parent, SWT.NONE);
		GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gd.horizontalSpan = parent.getLayout() instanceof GridLayout ? ((GridLayout) parent.getLayout()).numColumns : 1;
		gd.heightHint = lines * spacer.computeSize(SWT.DEFAULT, SWT.DEFAULT).y;
		spacer.setLayoutData(gd);
	}

	/**
	 * A push button with the label and image (either may be null), laid out with the GridData
	 * style given as fill.
	 */
	public static Button createPushButton(Composite parent, String label, Image image, int fill) {
		Button button = new Button(parent, SWT.PUSH);
		button.setFont(parent.getFont());
		if (label != null)
			button.setText(label);
		if (image != null)
			button.setImage(image);
		button.setLayoutData(new GridData(fill));
		return button;
	}

	/**
	 * A row spanning span columns with the workbench's shared image imageKey (ISharedImages) and a
	 * wrapping text of width widthHint, indented by indent pixels.
	 */
	public static Composite getIconComposite(Composite parent, int span, int widthHint, int indent, String imageKey,
			String text) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 0;
		composite.setLayout(layout);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = span;
		gd.horizontalIndent = indent;
		composite.setLayoutData(gd);
		Label icon = new Label(composite, SWT.NONE);
		ISharedImages images = PlatformUI.getWorkbench().getSharedImages();
		icon.setImage(images.getImage(imageKey != null ? imageKey : ISharedImages.IMG_OBJS_INFO_TSK));
		icon.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING));
		Label label = new Label(composite, SWT.WRAP);
		label.setText(text != null ? text : ""); //$NON-NLS-1$
		GridData labelData = new GridData(GridData.FILL_HORIZONTAL);
		labelData.widthHint = widthHint;
		label.setLayoutData(labelData);
		return composite;
	}
}
