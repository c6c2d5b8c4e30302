/*
 * A JFace dialog that lets the user pick or type the target URL used to preview a workspace file
 * and choose how widely that URL is remembered. In hosted-folder mode it instead takes a hosting
 * URL plus a project folder. Each edit of the URL combo restarts a 200 ms UI job. That job checks
 * the URL syntax, stores the accepted URL, refreshes the saved-URL link and, in hosted-folder
 * mode, recomputes the preview URL, which in turn starts a background HTTP GET 1500 ms later.
 * setErrorMessage is where messages are shown and the OK button is enabled or disabled. open()
 * runs the dialog and, on OK, persists the choice through TargetURLManager.
 */
package com.privavik.eclipse.server.ui.editor.preview;

import com.privavik.eclipse.code.common.util.PlatformUIUtil;
import com.privavik.eclipse.code.server.projects.LocalServeAuthorization;
import com.privavik.eclipse.code.ui.extensions.UIHelper;
import com.privavik.eclipse.code.webicons.IconColor;
import com.privavik.eclipse.code.webicons.WebIcon;

import java.io.IOException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.StringConverter;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.ImageHyperlink;
import org.eclipse.ui.progress.UIJob;

public class LocationDialog extends Dialog {
	/**
	 * Formatted by MessageFormat in configureShell, where {0} becomes the file name. A title
	 * passed to the longer constructors is formatted the same way.
	 */
	private static final String TITLE_PATTERN = "Configure Target for {0}";

	private Text errorMessageText;
	/**
	 * The current message, where null means no error. textChanged also reads it to decide whether
	 * the typed text is accepted into selectedUrl.
	 */
	private String errorMessage;
	private List<String> urls;
	private ComboViewer locationViewer;
	/**
	 * The URL returned by getUrl and persisted on OK. It may carry authentication added by
	 * addAuthenticationIfNeeded, while the combo shows the stripped form.
	 */
	private String selectedUrl;
	/**
	 * Starts from the mode defaults in initValues and is then changed only by the behavior combo's
	 * selection listener.
	 */
	private Behavior selectedBehavior;
	private Button okButton;
	private String message;
	private String title= TITLE_PATTERN;
	private boolean displayDoNotSaveOption= false;
	private boolean configureHostedFolder= false;
	
	/**
	 * The saved or computed target. Only the longer constructors set it, and the link row that
	 * uses it appears only when its type is URL.
	 */
	private TargetURL baseURL;
	private Link baseURLLabel;
	/**
	 * The action behind the <a> part of baseURLLabel, chosen by updateBaseURLLabel. When it is
	 * null, clicking the link does nothing.
	 */
	private Runnable baseURLHandler;
	/**
	 * Collects every scope the user clicked Forget on. It is passed to calculateTargetURL so those
	 * levels are skipped, and it is handed to persistProvidedChanges on OK.
	 */
	private Set<TargetURL.ProvidedScope> scopesToForget= new HashSet<TargetURL.ProvidedScope>();
	
	IFile file;

	/**
	 * These three images are created per instance and disposed when the dialog area is disposed.
	 * createDialogArea creates them again when the dialog is reopened.
	 */
	Image validImg = WebIcon.lookupByID("materialdesign:check-circle-outline", false)
			.createImage(IconColor.green, 16);

	Image validatingImg = WebIcon.lookupByID("materialdesign:dots-horizontal", false)
			.createImage(IconColor.gray, 16);

	Image invalidImg = WebIcon.lookupByID("flatgenuitec:debug-disconnect", false)
			.createImage(IconColor.red, 16);

	/**
	 * Shared through the static decoration registry and never disposed here, unlike the
	 * per-instance images.
	 */
	private static final Image infoImg= FieldDecorationRegistry.getDefault()
	        .getFieldDecoration(FieldDecorationRegistry.DEC_INFORMATION).getImage();

	/**
	 * A UIJob, so textChanged runs on the UI thread. Because each edit cancels and reschedules it,
	 * only the last edit within 200 ms triggers validation.
	 */
	private Job textChangedJob= new UIJob("Text Changed") {
		@Override
		public IStatus runInUIThread(IProgressMonitor monitor) {
			textChanged();
			return Status.OK_STATUS;
		}
	};
	
	/**
	 * Written by the background job and read on the UI thread by setErrorMessage and open(). It
	 * stays false until a GET returns 200.
	 */
	protected boolean urlConnectionSuccess;
	/**
	 * Runs off the UI thread, so every widget update goes through asyncExec and checks for
	 * disposal again, because the dialog may close in the meantime.
	 */
	private Job validateUrlConnectionJob= new Job("Validating URL Connection") {
		
		@Override
		protected IStatus run(IProgressMonitor monitor) {
			urlConnectionSuccess= false;
			// resolvedURL is set and the status label exists only in hosted-folder mode after
			// updatePreviewText. Otherwise the job returns OK and leaves urlConnectionSuccess
			// false.
			if (resolvedURL != null && !resolvedURL.isEmpty()) {
				if (validatingUrlStateLabel != null
						&& !validatingUrlStateLabel.isDisposed()) {
					Display.getDefault().asyncExec(() -> {
						if (validatingUrlStateLabel != null
								&& !validatingUrlStateLabel.isDisposed()) {
							validatingUrlStateLabel.setImage(validatingImg);
							validatingUrlStateLabel
									.setToolTipText("Validating URL Connection");
							setErrorMessage("Validating URL Connection");
						}
					});

					try {
						URL url = new URL(resolvedURL);
						HttpURLConnection connection =
							(HttpURLConnection) url.openConnection();
						connection.setRequestMethod("GET");
						// Only a connect timeout of 5000 ms is set; the read timeout is left at
						// the connection's default.
						connection.setConnectTimeout(5000);
						try {
							connection.connect();
						} catch (ConnectException e) {
							// Retry over the IPv6 loopback address when localhost refuses the connection
							if (url.getHost().toLowerCase().equals("localhost")) {
								resolvedURL= resolvedURL.replace(url.getHost(), "[::1]");
								url = new URL(resolvedURL);
								connection =
									(HttpURLConnection) url.openConnection();
								connection.setRequestMethod("GET");
								connection.setConnectTimeout(5000);
								connection.connect();
							}
						}
						// Only a 200 response counts as success; any other code, or an IOException
						// on the way, falls through to the failure update.
						int code = connection.getResponseCode();
						connection.disconnect();
						// A run that was cancelled because the URL changed again exits here
						// without touching the label, so a stale result never overwrites a newer
						// one.
						if (monitor.isCanceled()) {
							return Status.CANCEL_STATUS;
						}
						if (code == 200) {
							urlConnectionSuccess= true;
							Display.getDefault().asyncExec(() -> {
								if (validatingUrlStateLabel != null
										&& !validatingUrlStateLabel.isDisposed()) {
									validatingUrlStateLabel
									.setImage(validImg);
									validatingUrlStateLabel
											.setToolTipText(
													"URL connection successful");

									// Clearing the message on the UI thread re-evaluates the OK
									// button now that urlConnectionSuccess is true.
									setErrorMessage(null);
								}
							});
							return Status.OK_STATUS;
						} else {
							urlConnectionSuccess= false;
						}
					} catch (IOException e) {
					}
					// Reached for a non-200 code or a swallowed IOException. The message it sets
					// keeps OK disabled.
					Display.getDefault().asyncExec(() -> {
						if (validatingUrlStateLabel != null && !validatingUrlStateLabel.isDisposed()) {
							validatingUrlStateLabel.setImage(invalidImg);
							validatingUrlStateLabel
									.setToolTipText(
											"URL connection refused");

							setErrorMessage(
									"Could not connect to URL");
						}
					});
				}
			}
			return Status.OK_STATUS;
		}
	};
	
    /**
     * When null, the preview URL is resolved against the project root instead of a folder.
     */
    private IFolder hostedFolder;
    private ControlDecoration deco;
    private Text directoryPathText;
    private Text previewText;
    /**
     * selectedUrl resolved for the file against hostedFolder or the project by
     * calculateRelativeURL. It is the address the connection job requests.
     */
    private String resolvedURL;
    private Label validatingUrlStateLabel;

	/**
	 * With no baseURL, the saved-URL link is never shown, and behavior defaults to ONLY_THIS_FILE
	 * because both mode flags stay false.
	 */
	public LocationDialog(Shell parent, IFile file, List<String> urls, String message) {
		super(parent);
		this.title= TITLE_PATTERN;
		this.message= message;
		this.file= file;
		this.urls= urls;
		initValues();
	}

	/**
	 * Takes the file from baseURL.getFile(), so baseURL must not be null here.
	 */
	public LocationDialog(TargetURL baseURL, Shell parent, List<String> urls, String title, String message,
			boolean displayDoNotSaveOption) {
		this(baseURL, baseURL.getFile(), parent, urls, title, message, displayDoNotSaveOption, false);
	}

    public LocationDialog(TargetURL baseURL, IFile file, Shell parent, List<String> urls, String title, String message,
            boolean displayDoNotSaveOption, boolean configureHostedFolder) {
        super(parent);
        this.title= title;
        this.message= message;
        this.baseURL= baseURL;
        this.file= file;
        this.urls= urls;
        this.displayDoNotSaveOption= displayDoNotSaveOption;
        this.configureHostedFolder= configureHostedFolder;
        initValues();
    }

	/**
	 * Preselects the first URL, or "" when the list is null or empty, and picks the default
	 * behavior for the mode. open() calls it again before reopening, so a reopened dialog starts
	 * from the first URL.
	 */
	private void initValues() {
		if (urls != null && !urls.isEmpty()) {
			selectedUrl= urls.get(0);
		} else {
			selectedUrl= "";
		}
		if (configureHostedFolder) {
		    selectedBehavior = Behavior.ALL_FOLDER_FILES;
		} else {
    		if (displayDoNotSaveOption) {
    			selectedBehavior= Behavior.DO_NOT_SAVE;
    		} else {
    			selectedBehavior= Behavior.ONLY_THIS_FILE;
    		}
		}
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		// For example, a file named index.html gives "Configure Target for index.html"; with no
		// file, the text "this file" fills the slot.
		shell.setText(MessageFormat.format(title, file != null ? file.getName() : "this file"));
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Kept for getOkButton; setErrorMessage finds the same button through getButton(OK_ID).
		okButton= createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}

	protected Button getOkButton() {
		return okButton;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		// Only validImg is checked because the dispose listener releases all three images
		// together, as happens when open() reopens the dialog after Change URL.
		if (validImg.isDisposed()) {
			validImg = WebIcon.lookupByID("materialdesign:check-circle-outline", false)
					.createImage(IconColor.green, 16);
			validatingImg = WebIcon.lookupByID("materialdesign:dots-horizontal", false)
					.createImage(IconColor.gray, 16);
			invalidImg = WebIcon.lookupByID("flatgenuitec:debug-disconnect", false)
					.createImage(IconColor.red, 16);
		}
		composite.addDisposeListener(e -> {
			validImg.dispose();
			validatingImg.dispose();
			invalidImg.dispose();
		});

		Label label= new Label(composite, SWT.WRAP);
		label.setText(message);
		GridData data= new GridData(GridData.FILL_HORIZONTAL | GridData.GRAB_VERTICAL | GridData.VERTICAL_ALIGN_CENTER);
		data.widthHint= convertHorizontalDLUsToPixels(IDialogConstants.MINIMUM_MESSAGE_AREA_WIDTH);
		label.setLayoutData(data);
		label.setFont(parent.getFont());

		Composite inputComposite = new Composite(composite, SWT.NONE);
		GridLayoutFactory.fillDefaults().numColumns(3).spacing(5, 2).margins(0, 10).applyTo(inputComposite);
		GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.CENTER).applyTo(inputComposite);

		Label locationLabel = new Label(inputComposite, SWT.NONE);
		if (configureHostedFolder) {
		    locationLabel.setText("Hosting URL:");
		} else {
		    locationLabel.setText("Location:");
		}
		locationViewer = new ComboViewer(inputComposite, SWT.DROP_DOWN);
		GridDataFactory.fillDefaults().grab(true, false).hint(300, -1).applyTo(locationViewer.getControl());

		locationViewer.setContentProvider(ArrayContentProvider.getInstance());
		locationViewer.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
			    // Strips authentication only for display; the elements in urls keep it.
			    String url = super.getText(element);
                url = LocalServeAuthorization.removeAuthentication(url);
				return url;
			};
		});
		// Every edit posts a non-null message at once, which disables OK until the debounced
		// textChanged clears it.
		locationViewer.getCombo().addModifyListener(e -> {
			setErrorMessage("Validating URL");
			textChangedJob.cancel();
			textChangedJob.schedule(200);
		});
		if (urls != null && !urls.isEmpty()) {
			locationViewer.setInput(urls.toArray());
		}
        if (configureHostedFolder) {                 
            deco = new ControlDecoration(locationViewer.getCombo(), SWT.LEFT | SWT.TOP);
            deco.setDescriptionText("%PATH% is used to calculate a child file's relative path to the selected folder");
            deco.setImage(infoImg);
            deco.show();
        }
        
		// Setting the selection changes the combo text, which fires the modify listener and
		// schedules validation.
		locationViewer.setSelection(new StructuredSelection(selectedUrl));

		if (configureHostedFolder) {
	        ImageHyperlink restore= new ImageHyperlink(inputComposite, SWT.NO_FOCUS);
	        restore.setImage(WebIcon.lookupByID("materialdesign:backup-restore", true)
	                .createImage(IconColor.blue, 16));
	        restore.addDisposeListener(e -> restore.getImage().dispose());
	        restore.setToolTipText("Restore URL");
	        restore.addHyperlinkListener(new HyperlinkAdapter() {
	            public void linkActivated(HyperlinkEvent e) {
	                // Selecting the first entry fires the modify listener, so the restored URL is
	                // validated like a typed one.
	                locationViewer.getCombo().select(0);
	            }
	        });
		} else {
	        ImageHyperlink copyToClipboard= new ImageHyperlink(inputComposite, SWT.NO_FOCUS);
	        copyToClipboard.setImage(
	        		WebIcon.lookupByID("fontawesome:clipboard", true)
	        		.createImage(IconColor.blue, 16));
	        copyToClipboard.addDisposeListener(e -> copyToClipboard.getImage().dispose());
	        copyToClipboard.setToolTipText("Copy to Clipboard");
	        copyToClipboard.addHyperlinkListener(new HyperlinkAdapter() {
	            public void linkActivated(HyperlinkEvent e) {
	                Clipboard clipboard = new Clipboard(inputComposite.getDisplay());
	                TextTransfer textTransfer = TextTransfer.getInstance();
	                // Copies selectedUrl rather than the combo text, so the clipboard gets any
	                // added authentication and, after an invalid edit, the last accepted URL.
	                clipboard.setContents(new String[] { selectedUrl }, new Transfer[] { textTransfer });
	                clipboard.dispose();
	            }
	        });
		}
		
        // Markdown files get no additional options, except the hosted folder's own rows, which
        // hold the connection check that OK waits for in that mode
        if (file != null && (configureHostedFolder || !file.getName().toLowerCase().endsWith(".md"))) {
    		// The spacer fills the first grid column so the link can span the remaining two.
    		if (baseURL != null && baseURL.getType() == TargetURL.TargetType.URL) {
    			// Without a file none of the rows below exist, so the status label stays null and,
    			// in hosted-folder mode, OK can never be enabled because the connection check
    			// never succeeds.
    			Label spacer= new Label(inputComposite, SWT.NONE);
    			spacer.setText(" ");
    			spacer.setFont(UIHelper.getInstance().getSmallLinkFont());
    			baseURLLabel= new Link(inputComposite, SWT.NONE);
    			baseURLLabel.setFont(UIHelper.getInstance().getSmallLinkFont());
    			GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.CENTER).span(2, 1)
    					.applyTo(baseURLLabel);
    
    			baseURLLabel.addSelectionListener(new SelectionAdapter() {
    				@Override
    				public void widgetSelected(SelectionEvent e) {
    					if (baseURLHandler != null) {
    						baseURLHandler.run();
    					}
    				}
    			});
    			updateBaseURLLabel();
    		}
    		if (configureHostedFolder) {
                Label hostedFolderLabel = new Label(inputComposite, SWT.NONE);
                hostedFolderLabel.setText("Project Folder");

                directoryPathText= new Text(inputComposite, SWT.BORDER | SWT.SINGLE);
                directoryPathText.setEditable(false);
                directoryPathText.setMessage("Relative path to the folder");
                GridDataFactory.fillDefaults().grab(true, false).applyTo(directoryPathText);
                ImageHyperlink browseLink= new ImageHyperlink(inputComposite, SWT.NO_FOCUS);
                browseLink.setImage(
                        WebIcon.lookupByID("fontawesome:folder-open-o", true)
                        .createImage(IconColor.brown, 16));
                browseLink.addDisposeListener(e -> browseLink.getImage().dispose());
                browseLink.setToolTipText("Browse in project");
                browseLink.addHyperlinkListener(new HyperlinkAdapter() {
                    public void linkActivated(HyperlinkEvent e) {
                        DirectoryDialog dirDialog = new DirectoryDialog(getShell());
                        dirDialog.setText("Select a folder");
                        // The folder chooser opens at the project's location on disk.
                        dirDialog.setFilterPath(file.getProject().getLocation().toOSString());
                        String selected= dirDialog.open();
                        if (selected == null) {
                            return;
                        }

                        IPath choosenPath= Path.fromOSString(selected);
                        // Choosing the project root itself clears hostedFolder, so the URL is
                        // resolved relative to the project.
                        if (choosenPath.equals(file.getProject().getLocation())) {
                            hostedFolder= null;
                            directoryPathText.setText("");
                        } else {
                            // The folder must contain the file. For example, with the project at
                            // /ws/p and the file at /ws/p/site/a/index.html, choosing /ws/p/site
                            // gives the relative path site, while choosing /ws/p/other is rejected
                            // here.
                            if (!choosenPath.isPrefixOf(file.getLocation())) {
                                hostedFolder= null;
                                previewText.setText("");
                                setErrorMessage("File '" + file.getName() + "' is not contained by '" + selected + "'");
                                return;
                            }
                            IPath relative= choosenPath.makeRelativeTo(file.getProject().getLocation());
                            try {
                                // getFolder rejects an unusable relative path with
                                // IllegalArgumentException, and the dialog then reports the folder
                                // as not contained by the project.
                                hostedFolder= file.getProject().getFolder(relative);
                            } catch (IllegalArgumentException e1) {
                                setErrorMessage("Selected folder '" + selected + "' is not contained by '"
                                        + file.getProject().getName() + "'");
                                return;
                            }
                            directoryPathText.setText(relative.toString());
                        }
                        // updatePreviewText posts "Validating URL Connection", and the next line
                        // clears it at once. OK still stays disabled because urlConnectionSuccess
                        // was just reset to false.
                        updatePreviewText();
                        setErrorMessage(null);
                    }
                });

                Label previewLabel = new Label(inputComposite, SWT.NONE);
                previewLabel.setText("Preview:");
                GridDataFactory.fillDefaults().grab(false, false).applyTo(previewLabel);
                previewText= new Text(inputComposite, SWT.NONE);
                previewText.setEditable(false);
                GridDataFactory.fillDefaults().grab(false, false).applyTo(previewText);
                
                // The existence of this label is what lets validateUrlConnectionJob do its work.
                validatingUrlStateLabel = new Label(inputComposite, SWT.NONE);                
                GridDataFactory.fillDefaults().grab(false, false).applyTo(previewLabel);
                validatingUrlStateLabel.setImage(validatingImg);
    
                Label behaviorLabel = new Label(inputComposite, SWT.NONE);
                behaviorLabel.setText("Files in this folder will be affected by this setting");
                GridDataFactory.fillDefaults().grab(false, false).indent(0, 10).span(3, 1).applyTo(behaviorLabel);
            } else {
        		Label behaviorLabel= new Label(inputComposite, SWT.NONE);
        		behaviorLabel.setText("Behavior:");
        		GridDataFactory.fillDefaults().grab(false, false).indent(0, 10).applyTo(behaviorLabel);
        
        		ComboViewer behaviorViewer= new ComboViewer(inputComposite, SWT.READ_ONLY | SWT.DROP_DOWN);
        		GridDataFactory.fillDefaults().grab(true, false).hint(300, -1).indent(0, 10).span(2, 1)
        				.applyTo(behaviorViewer.getControl());
        
        		behaviorViewer.setContentProvider(ArrayContentProvider.getInstance());
        		behaviorViewer.setLabelProvider(new LabelProvider() {
        			@Override
        			public String getText(Object element) {
        				switch ((Behavior) element) {
        					case ONLY_THIS_FILE:
        						return "Use this URL only for " + (file != null ? file.getName()
        										: "this file");
        					case ALL_FOLDER_FILES:
        						return "Use this URL for all files in this folder";
        					case ALL_PROJECT_FILES:
        						return "Use this URL for all files in this project";
        					case DO_NOT_SAVE:
        						return "Only update location in browser; don't remember";
        				}
        				return null;
        			}
        		});
        		behaviorViewer.addSelectionChangedListener(e -> {
        			ISelection selection = e.getSelection();
        			if (selection instanceof IStructuredSelection) {
        				selectedBehavior= (Behavior) ((IStructuredSelection) selection).getFirstElement();
        			}
        		});
        		// DO_NOT_SAVE is offered only when displayDoNotSaveOption is set. This matches the
        		// default chosen in initValues, so the selection below always finds its element.
        		List<Behavior> values= new ArrayList<Behavior>(Arrays.asList(Behavior.values()));
        		if (!displayDoNotSaveOption) {
        			values.remove(Behavior.DO_NOT_SAVE);
        		}
        		behaviorViewer.setInput(values.toArray());
        		behaviorViewer.setSelection(new StructuredSelection(selectedBehavior));
            }
        }
		// Until this widget exists, setErrorMessage only stores the message; this call shows the
		// stored one.
		errorMessageText= new Text(composite, SWT.READ_ONLY | SWT.WRAP);
		errorMessageText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		errorMessageText.setBackground(errorMessageText.getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
		setErrorMessage(errorMessage);
		applyDialogFont(composite);
		// The button bar is built after this method returns, so this initial run is what sets the
		// OK state once the buttons exist.
		textChangedJob.cancel();
		textChangedJob.schedule(200);
		return composite;
	}
	
	/**
	 * Does anything only in hosted-folder mode, where previewText exists. It resets the success
	 * flag, recomputes resolvedURL and restarts the connection check 1500 ms later.
	 */
	private void updatePreviewText() {
        if (previewText == null) {
            return;
        }

        urlConnectionSuccess = false;
        resolvedURL = "";
        if (selectedUrl == null) {
            previewText.setText("");
            return;
		}
		if (hostedFolder != null) {
			resolvedURL = TargetURLManager.calculateRelativeURL(selectedUrl,
					file, hostedFolder);
		} else {
			resolvedURL = TargetURLManager.calculateRelativeURL(selectedUrl,
					file, file.getProject());
		}
		previewText.setText(resolvedURL);
		validatingUrlStateLabel.setImage(validatingImg);
		validatingUrlStateLabel.setToolTipText("Validating URL Connection");
		setErrorMessage("Validating URL Connection");
		validateUrlConnectionJob.cancel();
		validateUrlConnectionJob.schedule(1500);
	}

	private void updateBaseURLLabel() {
		if (baseURLLabel == null) {
			return;
		}

		String label;
		baseURLHandler= null;
		if (isSameURL(selectedUrl, baseURL.getURL())) {
			switch (baseURL.getProvidedScope()) {
				case FILE:
					label= "Using saved URL for " + baseURL.getFile().getName()
							+ ". <a>Forget</a>";
					baseURLHandler= () -> forget(baseURL.getFile());
					break;
				case FOLDER:
					label= "Using saved URL for files in " + baseURL.getFile().getParent().getName()
							+ ". <a>Forget</a>";
					baseURLHandler= () -> forget(baseURL.getFile().getParent());
					break;
				case PROJECT:
					label= "Using saved URL for files in " + baseURL.getFile().getProject().getName()
							+ ". <a>Forget</a>";
					baseURLHandler= () -> forget(baseURL.getFile().getProject());
					break;
				default:
					label= "Using automatically determined URL.";
			}
		} else {
			if (baseURL.getURL() == null || baseURL.getURL().startsWith("http://:/")) {
				label= "Customized URL; change behavior to remember this URL.";
			} else {
				label= "Customized URL; change behavior to remember this URL. <a>Restore Default</a>";
				baseURLHandler= () -> restoreBaseURL();
			}
		}
		baseURLLabel.setText(label);
	}

	private boolean isSameURL(String browserUrl, String targetUrl) {
		if (browserUrl.equals(targetUrl)) {
			return true;
		}
		if (browserUrl.endsWith("/")
				&& (targetUrl + "/").equals(browserUrl)) {
			return true;
		}
		return false;
	}

	/**
	 * Setting the combo text fires the modify listener, which revalidates the URL and stores it
	 * with any authentication added.
	 */
	private void restoreBaseURL() {
		selectedUrl= baseURL.getURL();
		locationViewer.getCombo()
				.setText(LocalServeAuthorization.removeAuthentication(selectedUrl));
		setErrorMessage(null);
		updateBaseURLLabel();
	}

	/**
	 * Maps the resource type to a scope and recomputes the base without every forgotten scope so
	 * far. Forgetting the file and then the folder leaves both in the set.
	 */
	private void forget(IResource resource) {
		scopesToForget.add(
				resource instanceof IFile ? TargetURL.ProvidedScope.FILE :
				resource instanceof IFolder ? TargetURL.ProvidedScope.FOLDER : TargetURL.ProvidedScope.PROJECT);
		TargetURL newBase= TargetURLManager.getInstance().calculateTargetURL(baseURL.getFile(), true, scopesToForget);
		if (newBase != null) {
			baseURL= newBase;
			if (newBase.getURL() != null) {
				// Changing the text fires the modify listener, so the new base URL goes through
				// the same validation as a typed one.
				locationViewer.getCombo().setText(newBase.getURL());
			}
		}
		updateBaseURLLabel();
	}
	
	/**
	 * Validation runs first so that only syntactically valid text replaces selectedUrl. After
	 * invalid input, getUrl still returns the last accepted URL, and any pending connection check
	 * is cancelled.
	 */
	protected void textChanged() {
		if (locationViewer == null || locationViewer.getCombo() == null || locationViewer.getCombo().isDisposed()) {
			return;
		}
		validateUrlInput();
		if (errorMessage == null) {
			selectedUrl= LocalServeAuthorization.addAuthenticationIfNeeded(locationViewer.getCombo().getText());
		}
		updateBaseURLLabel();
		if (errorMessage == null) {
			updatePreviewText();
		} else {
			validateUrlConnectionJob.cancel();
		}
	}

	private void validateUrlInput() {
		try {
			new URL(locationViewer.getCombo().getText());
			setErrorMessage(null);
		} catch (Exception e) {
			setErrorMessage("Not a valid URL");
		}
	}

	/**
	 * A null message hides the text and keeps two lines of height reserved. A whitespace-only
	 * message also hides it, but still disables OK because it is not null. In hosted-folder mode,
	 * OK additionally needs a successful connection.
	 */
	public synchronized void setErrorMessage(String errorMessage) {
		this.errorMessage= errorMessage;
		if (errorMessageText != null && !errorMessageText.isDisposed()) {
			errorMessageText.setText(errorMessage == null ? " \n " : errorMessage); //$NON-NLS-1$
			boolean hasError= errorMessage != null && (StringConverter.removeWhiteSpaces(errorMessage)).length() > 0;
			errorMessageText.setEnabled(hasError);
			errorMessageText.setVisible(hasError);
			errorMessageText.getParent().update();
			Control button= getButton(IDialogConstants.OK_ID);
			if (button != null) {
			    if (configureHostedFolder) {
			        button.setEnabled(errorMessage == null && urlConnectionSuccess);
			    } else {
			        button.setEnabled(errorMessage == null);
			    }
			}
		}
	}
    @Override
    public int open() {
        // When the dialog closes with Cancel, nothing below runs and nothing is saved.
        int result = super.open();
        if (result == OK && file != null) {
            if (configureHostedFolder) {
                if (!urlConnectionSuccess) {
                    int response = MessageDialog.open(MessageDialog.WARNING,
                            PlatformUIUtil.getActiveShell(), "Cannot connect to URL",
                            "It was not possible to connect to the url " + resolvedURL
                                    + ". Do you want to continue using it?",
                            SWT.NONE, "Continue", "Change URL");

                    // Button 1 is Change URL, which resets the values and reopens the dialog,
                    // returning that run's result. Any other response keeps the URL.
                    if (response == 1) {
                        initValues();
                        return open();
                    }
                }

                // With no folder chosen, the URL is saved for the whole project.
                if (hostedFolder == null) {
                    TargetURLManager.getInstance().setProvidedURL(file.getProject(), selectedUrl, true);
                } else {
                    TargetURLManager.getInstance().setProvidedURL(hostedFolder, selectedUrl, true);
                }
            } else {
                // Saves the URL according to the chosen behavior and also applies the forgotten
                // scopes.
                TargetURLManager.getInstance().persistProvidedChanges(file, getBehavior(), selectedUrl,
                        scopesToForget);
            }
        }
        return result;
    }

    public String getUrl() {
		return selectedUrl;
	}

	/**
	 * Returns the live set, which holds the scopes collected by Forget.
	 */
	public Set<TargetURL.ProvidedScope> getScopesToForget() {
		return scopesToForget;
	}

	public Behavior getBehavior() {
		return selectedBehavior;
	}

	/**
	 * The declaration order is the order shown in the behavior combo.
	 */
	public enum Behavior {
		ONLY_THIS_FILE, ALL_FOLDER_FILES, ALL_PROJECT_FILES, DO_NOT_SAVE
	}
}
