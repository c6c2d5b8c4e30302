/*
 * Decides whether a Chrome debug launch may proceed. It reads the launch.json named by the handle,
 * picks the configuration whose name and type match, and then checks that the Chrome debugger
 * extension is installed and enabled and that the debug port is free. Each failed check shows a
 * notification with one command. Choosing that command later runs UI work on the display thread to
 * open either the extensions manager editor or launch.json. Both checks run on every call that
 * gets past the configurations lookup, so one validation can show both notifications.
 */
package com.privavik.eclipse.code.debug.validator;

import com.privavik.eclipse.code.common.util.PlatformUIUtil;
import com.privavik.eclipse.code.core.engine.JsonUtil;
import com.privavik.eclipse.code.core.engine.model.LaunchHandle;
import com.privavik.eclipse.code.core.extensions.ExtensionsService;
import com.privavik.eclipse.code.core.extensions.InstalledExtension;
import com.privavik.eclipse.code.debug.ILaunchHandleValidator;
import com.privavik.eclipse.code.ui.CodeUI;
import com.privavik.eclipse.code.ui.common.PlatformEditorUtil;
import com.privavik.eclipse.code.ui.extensions.CodeMixExtensionsManagerEditor;
import com.privavik.eclipse.code.ui.extensions.CodeMixExtensionsManagerEditorInput;
import com.privavik.eclipse.notifications.IMessageCommand;
import com.privavik.eclipse.notifications.INotificationHandle;
import com.privavik.eclipse.notifications.NotificationManager;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.FileEditorInput;

public class ChromeLaunchValidator implements ILaunchHandleValidator {

    /**
     * Command shown with the missing-extension notification. isExtensionInstalled's callback
     * matches it by its fixed id, and setLabel ignores its argument.
     */
    private IMessageCommand manageCommand = new IMessageCommand() {

        @Override
        public void setLabel(String label) {

        }

        @Override
        public String getLabel() {
            return "Manage Extensions"; //$NON-NLS-1$; 
        }

        @Override
        public String getId() {
            return "Manage Extensions"; //$NON-NLS-1$; 
        }
    };

    /**
     * Command shown with the busy-port notification. isPortOpen's callback matches it by its fixed
     * id.
     */
    private IMessageCommand portCommand = new IMessageCommand() {

        @Override
        public void setLabel(String label) {

        }

        @Override
        public String getLabel() {
            return "Open launch.json"; //$NON-NLS-1$; 
        }

        @Override
        public String getId() {
            return "Open launch.json"; //$NON-NLS-1$; 
        }
    };

    @Override
    public boolean isValid(LaunchHandle hanlde) {
        /*
         * The launch validation depends on the following: - port is available - extension is
         * installed and enabled
         */

        File launchJsonFile = new File(hanlde.getLaunchJsonPath());
        JsonObject jsonObject = JsonUtil.readJsonFromFile(launchJsonFile);

        // A launch.json without a configurations key is invalid at once, and no notification is
        // shown.
        if (!jsonObject.has("configurations")) { //$NON-NLS-1$;
            return false;
        }

        JsonArray jsonArray = jsonObject.get("configurations").getAsJsonArray(); //$NON-NLS-1$;

        JsonObject target = null;

        // The first entry whose trimmed name and type equal the handle's wins, so " web " matches
        // "web". Entries lacking either key are skipped.
        for (int i = 0; i < jsonArray.size(); i++) {
            JsonObject next = jsonArray.get(i).getAsJsonObject();
            if ((!next.has("name")) || (!next.has("type"))) { //$NON-NLS-1$ //$NON-NLS-2$;
                continue;
            }
            String name = next.get("name").getAsString(); //$NON-NLS-1$;
            String type = next.get("type").getAsString(); //$NON-NLS-1$;

            if (hanlde.getName().trim().equals(name.trim()) && hanlde.getType().trim().equals(type.trim())) {
                target = next;
                break;
            }
        }

        // Port 9222 is used when no configuration matched or the match has no port key, e.g. a
        // match with "port": 9333 yields 9333.
        int port = 9222;
        if (target != null && target.has("port")) { //$NON-NLS-1$;
            port = target.get("port").getAsInt(); //$NON-NLS-1$;
        }

        // Both checks are evaluated before the result is combined, so each one shows its own
        // notification when it fails.
        boolean isExtensionInstalled = isExtensionInstalled();
        boolean isPortOpen = isPortOpen(port, launchJsonFile, target);

        if (isExtensionInstalled && isPortOpen) {
            return true;
        }

        return false;
    }

    private boolean isPortOpen(int port, File launchJsonFile, JsonObject target) {
        // A configuration whose request is "attach" (any case) is reported as open without probing
        // the port.
        String requestType = target != null && target.has("request") ? target.get("request").getAsString() : null;
        if (requestType != null && requestType.equalsIgnoreCase("attach")) {
            return true;
        }
        // the port is free if a server socket can be bound to it on the loopback address
        ServerSocket ss = null;
        try {
            byte[] serverByteAddress = { 127, 0, 0, 1 };
            ss = new ServerSocket(port, 256, InetAddress.getByAddress(serverByteAddress));
            return true;
        } catch (IOException e) {
            /** Port is being used */
        } finally {
            if (ss != null) {
                try {
                    ss.close();
                } catch (Exception ex) {

                }
            }
        }

        // Reached only after the bind failed. The method returns false right after registering the
        // callback and doesn't wait for the user's choice.
        INotificationHandle handle = NotificationManager.getInstance().show(3, null,
                "Chrome debug port is not available, change it on launch.json and try again.",
                new IMessageCommand[] { portCommand });

        // Runs once the user picks a command. If the default display is missing or disposed,
        // nothing is opened.
        handle.getCommandFuture().thenAccept(action -> {
            if ("Open launch.json".equals(action.getId())) { //$NON-NLS-1$;
                Display disp = Display.getDefault();
                if (disp == null || disp.isDisposed()) {
                    return;
                }
                disp.asyncExec(() -> {
                    try {
                        IWorkspaceRoot workspaceRoot = getWorkspaceRoot();
                        final IPath launchJsonPath = new Path(launchJsonFile.getAbsolutePath());
                        // getFileForLocation yields null for a location outside the workspace, in
                        // which case no editor is opened.
                        IFile launchJson = workspaceRoot.getFileForLocation(launchJsonPath);

                        if (launchJson != null) {
                            IEditorInput editorInput = new FileEditorInput(launchJson);
                            IEditorPart editorPart = PlatformEditorUtil.openEditorWithReturn(editorInput,
                                    PlatformEditorUtil.getEditorId(launchJson));
                            PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().activate(editorPart);
                        }
                    } catch (Exception e1) {
                        CodeUI.getDefault().log("Could not open extensions manager", e1);
                    }
                });
            }
        });

        return false;
    }

    private IWorkspaceRoot getWorkspaceRoot() {
        return ResourcesPlugin.getWorkspace().getRoot();
    }

    /**
     * Looks the extension up by its marketplace id. A missing or disabled extension shows the
     * notification and returns false before the user reacts.
     */
    private boolean isExtensionInstalled() {
        InstalledExtension installedExtension = ExtensionsService.getInstance()
                .getInstalledExtensionById("msjsdiag.debugger-for-chrome", false); //$NON-NLS-1$;

        if (installedExtension == null || !installedExtension.isEnabled()) {

            INotificationHandle handle = NotificationManager.getInstance().show(3, null,
                    "Debugger for Chrome extension is not installed or not enabled.",
                    new IMessageCommand[] { manageCommand });

            handle.getCommandFuture().thenAccept(action -> {
                if ("Manage Extensions".equals(action.getId())) { //$NON-NLS-1$;
                    Display disp = Display.getDefault();
                    if (disp == null || disp.isDisposed()) {
                        return;
                    }
                    disp.asyncExec(() -> {
                        try {
                            IWorkbenchPage page = PlatformUIUtil.getActivePage();
                            IEditorPart editor = page.openEditor(CodeMixExtensionsManagerEditorInput.INSTANCE,
                                    CodeMixExtensionsManagerEditor.EDITOR_ID);
                            editor.setFocus();
                        } catch (Exception e) {
                            CodeUI.getDefault().log("Could not open extensions manager", e);
                        }
                    });
                }
            });

            return false;
        }

        return true;
    }

}
