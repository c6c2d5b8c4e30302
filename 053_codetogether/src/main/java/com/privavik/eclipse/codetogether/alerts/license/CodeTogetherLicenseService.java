/*
 * Keeps the last license state and two optional alert messages, and calls the alerts event bus
 * after every change so its listeners can refresh. The single instance registers itself as an IDE
 * client listener when it is built, and when the client status reads disconnected it clears the
 * SaaS alert. setLicenseState also appends its new alert to the team manager's alert list, while
 * setSaasLicenseState only stores its alert, which is read back through getSassLicenseAlert.
 * getSassLicenseType works out a tier from authentication, the team manager's online state and its
 * team ids.
 */
package com.privavik.eclipse.codetogether.alerts.license;

import com.privavik.eclipse.codetogether.alerts.AlertsEventBus;
import com.privavik.eclipse.codetogether.ui.IDEClientService;
import com.privavik.eclipse.codetogether.ui.IIDEClientListener;
import com.privavik.eclipse.codetogether.ui.ProjectsAuthenticationService;
import com.privavik.eclipse.codetogether.ui.teams.services.AlertMessage;
import com.privavik.eclipse.codetogether.ui.teams.services.TeamManager;

import java.util.List;
import java.util.stream.Collectors;

public class CodeTogetherLicenseService implements IIDEClientListener {

  public enum SassLicenseType {
    ANONYMOUS, REGISTERED, TEAMS 
  }

  private static CodeTogetherLicenseService instance = new CodeTogetherLicenseService();
  
  public static CodeTogetherLicenseService getInstance() {
    return instance;
  }

  private AlertMessage licenseAlert = null;  
  private AlertMessage sassLicenseAlert = null;
  private String licenseState;
  
  private CodeTogetherLicenseService() {
    // Runs during static initialisation, so the subscription exists as soon as the class is first
    // used.
    IDEClientService.getInstance().addClientListener(this);
  }

  /**
   * Remember the license state and, if a message is given, publish it as an
   * alert.
   * 
   * @param licenseState the license state
   * @param message the alert message, or {@code null} for none
   */
  public void setLicenseState(String licenseState, String message) {
    this.licenseState = licenseState;
    // Reset first so a null message leaves no license alert; a non-null message always yields a
    // new AlertMessage with an empty first argument.
    licenseAlert = null;
    if (message != null) {
      licenseAlert = new AlertMessage("", message, null, true);
      TeamManager.getInstance().getAlertMessages().add(licenseAlert);
    }
    // Fires even when both the state and the message are unchanged, so listeners see every call.
    AlertsEventBus.getInstance().alertsChanged();
  }

  public void setSaasLicenseState(String message) {
    sassLicenseAlert = null;
    if (message != null) {
      sassLicenseAlert = new AlertMessage("", message, null, true);
    }
    AlertsEventBus.getInstance().alertsChanged();
  }

  /**
   * Get the remembered license state.
   * 
   * @return the license state
   */
  public String getLicenseState() {
    return licenseState;
  }

  public AlertMessage getLicenseAlert() {
    return licenseAlert;
  }
  
  public AlertMessage getSassLicenseAlert(){
    return sassLicenseAlert;
  }
  
  @Override
  public void stateChanged(boolean connected) {
    // The boolean argument is not used; the status is read from the service instead, and only the
    // disconnected value clears the SaaS alert.
    IDEClientService.IDEClientStatus status = IDEClientService.getInstance().getStatus();
    if (status == IDEClientService.IDEClientStatus.disconnected){
      setSaasLicenseState(null);
    }
  }

  /**
   * For example, authenticated, online and with one team id gives TEAMS; authenticated but offline
   * or with an empty team id list gives REGISTERED; not authenticated gives ANONYMOUS.
   */
  public SassLicenseType getSassLicenseType() {
    if (ProjectsAuthenticationService.getInstance().isAuthenticated()) {
      if (TeamManager.getInstance().isOnline()) {
        List<String> activeTeams = TeamManager.getInstance().getMyTeamsIDs().stream()
            .collect(Collectors.toList());
        if (!activeTeams.isEmpty()) {
          return SassLicenseType.TEAMS;
        }
      }
      return SassLicenseType.REGISTERED;
    } else {
      return SassLicenseType.ANONYMOUS;
    }
  }
}
