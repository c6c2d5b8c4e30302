/*
 * Shows a dialog that lets the user pick online team members to invite into the current session,
 * or copy an invite URL instead. createDialogArea builds a filterable list whose input is the map
 * of online users from TeamStateTracker. TeamTableProvider flattens that map into the users
 * TeamManager reports as available, using the participants cached by getMySessionParticipants.
 * Selecting users or double-clicking fills selectedOnlineUsers, which the caller reads through
 * getSelectedOnlineUsers once the blocking open returns. A team-state listener registered while
 * the area is built refreshes the list on changes and is removed when the shell is disposed.
 */
package com.privavik.eclipse.codetogether.ui.teams.view;

import com.privavik.eclipse.codetogether.CodeTogetherCore;
import com.privavik.eclipse.codetogether.apis.IPresenceService;
import com.privavik.eclipse.codetogether.apis.structs.Participant;
import com.privavik.eclipse.codetogether.idetoide.apis.IClPresenceService;
import com.privavik.eclipse.codetogether.idetoide.ui.ClIDEClientService;
import com.privavik.eclipse.codetogether.ui.FeedbackDialog;
import com.privavik.eclipse.codetogether.ui.IDEClientService;
import com.privavik.eclipse.codetogether.ui.teams.model.TeamClient;
import com.privavik.eclipse.codetogether.ui.teams.model.TeamIDE;
import com.privavik.eclipse.codetogether.ui.teams.model.TeamOnlineUser;
import com.privavik.eclipse.codetogether.ui.teams.services.TeamManager;
import com.privavik.eclipse.codetogether.ui.teams.services.TeamStateTracker;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.progress.UIJob;

public class InviteToSessionDialog extends Dialog {

	/**
	 * Users chosen in the list. It stays null until the first selection or open event, and each
	 * event replaces it with a new list rather than adding to it.
	 */
	private List<TeamOnlineUser> selectedOnlineUsers;
	/**
	 * Registered in createDialogArea and removed by the dispose listener in configureShell; that
	 * listener checks for null in case the shell is disposed before the area was built.
	 */
	private TeamManager.ITeamStateListener teamStateListener;
	/**
	 * Filled on the first successful call to getMySessionParticipants; once non-null it is
	 * returned as is on every later call.
	 */
	private Participant[] mySessionParticipants;
	/**
	 * Trimmed, lower-cased filter text; null or empty means the filter lets every element through.
	 */
	private String filterValue;
	private String inviteURL;

	public InviteToSessionDialog(Shell parent, String inviteURL) {
		super(parent);
		// With blocking on, open() returns only after the dialog closes, so the caller can read
		// getSelectedOnlineUsers right after it.
		setBlockOnOpen(true);
		this.inviteURL = inviteURL;
	}
	
	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText("Invite Others");
		// Removes the listener so TeamManager stops calling back into a disposed dialog.
		shell.addDisposeListener((event)-> {
			if(teamStateListener != null) {
				TeamManager.getInstance().removeTeamStateListener(teamStateListener);  
			}
		});
	}
	
	protected boolean isResizable() {
		return true;
	}
	
	@Override
	protected Control createButtonBar(Composite parent) {
		Control buttonsBar = super.createButtonBar(parent);
		
		// OK starts disabled; the selection listener enables it only when at least one user is
		// selected.
		getButton(IDialogConstants.OK_ID).setEnabled(false);
		return buttonsBar;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite mainComposite = (Composite) super.createDialogArea(parent);
		GridLayoutFactory.fillDefaults().margins(10, 10).spacing(5, 5).applyTo(mainComposite);

		Label iconLabel = new Label(mainComposite, SWT.NONE);
		GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).applyTo(iconLabel);
		iconLabel.setImage(CodeTogetherCore.getDefault().getImage("images/codetogether-logo.png"));

		Composite contentComposite = new Composite(mainComposite, SWT.NONE);
		GridLayoutFactory.fillDefaults().spacing(0, 4).margins(0, 0).extendedMargins(4, 4, 0, 0).applyTo(contentComposite); 
		GridDataFactory.fillDefaults().grab(true, true).applyTo(contentComposite);
		
		Label description = new Label(contentComposite, SWT.NONE);
		description.setText("Select who you want to invite:");
		
		Text filterText = new Text(contentComposite, SWT.SINGLE | SWT.BORDER);
		filterText.setMessage("type to filter project members");
		GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.FILL).applyTo(filterText);
		ListViewer lv = new ListViewer(contentComposite, SWT.H_SCROLL | SWT.MULTI | SWT.BORDER | SWT.V_SCROLL | SWT.FULL_SELECTION);
		// While a filter is set, elements that are not TeamOnlineUser and users without a name are
		// hidden. Names match by substring, so filter "an" keeps "Dana" and hides "Bob".
		lv.addFilter(new ViewerFilter() {
			
			@Override
			public boolean select(Viewer viewer, Object parentElement, Object element) {
				if(filterValue == null || filterValue.isEmpty()) {
					return true;
				}
				if(!(element instanceof TeamOnlineUser)) {
					return false;
				}
				TeamOnlineUser user = (TeamOnlineUser)element;
				return user.userName != null && user.userName.toLowerCase().contains(filterValue);
			}
		});
		filterText.addModifyListener((e)-> {
			// Lower-casing here pairs with lower-casing userName in the filter, so matching
			// ignores case.
			filterValue = filterText.getText().trim().toLowerCase();
			lv.refresh();
		});
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).hint(350, 130).grab(true, true).applyTo(lv.getList());
		lv.setLabelProvider(new InviteLabelProvider());
		lv.setContentProvider(new TeamTableProvider());
		// A double-click takes the whole current selection and calls okPressed directly, without
		// going through the OK button's enabled state.
		lv.addOpenListener((e) -> {
			IStructuredSelection selection = lv.getStructuredSelection();
			
			selectedOnlineUsers = new ArrayList<TeamOnlineUser>();
			for (Iterator<?> iterator = selection.iterator(); iterator.hasNext();) {
				TeamOnlineUser user = (TeamOnlineUser)iterator.next();
				selectedOnlineUsers.add(user); 
			}
			okPressed(); 
		});
		// An empty selection leaves selectedOnlineUsers as an empty list and disables OK.
		lv.addSelectionChangedListener((e) -> {
			IStructuredSelection selection = lv.getStructuredSelection();
			
			selectedOnlineUsers = new ArrayList<TeamOnlineUser>();
			if(selection.isEmpty()) {
				getButton(IDialogConstants.OK_ID).setEnabled(false);
				return;
			}
			for (Iterator<?> iterator = selection.iterator(); iterator.hasNext();) {
				TeamOnlineUser user = (TeamOnlineUser)iterator.next();
				selectedOnlineUsers.add(user); 
			}

			getButton(IDialogConstants.OK_ID).setEnabled(true); 
		});
		
		TeamStateTracker teamStateTracker = TeamManager.getInstance().getTeamStateTracker();
		// Input is set only when the tracker already has a map; otherwise the list stays empty
		// until the state listener fires.
		if (teamStateTracker.getOnlineUsers() != null) {
			lv.setInput(teamStateTracker.getOnlineUsers());
		}
		
		// setInput is posted through asyncExec so it runs on the UI thread. The disposed check
		// happens before posting, not inside the posted runnable.
		teamStateListener = () -> {
			if(!lv.getControl().isDisposed()) {
				Display.getDefault().asyncExec(() ->  lv.setInput(teamStateTracker.getOnlineUsers()));
			}
		};
		
		TeamManager.getInstance().addTeamStateListener(teamStateListener);
		
		description = new Label(contentComposite, SWT.NONE);
		description.setText("Or do you prefer to invite by URL?");
		
		Composite c = new Composite(contentComposite, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, false).hint(350, -1).align(SWT.FILL, SWT.FILL).applyTo(c);
		GridLayoutFactory.fillDefaults().numColumns(2).equalWidth(false).applyTo(c);
		// Read-only field showing the invite URL, coloured to match the filter field.
		Text urlText = new FeedbackDialog.UnstyledText(c, SWT.SINGLE | SWT.BORDER | SWT.READ_ONLY);
		urlText.setBackground(filterText.getBackground());
		urlText.setForeground(filterText.getForeground());
		
		urlText.setText(inviteURL);
		GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.FILL).applyTo(urlText);
		
		Button copy = new Button(c, SWT.FLAT);
		copy.setText("Copy");
		copy.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// A new clipboard is created for each click and disposed as soon as its contents
				// are set.
				Clipboard clipboard = new Clipboard(copy.getDisplay());
			    TextTransfer textTransfer = TextTransfer.getInstance();
			    clipboard.setContents(new String[]{InviteToSessionDialog.this.inviteURL},  new Transfer[]{textTransfer});
			    clipboard.dispose();
			    
				copy.setText("Copied.");
				copy.setEnabled(false);
				// A system UI job restores the label and re-enables the button 2500 ms later; the
				// disposed check covers a dialog closed in the meantime.
				UIJob job = new UIJob("Delayed") {
					
					@Override
					public IStatus runInUIThread(IProgressMonitor monitor) {
						if(!copy.isDisposed()) {
							copy.setText("Copy");
							copy.setEnabled(true);
						}
						return Status.OK_STATUS;
					}
				};
				job.setSystem(true);
				job.schedule(2500);
			}
		});
		// Width hint is the button's preferred width plus 25 pixels: a preferred width of 40 gives
		// a hint of 65.
		GridDataFactory.swtDefaults().hint(copy.computeSize(SWT.DEFAULT, SWT.DEFAULT).x + 25, SWT.DEFAULT).applyTo(copy);
		
		return mainComposite;
	}

	/**
	 * Users without a name show as "System: " followed by systemIds. The active-session tag takes
	 * precedence over the pending-invite tag.
	 */
	private class InviteLabelProvider extends LabelProvider {
		@Override
		public String getText(Object element) {
			if(element instanceof TeamOnlineUser) {
				TeamOnlineUser user = (TeamOnlineUser) element;
				String text = user.userName != null ? user.userName : "System: " + user.systemIds;
				if(inActiveSession(user)) {
					text  += " (In Active Session)";
				} else if(TeamManager.getInstance().isInvitedUser(user)) {
					text += " (Invite Pending)";
				}
				return text;
			}
			return null;
		}
	}
	
	/**
	 * The tree provider is used as a flat list: getChildren returns null and hasChildren returns
	 * false.
	 */
	private class TeamTableProvider implements ITreeContentProvider {
		@Override
		public Object[] getElements(Object input) {
			// Input that is not a map, or an empty map, yields null. Values are gathered into a
			// set, so a user listed under two keys appears once when equals treats the entries as
			// the same.
			if(input instanceof Map) {
				Map<String, List<TeamOnlineUser>> onlineUsers = (Map<String, List<TeamOnlineUser>>) input;
				if(onlineUsers.isEmpty()) { 
					return null;
				}
				Set<TeamOnlineUser> availableUsers = new HashSet<>();
				
				// The host and the participants are fetched once per call rather than once per
				// user.
				TeamOnlineUser hostUser = TeamManager.getInstance().getRunningSessionHostUser();
				Participant[] mySessionParticipants = getMySessionParticipants();
				onlineUsers.values().forEach((list) -> {
					list.forEach((user) -> {
						if(TeamManager.getInstance().isAvailableUserForMySession(user, hostUser, mySessionParticipants)) {
							availableUsers.add(user);
						}
					});
				});
				
				return availableUsers.toArray();
			}
			return null;
		}
		@Override
		public Object[] getChildren(Object parentElement) {
			return null;
		}
		@Override
		public Object getParent(Object element) {
			return null;
		}
		@Override
		public boolean hasChildren(Object element) {
			return false;
		}
	}

	public List<TeamOnlineUser> getSelectedOnlineUsers() {
		return selectedOnlineUsers;
	}

	/**
	 * When hosting, reads the participants from the local presence service; otherwise reads them
	 * from the first active client session. Returns null when not hosting and no session is
	 * active. Any exception is logged and the cached value is returned, which is null if nothing
	 * has been cached yet.
	 */
	public Participant[] getMySessionParticipants() {
		if (mySessionParticipants != null) {
			return mySessionParticipants;
		}
		try {
			if (TeamManager.getInstance().isHosting()) {
				IPresenceService presenceService = IDEClientService.getInstance()
						.getService(IPresenceService.class).get();
				mySessionParticipants = presenceService.getParticipants();
			} else {
				// Nothing is cached on this path, so the next call tries again.
				if (ClIDEClientService.getAllActiveSessions().isEmpty()) {
					return null;
				}
				ClIDEClientService clClientService = ClIDEClientService.getAllActiveSessions().iterator().next();
				IClPresenceService iClPresenceService = clClientService.getService(IClPresenceService.class).get();
				mySessionParticipants = iClPresenceService
						.getParticipants(clClientService.getConnection().getSessionID()).get();
			}

		} catch (Exception e) {
			CodeTogetherCore.log(e);
		}
		return mySessionParticipants;
	}

	/**
	 * Returns true when any of the user's clients is a TeamIDE whose availability is participant
	 * or hosting; other client types are ignored.
	 */
	public boolean inActiveSession(TeamOnlineUser user) {
		for(TeamClient client :user.clients) {
			if(client instanceof TeamIDE) {
				TeamIDE ide = (TeamIDE)client;
				if(ide.availability == TeamIDE.TeamIDEAvailability.participant ||
				ide.availability == TeamIDE.TeamIDEAvailability.hosting) {
					return true;
				}
			}
		}
		return false;
	}
	
}
