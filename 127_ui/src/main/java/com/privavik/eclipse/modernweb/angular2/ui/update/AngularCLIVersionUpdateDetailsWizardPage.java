/*
 * Single informational wizard page. It shows which project will be updated and explains that a
 * report of done and remaining steps opens at the end. It also lists the automated steps in a
 * read-only text box and links to the manual steps through the system's default handler. It
 * collects no input and keeps no state besides the project passed in, which may be null.
 */
package com.privavik.eclipse.modernweb.angular2.ui.update;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.resource.FontDescriptor;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Text;

public class AngularCLIVersionUpdateDetailsWizardPage extends WizardPage {
    /**
     * Vertical gap, in pixels, above the explanation label and the overview heading.
     */
    private static final int V_INDENT = 10;

    private IProject project;

    public AngularCLIVersionUpdateDetailsWizardPage(IProject project) {
        super("MigrationDetails", "Update Project to Angular 4", null);
        this.project = project;
        setDescription("Automatically upgrade the project to Angular 4.");
    }

    public void createControl(Composite container) {

        Composite parent = new Composite(container, SWT.NONE);
        parent.setLayout(new GridLayout());

        // A read-only, disabled StyledText is used instead of a Label so that only the project
        // name can be bold.
        StyledText projectLabel = new StyledText(parent, SWT.NO_FOCUS);
        projectLabel.setBackground(container.getBackground());
        // With no project (nothing in the selection resolved to one) the label says so instead.
        String projectName = project != null ? project.getName() : "";
        projectLabel.setText(project != null ? projectName + " will be updated." : "No project is selected.");
        // The bold range covers just the name. For a project named app, it spans characters 0 to 3
        // of "app will be updated.". With no project the length is 0, so nothing is bold.
        StyleRange styleRange = new StyleRange(0, projectName.length(),
                null, null, SWT.BOLD);
        projectLabel.setStyleRanges(new StyleRange[] { styleRange });
        projectLabel.setEditable(false);
        projectLabel.setEnabled(false);

        Label label = new Label(parent, SWT.WRAP);
        label.setText("To migrate this project to Angular 4, a series of automated and manual steps will be required. "
                + "If you proceed, this wizard will perform the majority of steps automatically. "
                + "Upon completion, a file will be opened with the steps performed and those to take manually.");
        // The 480 width hint makes the wrapping label break into lines instead of asking for one
        // very wide row.
        GridDataFactory.fillDefaults().grab(true, false)
                .indent(0, V_INDENT).hint(480, SWT.DEFAULT).applyTo(label);

        // A new bold Font is derived from the page font. SWT fonts must be disposed, and the
        // listener below does that.
        final Font boldFont = FontDescriptor.createFrom(getFont())
                .setStyle(SWT.BOLD).createFont(parent.getDisplay());

        Label whatLabel = new Label(parent, SWT.NONE);
        whatLabel.setText("Automated Migration Overview:");
        whatLabel.setFont(boldFont);
        whatLabel.addDisposeListener(new DisposeListener() {
            @Override
            public void widgetDisposed(DisposeEvent e) {
                // Disposal is tied to the heading label, so the font lives exactly as long as the
                // widget that uses it.
                boldFont.dispose();
            }
        });
        GridDataFactory.swtDefaults().indent(0, V_INDENT)
                .applyTo(whatLabel);

        Text whatText = new Text(parent, SWT.BORDER | SWT.MULTI);
        whatText.setText(getOperationsText());
        whatText.setEditable(false);
        // The text box takes the space left over in both directions.
        GridDataFactory.fillDefaults().grab(true, true)
                .applyTo(whatText);

        Link manualStepsLink = new Link(parent, SWT.NONE);
        manualStepsLink.setText("<a>Manual migration steps...</a>");
        manualStepsLink.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // The address is opened by the operating system's default handler, outside the
                // workbench.
                Program.launch("https://github.com/angular/angular-cli/wiki/stories-1.0-update");
            }
        });
        GridDataFactory.swtDefaults().applyTo(manualStepsLink);

        setControl(parent);
    }

    /**
     * Fixed display text only; what the operation actually runs comes from the provider's command
     * list.
     */
    private String getOperationsText() {
        StringBuilder builder = new StringBuilder();
        builder.append("1. Update package.json to use Angular 4 modules\n");
        builder.append("2. Download dependences of packages via npm\n");
        builder.append("3. Use @angular/cli instead of the earlier angular-cli\n");
        builder.append("4. Rename angular-cli.json to .angular-cli.json\n");
        builder.append("5. Add $schema property to .angular-cli.json\n");
        builder.append("6. Update polyfills, envronments & linting configuraton\n");
        builder.append("7. Update tslint.json with new rules\n");
        builder.append("8. Update lifecycle methods such as OnInit to be implements\n");
        builder.append("9. Change <template> to <ng-template> in template files");
        return builder.toString();
    }
}
