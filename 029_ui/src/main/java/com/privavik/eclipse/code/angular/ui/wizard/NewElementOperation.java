/*
 * Runs the Angular CLI command that the wizard's data model holds for creating an element, either
 * by typing it into a new terminal session or as a background shell task. execute reads the
 * project, the command list, the element name, the run mode and the expected file paths from the
 * model. It then hands the work off asynchronously and returns OK at once, so its status never
 * reflects the command's outcome. In background mode, a zero exit code leads to the new files
 * being refreshed and opened in their default editors on the UI thread. getStyleFileExtension
 * separately works out the project's style file extension from the Angular CLI configuration file.
 */
package com.privavik.eclipse.code.angular.ui.wizard;

import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;
import com.privavik.eclipse.code.angular.command.Command;
import com.privavik.eclipse.code.angular.ui.AngularUI;
import com.privavik.eclipse.code.core.engine.EngineService;
import com.privavik.eclipse.code.core.engine.model.ViperTaskDefinition;
import com.privavik.eclipse.code.core.engine.model.ViperTaskPresentationOptions;
import com.privavik.eclipse.code.core.projects.util.AngularProjectUtil;
import com.privavik.eclipse.code.ui.CodeUI;
import com.privavik.eclipse.code.ui.terminal.plus.ITerminalListener;
import com.privavik.eclipse.code.ui.terminal.plus.ui.ITerminalProjectPage;
import com.privavik.eclipse.code.ui.terminal.plus.ui.ITerminalView;
import com.privavik.eclipse.code.ui.terminal.plus.ui.TerminalViewsManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.wst.common.frameworks.datamodel.AbstractDataModelOperation;
import org.eclipse.wst.common.frameworks.datamodel.IDataModel;

/**
 * The Class NewElementOperation executes new element command.
 */
@SuppressWarnings({"restriction"})
public class NewElementOperation extends AbstractDataModelOperation
    implements IElementWizardModelProperties {

  /**
   * Instantiates a new new element operation.
   *
   * @param model the model
   */
  public NewElementOperation(IDataModel model) {
    super(model);
  }

  /* (non-Javadoc)
   * @see org.eclipse.wst.common.frameworks.datamodel.operations.AbstractDataModelOperation#execute(
   *          org.eclipse.core.runtime.IProgressMonitor, org.eclipse.core.runtime.IAdaptable)
   */
  public IStatus execute(IProgressMonitor progressMonitor, IAdaptable info) throws ExecutionException {
    SubMonitor monitor = SubMonitor.convert(progressMonitor, "Creating new Angular CLI Element", 100);
    IDataModel model = getDataModel();
    // The project is looked up in the workspace root by the name stored under PROJECT.
    IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(
        model.getStringProperty(IElementWizardModelProperties.PROJECT));
    // The command list and the file path list are read under plain string keys, not constants of
    // the implemented interface. Only the first command is used in either mode.
    @SuppressWarnings("unchecked")
	final List<Command> commands = (List<Command>) model
        .getProperty("AbstractAngularProjectDataModelProvider.TERMINAL_COMMANDS");
    String elementName = model.getStringProperty(IElementWizardModelProperties.ELEMENT_NAME);
    // RUN_IN_TERMINAL chooses between the interactive terminal path and the background task path
    // below.
    boolean runInTerminal = model
        .getBooleanProperty("AbstractAngularProjectDataModelProvider.RUN_IN_TERMINAL");
    @SuppressWarnings("unchecked")
	final List<String> newFilePaths = ((List<String>) model
        .getProperty("AbstractAngularProjectDataModelProvider.NEW_ELEMENT_PATHS"));

    if (runInTerminal) {
      // run terminal
      Display display = Display.getDefault();
      // Terminal work is queued on the default display's UI thread and is skipped entirely when
      // there is no display or it is disposed.
      if (display != null && !display.isDisposed()) {

        display.asyncExec(() -> {
          // The project's terminal page is activated before it is fetched, and a new session is
          // then started on it.
          ITerminalView terminalView = TerminalViewsManager.getActiveWorkbenchPageTerminalView(true);
          terminalView.setActivePage(project);

          ITerminalProjectPage projectPage = terminalView.getPage(project);
          // The command text is sent from the setTerminalId callback, because the terminal id is
          // needed to address it.
          projectPage.startNewSession(new ITerminalListener() {

            @Override
            public void setTerminalId(final String terminalId) {
              // The text is sent from a system job, which runs off the UI thread and is kept out
              // of the user's progress views.
              Job job = new Job("Show command on terminal") {

                @Override
                protected IStatus run(IProgressMonitor monitor) {
                  EngineService.getEngine().sendStringToTerminal(terminalId,
                      commands.get(0).toString());
                  return Status.OK_STATUS;
                }
              };
              job.setSystem(true);
              // The job starts after a 350 ms delay rather than at once, and the text it types is
              // commands.get(0).toString().
              job.schedule(350);

            }
          });
        });

      }

    } else {
      // run in background
      monitor.setTaskName("Invoking Terminal");
      monitor.subTask("");
      // The list must hold at least one command, and only the first one is run.
      Command command = commands.get(0);

      // The task id is the current time in epoch milliseconds, turned into a string.
      ViperTaskDefinition task = new ViperTaskDefinition(String.valueOf(new Date().getTime()));
      // The command and its arguments come from the command's constant part, and the element name
      // serves as both the task name and the label.
      task.setCommand(command.getConstantPart().getCommand());
      task.setArgs(command.getConstantPart().getArgs());
      task.setTaskName(elementName);
      task.setLabel(elementName);
      // The task runs as a shell task in the project's file system folder, and its output is
      // always revealed in a new panel.
      task.setWorkspaceFolder(project.getLocation().toOSString());
      task.setRuntime(ViperTaskDefinition.ViperRuntimeKind.SHELL);
      task.setPresentation(new ViperTaskPresentationOptions(true, true,
          ViperTaskPresentationOptions.ViperRevealKind.ALWAYS,
          ViperTaskPresentationOptions.ViperPanelKind.NEW));
      // The callback receives the task's exit code when the task ends, and execute does not wait
      // for it.
      EngineService.getEngine().runCustomTask(task).thenAccept((code) -> {
        // A non-zero exit code is only logged, and no files are opened.
        if (code != 0) {
          AngularUI.getDefault()
              .log(new Status(Status.ERROR, "com.privavik.eclipse.code.angular.ui",
                  "Angular CLI element cannot be created."));
        } else {
          // When the model has no path list, a successful run opens nothing.
          if (newFilePaths != null) {
            // Editor work is moved onto the UI thread, because the completion callback is not
            // guaranteed to run there.
            Display.getDefault().asyncExec(new Runnable() {
              public void run() {
                for (String nextPath : newFilePaths) {
                  // Each path is resolved relative to the project.
                  IFile file = project.getFile(new Path(nextPath));
                  if (file == null) {
                    continue;
                  }
                  // Files written by the external command may not yet be known to the workspace,
                  // so a missing file is refreshed from disk once. A refresh failure is ignored,
                  // and the second check then skips that path.
                  if (!file.exists()) {
                    try {
                      file.refreshLocal(IResource.DEPTH_ZERO, new NullProgressMonitor());
                    } catch (CoreException e) {
                    }
                  }
                  if (!file.exists()) {
                    continue;
                  }
                  // The default editor is chosen by file name, and a file with no registered
                  // editor is left unopened.
                  IEditorDescriptor desc = PlatformUI.getWorkbench().getEditorRegistry()
                      .getDefaultEditor(file.getName());
                  if (desc != null) {
                    try {
                      IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow()
                          .getActivePage();
                      IEditorInput editorInput = new FileEditorInput(file);
                      page.openEditor(editorInput, desc.getId());
                    } catch (Throwable t) {
                      // A failure to open one file is logged, and the loop goes on with the next
                      // path.
                      CodeUI.getDefault().log(t);
                    }
                  }
                }
              }
            });
          }
        }
      });

    }

    // OK is returned whichever path ran, before the command's result is known.
    return Status.OK_STATUS;
  }

  /**
   * Gets the file extension for styles.
   *
   * @param project the project
   * @return the file extension for styles
   */
  public String getStyleFileExtension(IProject project) {
    // This fallback gives ".css" when the configuration file is missing or unreadable, or when no
    // source names an extension.
    String styleExt = "css";
    File angularCLIFile = AngularProjectUtil.getAngularCLIConfigFile(project.getLocation().toString());
    if (angularCLIFile.exists()) {
      try (FileReader reader = new FileReader(angularCLIFile)) {
        // Sources are tried in order, and the first non-empty value wins, always returned with a
        // leading dot; for example, a defaults styleExt of "scss" gives ".scss".
        JsonObject packageConfig = (JsonObject) Json.parse(reader);
        // 1. check defaults - styleExt
        JsonObject defaultsObject = (JsonObject) packageConfig.get("defaults");
        if (defaultsObject != null) {
          String extFromDefaults = defaultsObject.getString("styleExt", "");
          if (StringUtils.isNotEmpty(extFromDefaults)) {
            return "." + extFromDefaults;
          }
        }
        
        // 2. check the default project - @schematics/angular:component - styleext
        JsonValue projectObject = AngularProjectUtil.findDefaultProject(packageConfig);
        if (projectObject instanceof JsonObject) {
          JsonValue schematicsValue = ((JsonObject)projectObject).get("schematics");
          if (schematicsValue instanceof JsonObject) {
            String extFromSchematics = getStyleExtFromSchematics((JsonObject)schematicsValue);
            if (StringUtils.isNotEmpty(extFromSchematics)) {
              return "." + extFromSchematics;
            }
          }
        }
        
        // 3. check schematics
        JsonValue schematicsValue = packageConfig.get("schematics");
        if (schematicsValue instanceof JsonObject) {
          String extFromSchematics = getStyleExtFromSchematics((JsonObject)schematicsValue);
          if (StringUtils.isNotEmpty(extFromSchematics)) {
            return "." + extFromSchematics;
          }
        }
      } catch (FileNotFoundException e) {
        // Read errors are logged, and the method falls through to the default.
        AngularUI.getDefault().log(e);
      } catch (IOException e) {
        AngularUI.getDefault().log(e);
      }
    } else {
      AngularUI.getDefault().log("angular-cli configuration file can't be found");
    }
    
    
    // Reached only when no source produced a non-empty value.
    return "." + styleExt;
  }

  /**
   * Gets the style extension from schematics object.
   *
   * @param schematicsValue the schematics value
   * @return the style extension from schematics object
   */
  private String getStyleExtFromSchematics(JsonObject schematicsValue) {
    // For example, {"@schematics/angular:component": {"styleext": "less"}} gives "less". The
    // result is null when either key is absent or the component entry is not an object.
    JsonValue componentValue = schematicsValue.get("@schematics/angular:component");
    if (componentValue instanceof JsonObject) {
      return ((JsonObject)componentValue).getString("styleext", null);
    }
    return null;
  }

}
