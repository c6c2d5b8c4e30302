/*
 * Moves extensions from the older storage directory into the engine extensions directory once per
 * configuration. When no migration is due, it instead deletes local extensions that a built-in
 * extension matches or supersedes. checkMigration decides once per run, from configuration-scope
 * preferences, whether migration is due: only when the performed flag is unset and the welcome
 * plugin shows signs of an earlier install. migrateNow sets that flag before copying anything, so
 * a configuration is migrated at most once even if copying fails partway. Copying and cleanup both
 * use the same version comparison against built-in extensions.
 */
package com.privavik.eclipse.code.core;

import com.privavik.eclipse.code.LicenseUtil;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.osgi.service.prefs.BackingStoreException;

public class MigrateExtensionsHelper {

    /**
     * Configuration-scope key in this plugin's node, set to true once migrateNow has run.
     */
    private static final String PREF_MIGRATION_PERFORMED = "extensions.migration.performed";
    /**
     * Keys read from the welcome plugin's node; if either is present, the install counts as
     * existing.
     */
    private static final String PREF_LAST_RELEASE_NOTES_DISPLAYED = "last.release.notes.displayed";
    private static final String SHOWED_WELCOME = "codemix.showed.welcome";

    /**
     * Copies a directory tree, mapping each visited path to the same relative path under
     * destination. Directories are handled in preVisitDirectory so they exist before their files
     * are copied; Files.copy on a directory only creates an empty directory at the target. Each
     * failure is logged and the walk continues, so one bad entry doesn't stop the rest.
     */
    private static final class FileCopyVisitor extends SimpleFileVisitor<Path> {
        private final Path destination;
        private final Path source;

        private FileCopyVisitor(Path destination, Path source) {
            this.destination = destination;
            this.source = source;
        }

        @Override
        public FileVisitResult visitFile(Path path, BasicFileAttributes fileAttributes) {
            // For example, with source /old/ext-a and path /old/ext-a/lib/x.js, relativize gives
            // lib/x.js, which resolves to destination/lib/x.js.
            Path newDes = destination.resolve(source.relativize(path));
            try {
                Files.copy(path, newDes, StandardCopyOption.COPY_ATTRIBUTES, StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException ioe) {
                CodeCore.getDefault().log(ioe);
            }
            return FileVisitResult.CONTINUE;
        }

        @Override
        public FileVisitResult preVisitDirectory(Path path, BasicFileAttributes fileAttributes) {
            // The root of the walk relativizes to an empty path, so it maps to destination itself
            // and is created first.
            Path newDes = destination.resolve(source.relativize(path));
            try {
                Files.copy(path, newDes, StandardCopyOption.COPY_ATTRIBUTES, StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException ioe) {
                CodeCore.getDefault().log(ioe);
            }
            return FileVisitResult.CONTINUE;
        }
    }

    /**
     * Cached result of checkMigration; performMigration only means something once migrationChecked
     * is true.
     */
    private static boolean migrationChecked = false;
    private static boolean performMigration = false;

    public static void migrateNow() {
        // Ensures performMigration has been computed; repeat calls reuse the cached answer.
        checkMigration();

        flagMigrationPerformed();
        // With no migration due, only the cleanup of outdated local extensions runs.
        if (!performMigration) {
            removeOldExtensionsIfNeeded();
            return;
        }

        File extensionsDir = CodeCore.getEngineExtensionsLocation();
        File oldExtensionsDirectory = new File(CodeCore.getCoreStorageLocation(), "extensions"); //$NON-NLS-1$
        // Without an old directory there is nothing to copy, and nothing is logged.
        if (oldExtensionsDirectory.isDirectory()) {
            CodeCore.getDefault()
                    .log(new LicenseUtil.Status(1,
                            new StringBuilder(100).append("Copying extensions from '").append(oldExtensionsDirectory.toString()) //$NON-NLS-1$
                                    .append("' to '").append(extensionsDir.toString()).append("'.").toString())); //$NON-NLS-1$ //$NON-NLS-2$
            int copied = 0;
            for (File next : oldExtensionsDirectory.listFiles()) {
                if (next.isDirectory()) {
                    // Directories whose descriptor is null or has no name are skipped, as are
                    // those that a built-in extension of equal or newer version already covers.
                    ExtensionDescriptor extensionDescriptor = ExtensionsUtil.getExtensionDescriptor(next.getName());               
                    if (extensionDescriptor != null && extensionDescriptor.getName() != null && !isExtensionOlderThanFragment(extensionDescriptor)) {
                        File target = new File(extensionsDir, next.getName());
                        // An existing target directory is left alone; only extensions missing from
                        // the new location are copied.
                        if (!target.isDirectory()) {
                            Path source = next.toPath();
                            Path destination = target.toPath();
                            try {
                                Files.walkFileTree(next.toPath(), new FileCopyVisitor(destination, source));
                                // Counted whenever the walk returns normally; per-file copy errors
                                // are caught inside the visitor, so a partly copied extension
                                // still counts.
                                ++copied;
                            } catch (IOException e) {
                                CodeCore.getDefault().log(
                                        new StringBuilder(100).append("Could not copy '").append(next.getName()) //$NON-NLS-1$
                                                .append("' into the extensions directory").toString(), //$NON-NLS-1$
                                        e);
                            }
                        }
                    }
                }
            }
            if (copied == 0) {
                CodeCore.getDefault()
                        .log(new LicenseUtil.Status(1,
                                new StringBuilder(100).append("No extensions were copied from '") //$NON-NLS-1$
                                        .append(oldExtensionsDirectory.toString()).append("'.").toString())); //$NON-NLS-1$
            } else {
                CodeCore.getDefault()
                        .log(new LicenseUtil.Status(1,
                                new StringBuilder(100).append("Successfully copied ") //$NON-NLS-1$
                                        .append(copied).append(" extensions.").toString())); //$NON-NLS-1$
            }
        } 
    }

    /**
     * Deletes each local extension directory whose built-in counterpart has the same or a newer
     * version. Each failed delete is logged, and the remaining directories are still processed.
     */
    private static void removeOldExtensionsIfNeeded() {
        File extensionsDir = CodeCore.getEngineExtensionsLocation();

        Set<File> toRemove = new HashSet<File>();
        for (File nextDir : extensionsDir.listFiles()) {
            if (nextDir.isDirectory()) {
                ExtensionDescriptor extensionDescriptor = ExtensionsUtil.getExtensionDescriptor(nextDir.getName());               
                if (extensionDescriptor != null && extensionDescriptor.getName() != null && isExtensionOlderThanFragment(extensionDescriptor)) {
                    toRemove.add(nextDir);
                }
            } 
        }

        for (File next : toRemove) {
            try {
                CodeCore.getDefault().log(new LicenseUtil.Status(1,
                        new StringBuilder(100).append("Deleting older extension '").append(next.getName()) //$NON-NLS-1$
                                .append("' from local extensions directory").toString())); //$NON-NLS-1$
                FileUtils.deleteDirectory(next);
            } catch (Exception e) {
                CodeCore.getDefault().log(e);
            }
        }
    }

    /**
     * Finds the built-in extension with the same name and returns true when its version is greater
     * than or equal to the given one. For example, built-in 1.2.0 against local 1.1.5 gives true,
     * while local 1.3.0 gives false. The answer is false if either version is null or no built-in
     * has that name. Because of the break, only the first name match is compared.
     */
    private static boolean isExtensionOlderThanFragment(ExtensionDescriptor extensionDescriptor) {
        Set<ExtensionDescriptor> builtInExtensions = CodeCore.detectBuiltinExtensions();
        for (ExtensionDescriptor nextBuiltInExtension : builtInExtensions) {
            if (nextBuiltInExtension.getName().equals(extensionDescriptor.getName())) {
                if (nextBuiltInExtension.getVersion() != null && extensionDescriptor.getVersion() != null && nextBuiltInExtension
                        .getVersion().compareTo(extensionDescriptor.getVersion()) >= 0) {
                    return true;
                }
                break;
            }
        }
        return false;
    }

    /**
     * Writes the flag and flushes it to the backing store. A flush failure is swallowed, so the
     * flag may only be set in memory for this run.
     */
    private static void flagMigrationPerformed() {
        IEclipsePreferences codeCoreConfigPrefs = ConfigurationScope.INSTANCE.getNode("com.privavik.eclipse.code.core"); //$NON-NLS-1$
        codeCoreConfigPrefs.putBoolean(PREF_MIGRATION_PERFORMED, true);
        try {
            codeCoreConfigPrefs.flush();
        } catch (BackingStoreException e) {
            // ignore for now
        }
    }

    /**
     * Synchronized and guarded by migrationChecked, so the preference lookup runs only once per
     * JVM even when callers run concurrently.
     */
    public static synchronized void checkMigration() {
        if (migrationChecked) {
            return;
        }
        migrationChecked = true;

        IEclipsePreferences codeCoreConfigPrefs = ConfigurationScope.INSTANCE.getNode("com.privavik.eclipse.code.core"); //$NON-NLS-1$
        // Migration is due only if it has never been flagged as performed and this is not a fresh
        // install.
        performMigration = !codeCoreConfigPrefs.getBoolean(PREF_MIGRATION_PERFORMED, false) && !isNewInstall();
    }

    /**
     * Treats the install as new when the welcome plugin has neither recorded the last release
     * notes shown nor set the older welcome flag; a fresh install has nothing to migrate.
     */
    private static boolean isNewInstall() {
        IEclipsePreferences welcomePluginConfPrefs = ConfigurationScope.INSTANCE.getNode("com.privavik.eclipse.code.ui.welcome"); //$NON-NLS-1$
        boolean lastReleaseNotesDisplayed = welcomePluginConfPrefs.get(PREF_LAST_RELEASE_NOTES_DISPLAYED, null) != null;
        boolean oldShowedWelcomeFlag = welcomePluginConfPrefs.getBoolean(SHOWED_WELCOME, false);
        return !lastReleaseNotesDisplayed && !oldShowedWelcomeFlag;
    }
}
