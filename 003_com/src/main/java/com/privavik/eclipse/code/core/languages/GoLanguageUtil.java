/*
 * Works out Go locations from engine settings and environment variables. getGoPath blocks on
 * engine futures for up to 15 seconds each. Its helpers query folder scope, set to the project
 * path, and workspace scope, then merge the two results. getGoRoot and isLanguageServerActive
 * return futures without blocking.
 */
package com.privavik.eclipse.code.core.languages;

import com.privavik.eclipse.code.core.CodeCore;
import com.privavik.eclipse.code.core.engine.EngineService;
import com.privavik.eclipse.code.core.engine.model.SettingsScope;

import java.io.File;
import java.text.MessageFormat;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.Platform;

public class GoLanguageUtil {

    /**
     * If path inference is on and the project has a "src" folder, the result is the project path,
     * the OS separator and the GOPATH variable; on Linux, project "/w/p" and GOPATH "/home/u/go"
     * give "/w/p:/home/u/go". Otherwise the go.gopath setting is used, then the environment value.
     * Any exception, including a timeout, is logged and the method returns null.
     */
    public static String getGoPath(IFile file) {
        try {
            CompletableFuture<Boolean> goInfer = isGoInfer(file);
            Boolean isGoInfer = goInfer.get(15, TimeUnit.SECONDS);
            CompletableFuture<String> goPathEnvCompletable = EngineService.getEngine().getEnvVariable("GOPATH"); //$NON-NLS-1$
            String goPathEnv = goPathEnvCompletable.get(15, TimeUnit.SECONDS);
            String goPathSetting = getGoPathSetting(file).get(15, TimeUnit.SECONDS);
            IFolder folder = file.getProject().getFolder("src"); //$NON-NLS-1$
			if (Boolean.TRUE.equals(isGoInfer) && folder.exists()) {
            	// With no GOPATH variable, only the project path is returned, without a separator.
            	// Win32 uses ";" and other systems use ":".
            	return MessageFormat.format("{0}{1}{2}", EngineService.getPath(file.getProject()), goPathEnv == null ? "" : ("win32".equals(Platform.getOS()) ? ";" : ":"), goPathEnv == null ? "" : goPathEnv); //$NON-NLS-1$ //$NON-NLS-2$
            } 
            if (goPathSetting != null) {
            	return goPathSetting;
            }
            return goPathEnv;
        } catch (Exception e) {
            CodeCore.getDefault().log(e);
        }
        return null;
    }

    private static CompletableFuture<String> getGoPathSetting(IFile file) {
        SettingsScope scope = new SettingsScope();
        scope.setScope(SettingsScope.Scope.folder);
        scope.setFolder(EngineService.getPath(file.getProject()));
        CompletableFuture<String> folderCompletable = getGoPathSetting(scope);
        scope = new SettingsScope();
        scope.setScope(SettingsScope.Scope.workspace);
        CompletableFuture<String> workspacCompletable = getGoPathSetting(scope);
        // A folder-scope value takes precedence over the workspace value; null if neither is set.
        return folderCompletable.thenCombine(workspacCompletable, (folder, workspace) -> {
            if (folder != null) {
                return folder;
            } else if (workspace != null) {
                return workspace;
            } else {
                return null;
            }
        });
    }

    private static CompletableFuture<String> getGoPathSetting(SettingsScope scope) {
        return EngineService.getEngine().getSettings(scope).thenApply(settings -> {
            // Blank values count as unset; a non-blank value is returned untrimmed.
            if (settings.containsKey("go.gopath") && !(settings.get("go.gopath").toString().trim().isEmpty())) { //$NON-NLS-1$ //$NON-NLS-2$
                return settings.get("go.gopath").toString(); //$NON-NLS-1$
            }
            return null;
        });
    }

    private static CompletableFuture<Boolean> isGoInfer(IFile file) {
        SettingsScope scope = new SettingsScope();
        scope.setScope(SettingsScope.Scope.folder);
        scope.setFolder(EngineService.getPath(file.getProject()));
        CompletableFuture<Boolean> folderCompletable = isGoInfer(scope);
        scope = new SettingsScope();
        scope.setScope(SettingsScope.Scope.workspace);
        CompletableFuture<Boolean> workspacCompletable = isGoInfer(scope);
        return folderCompletable.thenCombine(workspacCompletable, (folder, workspace) -> {
            // Inference is on if either scope reports true.
            if (folder || workspace) {
                return true;
            } else {
                return false;
            }
        });
    }

    private static CompletableFuture<Boolean> isGoInfer(SettingsScope scope) {
        return EngineService.getEngine().getSettings(scope).thenApply(settings -> {
            if (settings.containsKey("go.inferGopath")) { //$NON-NLS-1$
                if (settings.get("go.inferGopath") instanceof Boolean) { //$NON-NLS-1$
                    return (Boolean) settings.get("go.inferGopath"); //$NON-NLS-1$
                } else if (settings.get("go.inferGopath") instanceof String) { //$NON-NLS-1$
                    return "true".equals(settings.get("go.inferGopath")); //$NON-NLS-1$ //$NON-NLS-2$
                }
            }
            // If the key is missing or not a Boolean or String, workspace scope defaults to true
            // and folder scope to false, so with no settings at all inference is on.
            return SettingsScope.Scope.workspace.equals(scope.getScope());
        });
    }
    
    public static CompletableFuture<File> getGoRoot() {
        return getPath("GOROOT"); //$NON-NLS-1$
    }

    /**
     * Only workspace settings are read; a missing or unrecognised value means false.
     */
    public static CompletableFuture<Boolean> isLanguageServerActive() {
        SettingsScope scope = new SettingsScope();
        scope.setScope(SettingsScope.Scope.workspace);
        return EngineService.getEngine().getSettings(scope).thenApply(settings -> {
            if (settings.containsKey("go.useLanguageServer")) { //$NON-NLS-1$
                if (settings.get("go.useLanguageServer") instanceof Boolean) { //$NON-NLS-1$
                    return (Boolean) settings.get("go.useLanguageServer"); //$NON-NLS-1$
                } else if (settings.get("go.useLanguageServer") instanceof String) { //$NON-NLS-1$
                    return "true".equals(settings.get("go.useLanguageServer")); //$NON-NLS-1$ //$NON-NLS-2$
                }
            }
            return false;
        });
    }

    private static CompletableFuture<File> getPath(String envVariable) {
        return EngineService.getEngine().getEnvVariable(envVariable).thenApply(path -> {
            // A missing or blank variable yields a null File; otherwise the trimmed value is used.
            if (path != null && path.trim().length() != 0) {
                return new File(path.trim());
            }
            return null;
        });
    }
}
