/*
 * Configures the welcome dialog for workspace switching: the workspace page is both the main page
 * and the only regular page, and there are no welcome-mode pages.
 */
package com.privavik.eclipse.startup.dialogs.custom;

import com.privavik.eclipse.startup.config.IWelcomeDialogConfig;
import com.privavik.eclipse.startup.config.StartupDialogWelcomePage;

import java.util.Collections;
import java.util.List;

public class SwitchWorkspaceDialogConfig implements IWelcomeDialogConfig {

  @Override
  public StartupDialogWelcomePage getMainPage() {
    return StartupDialogWelcomePage.WORKSPACE;
  }

  @Override
  public List<StartupDialogWelcomePage> getRegularPages() {
    return Collections.singletonList(StartupDialogWelcomePage.WORKSPACE);
  }
  
  @Override
  public List<StartupDialogWelcomePage> getWelcomeModePages() {
    return Collections.emptyList();
  }
  
}
