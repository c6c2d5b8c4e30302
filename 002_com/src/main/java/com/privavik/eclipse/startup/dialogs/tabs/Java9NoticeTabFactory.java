/*
 * Builds a startup-dialog tab that warns that the IDE is running on Java 9 and explains how to
 * edit the launcher's ini file. The wording depends on the version of the platform bundle.
 * Versions 4.6 and older are told to point -vm at a Java 8 executable, and newer ones are told to
 * add --add-modules=ALL-SYSTEM. The Next button is disabled once the button bar is built and
 * follows the state of a continue-anyway checkbox. Moving on records a "warned.about.java9" flag
 * in configuration-scope preferences, then lets the base class switch pages.
 */
package com.privavik.eclipse.startup.dialogs.tabs;

import com.privavik.eclipse.startup.dialogs.custom.AbstractWelcomeDialog;
import com.privavik.eclipse.startup.dialogs.custom.ColorProvider;
import com.privavik.eclipse.startup.dialogs.custom.FontProvider;
import com.privavik.eclipse.startup.dialogs.custom.UIHelper;

import java.io.File;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.osgi.framework.Version;

public class Java9NoticeTabFactory extends WelcomeModeTabFactory {

    /**
     * Checkbox that gates the Next button. Its selection listener reads this field, so the field
     * is assigned before the listener is added.
     */
    private Button continueAnywayButton;
    
    public Java9NoticeTabFactory( AbstractWelcomeDialog hostDialog ) {
        super( "Java 9", hostDialog );
    }

    @Override
    protected void createContentArea( Composite contentComposite, FormToolkit toolkit ) {
        GridLayout layout = new GridLayout( 1, false );
        layout.marginHeight = 0;
        layout.marginWidth = 15;
        layout.marginBottom = 20;
        contentComposite.setLayout( layout );
        
        ColorProvider.getInstance().getColor( "GRAY_FG" );
        Label titleLabel = toolkit.createLabel( contentComposite, "Java 9 Notice" );
        titleLabel.setFont( FontProvider.getInstance().getFont( "LARGE_TITLE_FONT" ) );
        titleLabel.setForeground( ColorProvider.getInstance().getColor( "PAGE_NAME" ) );
        GridDataFactory.fillDefaults().span( 2, 1 ).grab( false, false ).align( SWT.FILL, SWT.CENTER ).applyTo( titleLabel );
        
        Label subTitleLabel = UIHelper.createExtraLargeSubTitleLabel( contentComposite, 0, toolkit, "Compatibility Warning" );
        GridDataFactory.fillDefaults().span( 2, 1 ).grab( false, false ).indent( 0, 20 ).align( SWT.FILL, SWT.CENTER ).applyTo( subTitleLabel );
        
        // Falls back to "eclipse" when the eclipse.launcher system property is absent, so the
        // steps still name a file such as "eclipse.ini".
        String executable = "eclipse";
        String val = System.getProperty( "eclipse.launcher" );
        if( val != null ) {
            File f = new File(val);
            // Takes the ini base name from the launcher file. For a launcher at
            // C:\ide\eclipse.exe, getName() gives "eclipse.exe" and removing the suffix leaves
            // "eclipse", which the steps show as "eclipse.ini".
            executable = f.getName().replaceAll(".exe", "").replaceAll(".EXE", "");
        }
        
        Label lbl;
        
        String message;
        String step2;
        String step2ins;
        String continuemsg;
        // The platform version picks one of two fixes: either switch the JVM to Java 8, or keep
        // Java 9 and open access to all system modules.
        if( isNeon() ) {
            message = "This IDE is currently running on Java 9, however, this version of the IDE is incompatible with Java 9. To run this IDE correctly, switch the OS default for Java to version 8 or you can add a setting into the "+executable+".ini file.";
            step2 = "2) Add in two new lines before -vmargs, such as:";
            // Step 2 asks for two lines, so "-vm" ends with a newline and the executable path
            // follows on its own line. Platform.getOS() picks a Windows, macOS or other path
            // layout.
            step2ins = "-vm\n";
            if( "win32".equals( Platform.getOS() ) ) {
                step2ins += "C:\\Program Files\\Java\\jdk1.8.0_xyz\\bin\\java.exe";
            } else if( "macosx".equals( Platform.getOS() ) ) {
                step2ins += "/Library/Java/JavaVirtualMachines/jdk1.8.0_xyz.jdk/Contents/Home/bin/java";
            } else {
                step2ins += "/usr/lib/jvm/jdk1.8.0_xyz/bin/java";
            }
            continuemsg = "Continue launching without switching to Java 8";
        } else {
            // On newer platforms the issue is module access rather than incompatibility, so the
            // fix is a single extra VM argument.
            message = "This IDE is currently running on Java 9, however, this version of the IDE has not been configured to enable full access to the complete Java library. Many Eclipse-based plugins expect the full library for successful operation. To enable access, you can add a setting into the "+executable+".ini file.";
            step2 = "2) Add in a new line after -vmargs:";
            step2ins = "--add-modules=ALL-SYSTEM";
            continuemsg = "Continue launching without adding this argument";
        }

        // SWT.WRAP lets the long message break across lines inside the horizontally grabbed cell.
        lbl = toolkit.createLabel( contentComposite, message, SWT.WRAP );
        GridDataFactory.fillDefaults().grab( true, false ).indent( 0, 10 ).applyTo( lbl );
        lbl.setFont( FontProvider.getInstance().getFont( "SMALL_TITLE_FONT" ) );
        lbl.setForeground( ColorProvider.getInstance().getColor( "GRAY_FG" ) );
        
        
        subTitleLabel = UIHelper.createExtraLargeSubTitleLabel( contentComposite, 0, toolkit, "Steps to Fix" );
        GridDataFactory.fillDefaults().grab( false, false ).indent( 0, 10 ).align( SWT.FILL, SWT.CENTER ).applyTo( subTitleLabel );
        

        lbl = toolkit.createLabel( contentComposite, "1) Open \""+executable+".ini\" from the installation directory", SWT.WRAP );
        GridDataFactory.fillDefaults().grab( true, false ).indent( 0, 10 ).applyTo( lbl );
        lbl.setFont( FontProvider.getInstance().getFont( "SMALL_TITLE_FONT" ) );
        lbl.setForeground( ColorProvider.getInstance().getColor( "WHITE_FG" ) );

        lbl = toolkit.createLabel( contentComposite, step2, SWT.WRAP );
        GridDataFactory.fillDefaults().grab( true, false ).indent( 0, 5 ).applyTo( lbl );
        lbl.setFont( FontProvider.getInstance().getFont( "SMALL_TITLE_FONT" ) );
        lbl.setForeground( ColorProvider.getInstance().getColor( "WHITE_FG" ) );
        
        // A read-only StyledText is used instead of a Label so the user can select and copy the
        // ini lines exactly.
        StyledText st = new StyledText(contentComposite, SWT.READ_ONLY);
        // adapt gives the text the toolkit's form colours and turns on its focus and keyboard
        // tracking, matching the labels around it.
        toolkit.adapt( st, true, true );
        st.setText(step2ins);
        GridDataFactory.fillDefaults().grab( true, false ).indent( 0, 2 ).applyTo( st );
        st.setFont( FontProvider.getInstance().getFont( "FIXED_WIDTH_FONT" ) );
        st.setForeground( ColorProvider.getInstance().getColor( "WHITE_FG" ) );
        
        lbl = toolkit.createLabel( contentComposite, "3) Close and relaunch this IDE", SWT.WRAP );
        GridDataFactory.fillDefaults().grab( true, false ).indent( 0, 5 ).applyTo( lbl );
        lbl.setFont( FontProvider.getInstance().getFont( "SMALL_TITLE_FONT" ) );
        lbl.setForeground( ColorProvider.getInstance().getColor( "WHITE_FG" ) );
        
        // The checkbox text comes from the same version branch, so it names whichever fix was
        // offered.
        continueAnywayButton = toolkit.createButton( contentComposite, continuemsg, SWT.CHECK );
        GridDataFactory.fillDefaults().grab( true, false ).indent( 0, 20 ).applyTo( continueAnywayButton );
        continueAnywayButton.setFont( FontProvider.getInstance().getFont( "SMALL_TITLE_FONT" ) );
        continueAnywayButton.setForeground( ColorProvider.getInstance().getColor( "GRAY_FG" ) );
        
        // Next follows the checkbox in both directions: ticking it enables Next, and unticking it
        // disables Next again.
        continueAnywayButton.addSelectionListener( new SelectionAdapter() {
            @Override
            public void widgetSelected( SelectionEvent e ) {
                getNextButton().setEnabled( continueAnywayButton.getSelection() );
            }
        });
        
    }

    
    /**
     * True only for major version 4 with minor up to 6. For example, 4.6.3 gives true and 4.7.0
     * gives false, and any major other than 4 gives false.
     */
    private boolean isNeon() {
        Version v = Platform.getBundle("org.eclipse.platform").getVersion();
        if (v.getMajor() == 4 && v.getMinor() <= 6)
            return true;
        else
            return false;
    }


    /**
     * super must run first so that the Next button exists. It is then disabled until the checkbox
     * is ticked.
     */
    @Override
    protected void createButtonComposite( FormToolkit toolkit, final Composite parent2 ) {
        super.createButtonComposite( toolkit, parent2 );
        getNextButton().setEnabled( false );
    }

    /**
     * The warned flag is put on the node before leaving the page. If flush throws, the exception
     * is swallowed and navigation still goes ahead.
     */
    @Override
    protected void switchToNextPage() {
        IEclipsePreferences node = ConfigurationScope.INSTANCE.getNode("com.privavik.eclipse.startup");
        node.putBoolean( "warned.about.java9", true );
        try {
            node.flush();
        } catch( Exception e ) {
        }
        super.switchToNextPage();
    }

    @Override
    public String getImageId() {
        return "ionicons:coffee";
    }

}
