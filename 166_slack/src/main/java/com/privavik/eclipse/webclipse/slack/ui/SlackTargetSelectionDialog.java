/*
 * Shows a modal dialog where the user picks one Slack channel, private channel, multi-person
 * conversation or user to receive a code snippet, with an optional comment and a per-project
 * "remember" choice. open builds the widgets through createContents, then blocks in its own event
 * loop until the shell is disposed, after which the caller reads isCanceled and the getters.
 * ReloadTargetsJob fetches channels and users through SlackUtil in the background, and updateCombo
 * sorts them before handing the widget update to the display thread. Selection events on the
 * combo, whether from the user or fired by code, run TargetListener, the only place
 * selectedChannel and selectedChannelID are written.
 */
package com.privavik.eclipse.webclipse.slack.ui;

import com.privavik.eclipse.webclipse.slack.Activator;
import com.privavik.eclipse.webclipse.slack.SlackChannelImpl;
import com.privavik.eclipse.webclipse.slack.SlackUserImpl;
import com.privavik.eclipse.webclipse.slack.SlackUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.fieldassist.ComboContentAdapter;
import org.eclipse.jface.fieldassist.ContentProposal;
import org.eclipse.jface.fieldassist.ContentProposalAdapter;
import org.eclipse.jface.fieldassist.IContentProposal;
import org.eclipse.jface.fieldassist.IContentProposalProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class SlackTargetSelectionDialog extends Dialog {

	/**
	 * Written only by TargetListener; the id is the data stored under the item text in
	 * updateCombo.
	 */
	private String selectedChannel;
	private String selectedChannelID;
	/**
	 * Set only in okPressed, and only when the combo text matches an item.
	 */
	private String comment;

	private Button rememberSelectionCheck;
	private boolean remember;
	private Combo combo;

	/**
	 * The TreeSets in updateCombo use this ordering for equality too, so two channels with the
	 * same name, e.g. both "dev", collapse into the one added first.
	 */
	class ChannelComparator implements Comparator<SlackChannelImpl> {
		@Override
		public int compare(SlackChannelImpl channel1, SlackChannelImpl channel2) {
			return channel1.getName().compareTo(channel2.getName());
		}
	}

	/**
	 * As with channels, users sharing a user name collapse into the first one added to the
	 * TreeSet.
	 */
	class UserComparator implements Comparator<SlackUserImpl> {
		@Override
		public int compare(SlackUserImpl user1, SlackUserImpl user2) {
			return user1.getUserName().compareTo(user2.getUserName());
		}
	}

	/**
	 * Starts true so that "Not Now" or closing the window reports a cancel; only okPressed clears
	 * it.
	 */
	private boolean canceled = true;
	private String project;
	private Text commentText;
	private Shell shell;
	private StyledText styledWarning;
	private Button shareButton;
	/**
	 * Holds the item array offered for autocompletion; updateCombo replaces it after each load.
	 */
	private CustomContentProposalProvider provider;

	public SlackTargetSelectionDialog(Shell parent, String project) {
		super(parent);
		this.project = project;
	}

	/**
	 * Returns only after the shell is disposed, so results must be read from the getters
	 * afterwards.
	 */
	public void open() {
		Display display = getParent().getDisplay();

		this.shell = new Shell(getParent(), SWT.APPLICATION_MODAL);
		shell.setText(getText());

		createContents(shell);
		shell.pack();

		Rectangle bounds = getParent().getBounds();
		Rectangle rect = shell.getBounds();
		// Centers the shell on the parent: a parent at x=100 with width 800 and a shell 300 wide
		// gives x = 100 + 250 = 350.
		int x = bounds.x + (bounds.width - rect.width) / 2;
		int y = bounds.y + (bounds.height - rect.height) / 2;
		shell.setLocation(x, y);

		shell.open();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
	}

	/**
	 * Builds a two-column grid: the logo on top, then the target combo with its reload icon, the
	 * remember checkbox, the comment field and a row of buttons.
	 */
	protected void createContents(Shell parent) {
		GridLayout grid = new GridLayout(2, false);
		grid.marginBottom = 10;
		grid.marginLeft = 10;
		grid.marginRight = 10;
		grid.marginTop = 10;
		parent.setLayout(grid);
		AdaptStyle.setBackground(parent);

		GridData data = new GridData();
		data.grabExcessHorizontalSpace = true;
		data.horizontalAlignment = SWT.FILL;

		Composite left = new Composite(parent, SWT.NONE);
		left.setLayout(new GridLayout());
		left.setLayoutData(data);
		AdaptStyle.setBackground(left);

		data = new GridData();
		data.horizontalAlignment = GridData.CENTER;
		data.grabExcessHorizontalSpace = true;

		Label iconLabel = new Label(left, SWT.NONE);
		iconLabel.setLayoutData(data);
		iconLabel.setImage(Activator.getDefault().getSlackLogo());
		AdaptStyle.setBackground(iconLabel);

		Composite center = new Composite(parent, SWT.NONE);
		data = new GridData(SWT.FILL, SWT.FILL, true, true);
		data.horizontalSpan = 2;
		center.setLayoutData(data);

		GridLayout gl = new GridLayout(2, false);
		// Rows in the center area are packed with no vertical gap on macOS and 4 pixels elsewhere.
		if (Platform.OS_MACOSX.equals(Platform.getOS())) {
			gl.verticalSpacing = 0;
		} else {
			gl.verticalSpacing = 4;
		}
		center.setLayout(gl);
		AdaptStyle.setBackground(center);

		data = new GridData();
		data.horizontalAlignment = SWT.BEGINNING;
		data.horizontalSpan = 2;

		Label label = new Label(center, SWT.NONE);
		label.setText("Choose which channel to send the code:");
		label.setLayoutData(data);
		AdaptStyle.setBackground(label);

		data = new GridData();
		data.horizontalAlignment = SWT.FILL;
		data.verticalAlignment = GridData.CENTER;
		data.grabExcessHorizontalSpace = true;

		combo = new Combo(center, SWT.NONE);
		combo.setLayoutData(data);
		combo.setFont(AdaptStyle.getMonospaceFont());
		combo.setForeground(AdaptStyle.getDarkRed());
		// The combo stays disabled showing "Loading..." until updateCombo fills and enables it;
		// populateTargets passes false, so SlackUtil is not asked to reload.
		combo.setEnabled(false);
		combo.setText("Loading...");
		populateTargets(false);

		// The list is filled later on the UI thread, so the combo has no items yet when this is
		// used below; updateCombo repeats the same preselection once items exist.
		final String latestSelectedChannel = SlackUtil.getLatestSelected(project);

		data = new GridData();
		data.horizontalAlignment = GridData.END;
		data.grabExcessHorizontalSpace = false;
		iconLabel = new Label(center, SWT.NONE);
		iconLabel.setLayoutData(data);
		AdaptStyle.setBackground(iconLabel);
		iconLabel.setImage(Activator.getDefault().getImage("icons/reload.png"));
		iconLabel.setToolTipText("Reload list of channels");
		// Clicking the reload icon schedules a job with reload set to true.
		iconLabel.addMouseListener(new RefreshListener());

		data = new GridData();
		data.grabExcessHorizontalSpace = true;
		data.horizontalSpan = 2;
		data.horizontalAlignment = SWT.BEGINNING;
		data.verticalAlignment = SWT.BEGINNING;

		rememberSelectionCheck = new Button(center, SWT.CHECK);
		rememberSelectionCheck.setText("Remember for this project");
		rememberSelectionCheck.setLayoutData(data);
		rememberSelectionCheck.setSelection(false);
		remember = false;
		rememberSelectionCheck.addSelectionListener(new CheckListener());
		AdaptStyle.setBackground(rememberSelectionCheck);

		data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 2;
		data.horizontalSpan = 2;
		data.verticalIndent = 6;
		commentText = new Text(center, SWT.BORDER);
		commentText.setMessage("Optional comment for this code");
		commentText.setLayoutData(data);
		AdaptStyle.setBackground(commentText);

		Composite buttons = new Composite(parent, SWT.NONE);
		AdaptStyle.setBackground(buttons);

		data = new GridData();
		data.horizontalAlignment = SWT.FILL;
		data.horizontalSpan = 2;
		gl = new GridLayout(3, false);
		gl.marginTop = 10;
		buttons.setLayout(gl);
		buttons.setLayoutData(data);

		Button notNowButton = new Button(buttons, SWT.PUSH);
		notNowButton.setText("Not Now");
		AdaptStyle.setBackground(notNowButton);

		data = new GridData();
		data.horizontalAlignment = SWT.BEGINNING;
		data.grabExcessHorizontalSpace = false;
		notNowButton.setLayoutData(data);
		notNowButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				canceled = true;
				shell.dispose();
			}
		});

		data = new GridData(SWT.CENTER, SWT.CENTER, true, false);
		styledWarning = new StyledText(buttons, SWT.READ_ONLY | SWT.NO_FOCUS);
		styledWarning.setText("Invalid target entered.");
		styledWarning.setAlignment(SWT.CENTER);
		AdaptStyle.setBackground(styledWarning);
		styledWarning.setForeground(AdaptStyle.getRed());
		styledWarning.setLayoutData(data);
		styledWarning.setVisible(false);

		shareButton = new Button(buttons, SWT.PUSH);
		shareButton.forceFocus();
		shareButton.setText("Share Snippet");
		shareButton.setFont(AdaptStyle.getNormalFont());
		// "Loading..." is not an item, so the button starts disabled.
		shareButton.setEnabled(combo.indexOf(combo.getText()) >= 0);
		AdaptStyle.setBackground(shareButton);

		data = new GridData();
		data.horizontalAlignment = GridData.END;
		shareButton.setLayoutData(data);
		shareButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				okPressed();
			}
		});
		// These listeners touch shareButton and styledWarning, so they are added only after both
		// widgets exist.
		combo.addSelectionListener(new TargetListener());
		combo.addModifyListener(new ComboModifyListener());
		// The items are empty at this point; setProposals supplies the real list after loading.
		provider = new CustomContentProposalProvider(combo.getItems());
		ContentProposalAdapter adapter = new ContentProposalAdapter(combo, new ComboContentAdapter(), provider, null,
				null);
		// Keystrokes still reach the combo while the proposal popup is open, and an accepted
		// proposal replaces the whole text.
		adapter.setPropagateKeys(true);
		adapter.setProposalAcceptanceStyle(ContentProposalAdapter.PROPOSAL_REPLACE);
		if (latestSelectedChannel != null && !latestSelectedChannel.isEmpty()) {
			combo.select(combo.indexOf(latestSelectedChannel));
			combo.notifyListeners(SWT.Selection, null);

		}

		// Enter activates Share Snippet, but only while that button is enabled.
		parent.setDefaultButton(shareButton);
		parent.redraw();
		combo.setFocus();
	}

	public boolean isCanceled() {
		return canceled;
	}

	private void populateTargets(boolean reload) {
		new ReloadTargetsJob(reload).schedule();
	}

	/**
	 * Runs on the job's thread; synchronized on the dialog so overlapping reloads do not sort at
	 * the same time. Channels are split by their type string into three name-sorted sets, and each
	 * set is listed under its header. Channels with any other type string are left out.
	 */
	private synchronized void updateCombo(Map<SlackChannelImpl, String> channels, final Collection<SlackUserImpl> users) {
		Iterator<SlackChannelImpl> channelsIterator = channels.keySet().iterator();
		final ArrayList<SlackChannelImpl> sortedChannels = new ArrayList<SlackChannelImpl>();
		TreeSet<SlackChannelImpl> sortedPublicChannels = new TreeSet<SlackChannelImpl>(new ChannelComparator());
		TreeSet<SlackChannelImpl> sortedPrivateChannels = new TreeSet<SlackChannelImpl>(new ChannelComparator());
		TreeSet<SlackChannelImpl> sortedDMs = new TreeSet<SlackChannelImpl>(new ChannelComparator());
		while (channelsIterator.hasNext()) {
			final SlackChannelImpl nextChannel = channelsIterator.next();
			final String channelType = channels.get(nextChannel);
			// Unnamed entries are skipped before the type is compared.
			if (nextChannel == null || nextChannel.getName() == null || nextChannel.getName().isEmpty()) {
				continue;
			} else if (channelType.equals("[PUBLIC CHANNELS]")) {
				sortedPublicChannels.add(nextChannel);
			} else if (channelType.equals("[MULTIDMS]")) {
				sortedDMs.add(nextChannel);
			} else if (channelType.equals("[PRIVATE CHANNELS]")) {
				sortedPrivateChannels.add(nextChannel);
			}
		}
		// Section headers are placeholder entries without an id
		sortedChannels.add(new SlackChannelImpl(null, "[PUBLIC CHANNELS]", null, null, false));
		sortedChannels.addAll(sortedPublicChannels);
		sortedChannels.add(new SlackChannelImpl(null, "[PRIVATE CHANNELS]", null, null, false));
		sortedChannels.addAll(sortedPrivateChannels);
		sortedChannels.add(new SlackChannelImpl(null, "[DIRECT MESSAGES]", null, null, false));
		sortedChannels.addAll(sortedDMs);
		// Skips users without a name, the current user and users with no IM channel id; the id
		// stored for a user is the user id, not the IM channel id.
		final Iterator<SlackUserImpl> usersIterator = users.iterator();
		final SortedSet<SlackUserImpl> sortedUsers = new TreeSet<SlackUserImpl>(new UserComparator());
		while (usersIterator.hasNext()) {
			final SlackUserImpl nextUser = usersIterator.next();
			String userName = nextUser.getUserName();
			if (userName == null || userName.isEmpty() || userName.equals(SlackUtil.getUserName())
					|| nextUser.getIMChannelID() == null) {
				continue;
			}
			sortedUsers.add(nextUser);
		}

		// SWT widgets may only be touched on the display thread, and the dialog may already be
		// closed by the time this runs, hence the disposal check.
		getParent().getDisplay().asyncExec(new Runnable() {
			@Override
			public void run() {
				if (combo == null || combo.isDisposed()) {
					return;
				}
				// Clearing first makes a reload replace the list instead of appending to it.
				combo.removeAll();
				for (SlackChannelImpl next : sortedChannels) {
					// The item text is the key for the id, so only the first item with a given
					// name stores its id. Headers store a null id.
					if (combo.indexOf(next.getName()) < 0) {
						combo.setData(next.getName(), next.getId());
					}
					combo.add(next.getName());
				}

				// Users follow the direct-message section with no header of their own; a user
				// whose name equals a channel name keeps the channel's id, because the first id
				// stored wins.
				for (SlackUserImpl next : sortedUsers) {
					if (combo.indexOf(next.getUserName()) < 0) {
						combo.setData(next.getUserName(), next.getUserId());
					}
					combo.add(next.getUserName());
				}
				provider.setProposals(combo.getItems());
				final String latestSelectedChannel = SlackUtil.getLatestSelected(project);
				// Reselects the stored target now that items exist; SWT ignores select(-1) when
				// the name is missing, but the selection listener still fires.
				if (latestSelectedChannel != null && !latestSelectedChannel.isEmpty()) {
					combo.select(combo.indexOf(latestSelectedChannel));
					combo.notifyListeners(SWT.Selection, null);

				}
				combo.redraw();
				combo.getShell().redraw();
				// Enabled only after items, proposals and preselection are all in place.
				combo.setEnabled(true);
			}
		});

	}

	/**
	 * Typing a name without choosing it from the list fires no selection event, so this selects
	 * the matching item and fires one, making TargetListener set the channel and id.
	 */
	protected void okPressed() {
		if (combo.indexOf(combo.getText()) >= 0) {
			// The event resets the checkbox to the stored choice; the user's own tick is kept.
			boolean rememberChecked = rememberSelectionCheck.getSelection();
			combo.select(combo.indexOf(combo.getText()));
			combo.notifyListeners(SWT.Selection, null);
			remember = rememberChecked;

			comment = commentText.getText();
		}
		// Cleared even when the text matched no item; the dialog closes either way.
		canceled = false;
		shell.dispose();
	}

	public String getComment() {
		return comment;
	}

	public String getSelectedChannels() {
		return selectedChannel;
	}

	public String getSelectedChannelID() {
		return selectedChannelID;
	}

	public boolean getRemember() {
		return remember;
	}

	private final class RefreshListener implements MouseListener {
		@Override
		public void mouseUp(MouseEvent event) {
			// Acts on mouse release only; the other mouse events are ignored.
			new ReloadTargetsJob(true).schedule();
		}

		@Override
		public void mouseDown(MouseEvent event) {
		}

		@Override
		public void mouseDoubleClick(MouseEvent event) {
		}
	}

	private final class ComboModifyListener implements ModifyListener {

		@Override
		public void modifyText(ModifyEvent event) {
			// Fewer than three characters, e.g. "ab", disables sharing without a warning; "abc"
			// that matches no item shows the warning and keeps the button disabled.
			if (combo.getText().length() < 3) {
				shareButton.setEnabled(false);
				styledWarning.setVisible(false);
			} else {
				boolean valid = combo.indexOf(combo.getText()) >= 0;
				// Section headers are real items but not valid targets.
				if (combo.getText().equals("[PRIVATE CHANNELS]") || combo.getText().equals("[PUBLIC CHANNELS]")
						|| combo.getText().equals("[DIRECT MESSAGES]")) {
					valid = false;
				}

				styledWarning.setVisible(!valid);
				shareButton.setEnabled(valid);
			}
		}

	}

	private final class CheckListener implements SelectionListener {
		@Override
		public void widgetSelected(SelectionEvent event) {
			remember = rememberSelectionCheck.getSelection();
		}

		@Override
		public void widgetDefaultSelected(SelectionEvent event) {
		}
	}

	private final class TargetListener implements SelectionListener {
		@Override
		public void widgetSelected(SelectionEvent event) {
			Combo cb = (Combo) event.getSource();
			// The id is looked up by the item text, so a header yields null.
			selectedChannel = cb.getText();
			selectedChannelID = (String) cb.getData(selectedChannel);

			String latestSelected = SlackUtil.getLatestSelected(project);
			// The checkbox shows whether this target is the one stored for the project, e.g.
			// ticked when "general" is both selected and stored.
			if (latestSelected != null && latestSelected.equals(selectedChannel)) {
				rememberSelectionCheck.setSelection(true);
			} else {
				rememberSelectionCheck.setSelection(false);
			}
			remember = rememberSelectionCheck.getSelection();
		}

		@Override
		public void widgetDefaultSelected(SelectionEvent event) {
		}
	}

	/**
	 * Marked as a system job, so it is hidden from the usual progress UI.
	 */
	private final class ReloadTargetsJob extends Job {

		private boolean reload;

		public ReloadTargetsJob(boolean reload) {
			super("Reloading list of channels from slack");
			this.reload = reload;
			setSystem(true);
		}

		@Override
		protected IStatus run(IProgressMonitor monitor) {
			// Stops early if the dialog was closed before the job ran.
			if (combo == null || combo.isDisposed()) {
				return Status.OK_STATUS;
			}
			Map<SlackChannelImpl, String> channels = SlackUtil.getChannels(reload);
			// On either error status, updateCombo is not called and the combo stays disabled
			// showing "Loading...".
			if (channels == null || channels.isEmpty()) {
				return new Status(IStatus.ERROR, "com.privavik.eclipse.webclipse.slack",
						"Could not get the list of channels from Slack.");
			}
			final Collection<SlackUserImpl> users = SlackUtil.getUsers(reload);
			if (users == null || users.isEmpty()) {
				return new Status(IStatus.ERROR, "com.privavik.eclipse.webclipse.slack",
						"Could not get the list of users from Slack.");
			}
			updateCombo(channels, users);
			return Status.OK_STATUS;
		}

	}

	/**
	 * Matches case-insensitively by substring anywhere in the item, so "GEN" offers "general";
	 * empty contents match every item.
	 */
	private final class CustomContentProposalProvider implements IContentProposalProvider {
		String[] items;

		public CustomContentProposalProvider(String[] items) {
			this.items = items;
		}

		@Override
		public IContentProposal[] getProposals(String contents, int position) {
			List<IContentProposal> validProposals = new ArrayList<IContentProposal>();
			for (String prop : items) {
				// Both the proposal and the typed contents are lower-cased before the substring
				// test.
				if (prop.toLowerCase().contains(contents.toLowerCase())) {
					validProposals.add(new ContentProposal(prop));
				}
			}
			return validProposals.toArray(new IContentProposal[validProposals.size()]);
		}

		/**
		 * Replaces the array used by later getProposals calls.
		 */
		public void setProposals(String[] proposals) {
			this.items = proposals;
		}
	}

}
