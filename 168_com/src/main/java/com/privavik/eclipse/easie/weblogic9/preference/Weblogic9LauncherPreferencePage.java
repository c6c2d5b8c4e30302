/*
 * Preference page for the Weblogic 9 server. It builds the field editors, and when BEA_HOME is
 * edited it fills in the server home and policy file. After a successful OK it derives the runtime
 * directory preferences. The constructor binds the Weblogic9 plugin's preference store before the
 * editors are created. getServer looks up the server that EASIECore has registered under the
 * default Weblogic9 id.
 */
package com.privavik.eclipse.easie.weblogic9.preference;

import com.privavik.eclipse.easie.core.EASIECore;
import com.privavik.eclipse.easie.core.IAppServer;
import com.privavik.eclipse.easie.core.ValidatingDirectoryFieldEditor;
import com.privavik.eclipse.easie.weblogic.WeblogicLauncherPlugin;
import com.privavik.eclipse.easie.weblogic.preference.WeblogicLauncherPreferencePage;
import com.privavik.eclipse.easie.weblogic9.Weblogic9;
import com.privavik.eclipse.easie.weblogic9.Weblogic9LauncherPlugin;

import java.io.File;

import org.eclipse.jface.preference.DirectoryFieldEditor;
import org.eclipse.jface.preference.FileFieldEditor;
import org.eclipse.jface.preference.RadioGroupFieldEditor;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.jface.util.PropertyChangeEvent;

public class Weblogic9LauncherPreferencePage extends WeblogicLauncherPreferencePage {

  public Weblogic9LauncherPreferencePage() {
    // The store is set at construction, so the editors and performOk work against the Weblogic9
    // plugin's store.
    initPreferenceStore();
  }

  protected void initPreferenceStore() {
    setPreferenceStore(getPlugin().getPreferenceStore());
  }

  protected WeblogicLauncherPlugin getPlugin() {
    return Weblogic9LauncherPlugin.getInstance();
  }

  public boolean performOk() {
    // Derived directories are written only after the superclass has accepted and stored the edited
    // values. A failed OK leaves them unchanged.
    boolean isOK = super.performOk();
    if (isOK)
      setRuntimeDirectories();
    return isOK;
  }

  private void setRuntimeDirectories() {
    // Example: DOMAIN_DIRECTORY C:\domains and DOMAIN_NAME mydomain, with no
    // C:\domains\config\config.xml present, gives STARTUP_DIR and RUNTIME_ROOT_DIRECTORY of
    // C:\domains\mydomain. If config.xml is present, both are C:\domains.
    String domainDir = getPreferenceStore().getString("DOMAIN_DIRECTORY");
    File configDir = new File(domainDir + File.separator + "config");
    File configXML = new File(configDir, "config.xml");
    // a domain directory holding config/config.xml is used as is, otherwise the domain name is appended
    String path = configXML.exists() ? domainDir : domainDir + File.separator
        + getPreferenceStore().getString("DOMAIN_NAME");
    getPreferenceStore().setValue("STARTUP_DIR", path);
    getPreferenceStore().setValue("RUNTIME_ROOT_DIRECTORY", path);
    // SERVER_DIRECTORY is ROOT_DIRECTORY plus server. The plugin's library path builder reads it
    // to locate the native directories.
    String topLevelServerDir = getPreferenceStore().getString("ROOT_DIRECTORY");
    getPreferenceStore().setValue(
        "SERVER_DIRECTORY",
        topLevelServerDir + File.separator + "server");
    getPreferenceStore().setValue(
        "INTEGRATION_DIRECTORY",
        topLevelServerDir + File.separator + "integration");
  }

  /**
   * Kept as a field so that propertyChange can update it. It stays null until createFieldEditors
   * has run.
   */
  FileFieldEditor policyEditor;

  protected void createFieldEditors() {
    addField(new RadioGroupFieldEditor("SERVER_ENABLEMENT", getPlugin().getResourceString(
        "prompt.serverenablement"), 1, new String[][] {
        {
            getPlugin().getResourceString("prompt.serverenablement.enable"),
            "true"},
        {
            getPlugin().getResourceString("prompt.serverenablement.disable"),
            "false"}}, getFieldEditorParent(), true));
    setBeaHomeEditor(new ValidatingDirectoryFieldEditor("BEA_HOME", getPlugin().getResourceString(
        "prompt.beahome"), getFieldEditorParent()));
    addField(getBeaHomeEditor());
    setWeblogicServerHomeEditor(new ValidatingDirectoryFieldEditor("ROOT_DIRECTORY", getPlugin()
        .getResourceString("prompt.rootdirectory"), getFieldEditorParent()));
    addField(getWeblogicServerHomeEditor());
    addField(new StringFieldEditor("ADMIN_USER", getPlugin().getResourceString("prompt.adminuser"),
        getFieldEditorParent()));
    addField(new StringFieldEditor("ADMIN_PASSWORD", getPlugin().getResourceString(
        "prompt.adminpassword"), getFieldEditorParent()));
    setDomainDirectoryEditor(new ValidatingDirectoryFieldEditor("DOMAIN_DIRECTORY", getPlugin()
        .getResourceString("prompt.domaindirectory"), getFieldEditorParent()));
    addField(getDomainDirectoryEditor());
    addField(new StringFieldEditor("SERVER_NAME", getPlugin().getResourceString("prompt.servername"),
        getFieldEditorParent()));
    policyEditor = new FileFieldEditor("POLICY_FILE", getPlugin()
        .getResourceString("prompt.policyfile"), getFieldEditorParent());
    addField(policyEditor);
    addField(new FileFieldEditor("LOGIN_CONFIG",
        getPlugin().getResourceString("prompt.loginconfig"), getFieldEditorParent()));
  }

  public void propertyChange(PropertyChangeEvent event) {
    DirectoryFieldEditor beaHome = getBeaHomeEditor();
    DirectoryFieldEditor serverHome = getWeblogicServerHomeEditor();
    DirectoryFieldEditor domainDir = getDomainDirectoryEditor();
    // Events that arrive before all three directory editors exist skip the auto-fill and go
    // straight to the superclass.
    if (beaHome != null && serverHome != null && domainDir != null) {
      if (beaHome.equals(event.getSource())) {
        String newBeaHome = ValidatingDirectoryFieldEditor
            .removeSeparatorFromPathIfNeeded(event.getNewValue().toString());
        // Only a weblogic90 subdirectory of the new BEA home is tried. If it does not exist,
        // neither the server home nor the policy file changes.
        String wls90dir = newBeaHome + File.separator + "weblogic90";
        String serverDir = null;
        if (new File(wls90dir).exists()) {
          serverHome.setStringValue(wls90dir);
          serverDir = wls90dir;
        }
        if (serverDir != null) {
          // Example: a new BEA home of C:\bea sets the policy file to
          // C:\bea\weblogic90\server\lib\weblogic.policy.
          policyEditor.setStringValue(serverDir + File.separator + "server" + File.separator + "lib" + File.separator
              + "weblogic.policy");
        }
      }
    }
    // Every event reaches the superclass, whether or not the auto-fill above ran.
    super.propertyChange(event);
  }

  /**
   * The id comes from Weblogic9.getDefault, which also creates and registers that server if it
   * does not exist yet.
   */
  protected IAppServer getServer() {
    return EASIECore.getDefault().getServer(Weblogic9.getDefault().getId());
  }

}
