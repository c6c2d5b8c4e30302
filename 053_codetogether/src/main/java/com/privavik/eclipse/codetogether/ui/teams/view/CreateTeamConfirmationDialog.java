/*
 * Modal dialog confirming that a team was created. It shows the team name, the team code in a
 * read-only field, and a link that copies the code to the system clipboard. The clipboard icon is
 * created with the dialog and disposed when the dialog area's parent is disposed. The description
 * is a StyledText whose colours follow the Eclipse dark theme and dev style.
 */
package com.privavik.eclipse.codetogether.ui.teams.view;

import com.privavik.eclipse.codetogether.CodeTogetherCore;
import com.privavik.eclipse.codetogether.ui.views.MainView;
import com.privavik.eclipse.codetogether.utils.PlatformUIUtil;
import com.privavik.eclipse.codetogether.utils.StyledTextBuilder;
import com.privavik.eclipse.codetogether.utils.TeamCodeService;
import com.privavik.eclipse.codetogether.webicons.IconColor;
import com.privavik.eclipse.codetogether.webicons.WebIcon;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.ImageHyperlink;

public class CreateTeamConfirmationDialog extends Dialog{

	private TeamCodeService.TeamCode teamCode;
	private Image clipboardImage = 
			WebIcon.lookupByID( "materialdesign:clipboard-outline", false ).createImage( IconColor.blue, 12 );
	private Image logoImage;

	public CreateTeamConfirmationDialog( Shell parent, TeamCodeService.TeamCode teamCode) {
		super(parent);
		this.teamCode = teamCode;
		// With blocking on, open() returns only after the user closes the dialog.
		setBlockOnOpen(true);
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText("CodeTogether Live Team Created");
	}
	
	@Override
	protected Control createButtonBar( Composite parent ) {
		Control buttonsBar = super.createButtonBar(parent);	
		return buttonsBar;
	}
	
	@Override
	protected Control createDialogArea( Composite parent ) {
		Composite mainComposite = (Composite) super.createDialogArea(parent);
		// One column: the logo on top, then the content composite below it.
		GridLayoutFactory.fillDefaults().spacing(0, 4).margins(10, 10).applyTo(mainComposite);

		Label iconLabel = new Label(mainComposite, SWT.NONE);
		GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).applyTo(iconLabel);
		logoImage = CodeTogetherCore.getDefault().getImage("images/codetogether-logo.png");
		iconLabel.setImage(logoImage );

		Composite contentComposite = new Composite(mainComposite, SWT.NONE);
		// Three columns hold the label, the code field and the copy link, and the description
		// spans all three.
		GridLayoutFactory.fillDefaults().spacing(3, 4).margins(0, 0).numColumns(3).extendedMargins(4, 4, 0, 0).applyTo(contentComposite);
		
		// The icon label is passed in so the text can take its background colour.
		StyledTextBuilder description = createStyledText(iconLabel, contentComposite, GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).indent(0, 5).span(3, 1).create());
		description.addText("Your CodeTogether Live team [");
		description.addText(teamCode.name);
		description.addText("] has been created.");
		description.addParagraphBreak();
		description.addText("Copy and share the Team Code with your peers.");
		description.applyNow();
		
		Label label = new Label(contentComposite, SWT.NONE);
		label.setText("Team Code:");
		Text teamCodeText = new Text(contentComposite, SWT.BORDER | SWT.READ_ONLY | SWT.SINGLE);
		GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.FILL).applyTo(teamCodeText);
		teamCodeText.setText( teamCode.code);
		ImageHyperlink copyLink = new ImageHyperlink(contentComposite, SWT.NONE);
		copyLink.setImage(clipboardImage);
		GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.CENTER).applyTo(copyLink);
		copyLink.addHyperlinkListener(new HyperlinkAdapter() {
			public void linkActivated(HyperlinkEvent e) {
				// Runs on the UI thread, which clipboard access needs. The clipboard is disposed
				// right after setting its contents because it holds native resources.
				Display.getDefault().asyncExec(() -> {
					Clipboard clipboard = new Clipboard(Display.getDefault());
					TextTransfer textTransfer = TextTransfer.getInstance();
					clipboard.setContents(new String[]{teamCode.code}, new Transfer[]{textTransfer});
					clipboard.dispose();
				});
			}
		});
		// Ties the image's lifetime to the parent composite, since the image is created per dialog
		// instance.
		parent.addDisposeListener(e -> clipboardImage.dispose());
		return mainComposite;
	}
	
	private StyledTextBuilder createStyledText(Label label, Composite parent, GridData gd) {
		StyledText styledText; 
		// In the dark theme the text uses MainView's UnstyledStyledText and a near-white
		// foreground so it reads on a dark background.
		if (PlatformUIUtil.isEclipseDarkTheme()) {
			styledText = new MainView.UnstyledStyledText(parent, SWT.WRAP | SWT.READ_ONLY);
			styledText.setForeground(new Color(Display.getDefault(), 240, 240, 240));
		} else {
			styledText = new StyledText(parent, SWT.WRAP | SWT.READ_ONLY);
		}
		styledText.setBackground(label.getBackground());
		styledText.setMargins(0, 0, 0, 0);
		// Under dev style the widget carries the skip.css.background flag and uses the parent's
		// background instead of the label's.
		if (PlatformUIUtil.isDevStyleInUse()) {
			styledText.setData("skip.css.background", "true");
			styledText.setBackground(parent.getBackground());
		}
		styledText.setLayoutData(gd);
		
		return new StyledTextBuilder(styledText);
	}


}
