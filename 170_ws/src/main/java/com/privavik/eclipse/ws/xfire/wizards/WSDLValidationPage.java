/*
 * Shows the results of validating the WSDL URL chosen on the top-down page, in a four-column table
 * with a severity icon, line, column and message. When the wizard selects this page, pageChanged
 * compares the current URL with lastValidatedURL and, if they differ, calls validateWSDL. That
 * method clears the table and runs a cancellable progress operation in the container, which
 * schedules a background validation job and polls it until it ends. A job-change listener fills
 * the table and sets the page status on completion. Cancelling detaches that listener first, so
 * late results are dropped.
 */
package com.privavik.eclipse.ws.xfire.wizards;

import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.SelectionButtonDialogField;
import com.privavik.eclipse.core.ui.util.SWTUtil;
import com.privavik.eclipse.core.util.StatusInfo;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.ws.xfire.Messages;
import com.privavik.eclipse.ws.xfire.XFireCore;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.dialogs.IPageChangedListener;
import org.eclipse.jface.dialogs.PageChangedEvent;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jst.ws.internal.consumption.ui.ConsumptionUIMessages;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.PlatformUI;
import org.eclipse.wst.wsdl.validation.internal.IValidationMessage;

public class WSDLValidationPage extends XFireWizardPage implements
		IPageChangedListener {

	/**
	 * Column headers. The first is blank because column 0 shows only a severity icon. Each index
	 * lines up with columnsWidth_, columnMins_ and the columnIndex cases in ListLabelProvider.
	 */
	static final String[] columns = {
			"", ConsumptionUIMessages.TABLE_COLUMN_VALIDATION_LINE,
			ConsumptionUIMessages.TABLE_COLUMN_VALIDATION_COLUMN,
			ConsumptionUIMessages.TABLE_COLUMN_VALIDATION_MESSAGE };

	/**
	 * Relative weights for ColumnWeightData, so the message column gets 60 of the 79 shares of
	 * spare width.
	 */
	static final int[] columnsWidth_ = { 5, 6, 8, 60 };

	/**
	 * Minimum pixel widths, in the same order as columns.
	 */
	static final int[] columnMins_ = { 5, 6, 8, 300 };

	private NewWebServiceTopDownWizardPage tdPage;

	private MissingLibraryWizardPage missingPage;

	private Table table;

	private TableViewer tableViewer;

	/**
	 * URL most recently passed to validation, or null until this page is first shown. It is
	 * compared with the top-down page's URL to decide whether to revalidate and whether the page
	 * is complete.
	 */
	private String lastValidatedURL;

	/**
	 * Replaced on every validation run; the listener reads its messages and severity once the job
	 * is done.
	 */
	private MEValidateWSDLJob validationJob;

	/**
	 * Kept so cancelValidationJob can detach exactly the listener attached to the current job.
	 */
	private ValidationJobChangeListener validationJobChangeListener;

	private SelectionButtonDialogField revalidateDF;

	private Label urlLabel;

	protected WSDLValidationPage(NewWebServiceTopDownWizardPage tdPage,
			MissingLibraryWizardPage missingPage) {
		super("WSDLValidationPage",
				Messages.WSDLValidationPage_title_wsdl_validation,
				Messages.WSDLValidationPage_description_validate_selected_wsdl);
		this.tdPage = tdPage;
		this.missingPage = missingPage;
	}

	public void createControl(Composite parent) {
		super.createControl(parent);

		Composite composite = new Composite(parent, SWT.NULL);
		// Three columns: the caption label, then the URL label spanning the other two.
		composite.setLayout(new GridLayout(3, false));
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));

		// URL of wsdl being validated
		Label label = new Label(composite, SWT.NULL);
		label.setText(Messages.WSDLValidationPage_label_wsdl_url);
		urlLabel = new Label(composite, SWT.WRAP);
		urlLabel.setText(tdPage.getWSDLURL());
		GridData gd = new GridData();
		gd.horizontalSpan = 2;
		gd.widthHint = getMaxFieldWidth(87);
		urlLabel.setLayoutData(gd);

		// table
		table = new Table(composite, SWT.FULL_SELECTION | SWT.BORDER
				| SWT.SINGLE);
		gd = new GridData(GridData.FILL_BOTH);
		gd.horizontalSpan = 3;
		gd.heightHint = 100;
		table.setLayoutData(gd);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		TableLayout tableLayout = new TableLayout();
		for (int i = 0; i < columns.length; i++) {
			TableColumn tableColumn = new TableColumn(table, SWT.NONE);
			tableColumn.setText(columns[i]);
			// Sizes the column to its header text before TableLayout applies the weights and
			// minimums.
			tableColumn.pack();
			ColumnWeightData columnData = new ColumnWeightData(
					columnsWidth_[i], columnMins_[i], true);
			tableLayout.addColumnData(columnData);
		}
		table.setLayout(tableLayout);
		// The viewer's input is an IValidationMessage[] given through setInput; null clears it.
		tableViewer = new TableViewer(table);
		tableViewer.setContentProvider(new ListContentProvider());
		tableViewer.setLabelProvider(new ListLabelProvider());

		revalidateDF = new SelectionButtonDialogField(SWT.PUSH);
		revalidateDF
				.setLabelText(Messages.WSDLValidationPage_label_revalidate);
		revalidateDF.doFillIntoGrid(composite, 2);
		// dialogFieldChanged below reacts to this button by revalidating lastValidatedURL.
		revalidateDF.setDialogFieldListener(getAdapter());

		completeControl(composite);

		((WizardDialog) getContainer()).addPageChangedListener(this);
	}

	public IWizardPage getNextPage() {
		// Return the next page if the component needs to be installed
		// into the project
		List requiredModules = this.missingPage.getRequiredModules();
		if (requiredModules != null && requiredModules.size() > 0)
			return this.missingPage;
		else
			return null;
	}

	/**
	 * Accepts only an IValidationMessage[] input. Any other input, including null, yields no rows.
	 */
	protected class ListContentProvider implements IStructuredContentProvider {
		public void dispose() {
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			// Adds the new input's elements to the viewer; a null input adds nothing.
			tableViewer.add(getElements(newInput));
		}

		public Object[] getElements(Object inputElement) {
			if (inputElement instanceof IValidationMessage[]) {
				IValidationMessage[] valMessages = (IValidationMessage[]) inputElement;
				return valMessages;
			}
			return new Object[] {};
		}
	}

	protected class ListLabelProvider implements ITableLabelProvider {

		/**
		 * Only column 0 gets an icon, chosen from the workbench's shared images by the message's
		 * severity.
		 */
		public Image getColumnImage(Object element, int columnIndex) {
			if (element instanceof IValidationMessage) {
				IValidationMessage msg = (IValidationMessage) element;
				if (columnIndex == 0) {
					int severity = msg.getSeverity();
					if (severity == IValidationMessage.SEV_ERROR) {
						return PlatformUI.getWorkbench().getSharedImages()
								.getImage("IMG_OBJS_ERROR_TSK");
					} else if (severity == IValidationMessage.SEV_WARNING) {
						return PlatformUI.getWorkbench().getSharedImages()
								.getImage("IMG_OBJS_WARN_TSK");
					} else if (severity == 2) {
						return PlatformUI.getWorkbench().getSharedImages()
								.getImage("IMG_OBJS_INFO_TSK");
					}
				}
			}
			// Other columns, other element types and unmatched severities get no icon.
			return null;
		}

		public String getColumnText(Object element, int columnIndex) {
			String text = "";
			if (element instanceof IValidationMessage) {
				IValidationMessage msg = (IValidationMessage) element;
				switch (columnIndex) {
				case 0:
					// severity is shown as an image
					break;
				case 1:
					text = new Integer(msg.getLine()).toString();
					break;
				case 2:
					text = new Integer(msg.getColumn()).toString();
					break;
				case 3:
					text = msg.getMessage();
					break;
				}
			}
			// Unknown elements or columns give empty text rather than null.
			return text;
		}

		public void addListener(ILabelProviderListener listener) {
		}

		public void removeListener(ILabelProviderListener listener) {
		}

		public boolean isLabelProperty(Object element, String property) {
			// Returning true makes the viewer refresh labels for any property change.
			return true;
		}

		public void dispose() {
		}
	}

	/**
	 * Runs one validation pass. The container's progress run keeps the wizard busy until the job
	 * ends or the user cancels.
	 */
	private void validateWSDL(final String url) {
		// clear the previous result in the table
		SWTUtil.invokeOnDisplayThread(new Runnable() {
			public void run() {
				if (validationJob != null
						&& validationJob.getState() != Job.NONE) {
					cancelValidationJob();
				}
				updateStatus(Util.getOKStatus());
				tableViewer.setInput(null);
			}
		});

		try {
			// The first true forks onto a non-UI thread and the second allows cancelling. This
			// runnable only waits; the validation itself runs in the Job.
			getContainer().run(true, true, new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor)
						throws InvocationTargetException, InterruptedException {

					monitor
							.beginTask(
									Messages.WSDLValidationPage_taskname_validation_in_progress,
									IProgressMonitor.UNKNOWN);
					validationJob = new MEValidateWSDLJob(lastValidatedURL,
							tdPage.wsiComplianceRequired());
					// A system job is hidden from the workbench progress views, so progress shows
					// only in this container's monitor.
					validationJob.setSystem(true);
					validationJobChangeListener = new ValidationJobChangeListener();
					// The listener is attached before schedule so the done event cannot be missed.
					validationJob
							.addJobChangeListener(validationJobChangeListener);
					validationJob.schedule();

					// Polls every 500 ms until the job reaches Job.NONE, which it does once it has
					// finished.
					while (true) {
						if (validationJob.getState() == Job.NONE) {
							break;
						}
						if (monitor.isCanceled()) {
							// Detaches the listener and cancels, then posts a cancellation warning
							// from the display thread. The table stays empty.
							cancelValidationJob();
							SWTUtil.invokeOnDisplayThread(new Runnable() {
								public void run() {
									updateStatus(new StatusInfo(
											IStatus.WARNING,
											Messages.WSDLValidationPage_warning_validation_cancelled));
								}
							});
							return;
						}
						// An interruption here ends the wait, and the exception is logged below.
						Thread.sleep(500);
					}
				}
			});

		} catch (InvocationTargetException e) {
			// Failures are only logged; the page status stays as it was.
			XFireCore.getDefault().log(e);

		} catch (InterruptedException e) {
			XFireCore.getDefault().log(e);

		}

	}

	/**
	 * Called on the thread that finishes the job, so widget updates are passed to the display
	 * thread.
	 */
	private class ValidationJobChangeListener extends JobChangeAdapter {
		public void done(IJobChangeEvent event) {
			Control control = getControl();
			// Skips the update once the page's control is gone or disposed, so no disposed widget
			// is touched.
			if (control == null || control.isDisposed()) {
				return;
			}
			SWTUtil.invokeOnDisplayThread(new Runnable() {
				public void run() {
					tableViewer.setInput(validationJob
							.getValidationMessages());
					// Any severity other than -1 marks the WSDL invalid with a warning; -1 gives
					// an info status saying it is valid.
					if (validationJob.getValidationMessageSeverity() != -1) {
						updateStatus(new StatusInfo(
								IStatus.WARNING,
								Messages.WSDLValidationPage_warning_wsdl_invalid));
					} else {
						updateStatus(new StatusInfo(
								IStatus.INFO,
								Messages.WSDLValidationPage_info_wsdl_valid));
					}
				}
			});
		}
	}

	public void pageChanged(PageChangedEvent event) {
		// Reacts only when this page becomes the selected one.
		if (event.getSelectedPage().equals(this)) {
			String url = tdPage.getWSDLURL();
			// Returning to this page with an unchanged URL keeps the earlier results. getWSDLURL
			// must not return null here.
			if (!url.equals(lastValidatedURL)) {
				lastValidatedURL = url;
				urlLabel.setText(url);
				((Composite) getControl()).layout();
				validateWSDL(url);
			}
		}
	}

	public void dialogFieldChanged(DialogField theField) {
		if (theField == this.revalidateDF) {
			// The revalidate button reruns validation even though the URL has not changed.
			validateWSDL(this.lastValidatedURL);
		}
	}

	@Override
	public boolean isPageComplete() {
		// Complete once the current URL has been submitted for validation, whatever the outcome,
		// including a cancelled or invalid run.
		return tdPage.getWSDLURL().equals(lastValidatedURL);
	}
	
	/**
	 * Later URL comparisons in pageChanged and isPageComplete use the new page.
	 */
	public void setTopDownWizardPage(NewWebServiceTopDownWizardPage page){
		tdPage = page;
	}

	/**
	 * Requires a non-null validationJob. The listener is removed before cancelling so a done event
	 * fired by the cancellation cannot fill the table.
	 */
	private void cancelValidationJob() {
		validationJob.removeJobChangeListener(validationJobChangeListener);
		validationJob.cancel();
	}	
}
