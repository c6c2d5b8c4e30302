/*
 * Extracts a zip archive into a destination directory by opening it as a zip file system and
 * copying the tree under its first top-level entry, so that entry's own name is dropped from the
 * output paths. Files and directories whose target path would resolve outside the destination are
 * skipped. Progress is reported as one unit per copied file when a monitor is given and the entry
 * count can be read. I/O failures are logged rather than thrown.
 */
package com.privavik.eclipse.dashboard.wizards;

import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.List;
import java.util.zip.ZipFile;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

@SuppressWarnings("unchecked")
public class ZipExtractor {

    public static void extract(String zipFilePath, String destDirPath,
	    IProgressMonitor monitor) {
	final Path destDir = Paths.get(destDirPath);

	// The entry count sizes the progress monitor; it stays 0 if the archive cannot be read as a
	// zip file, which turns progress off.
	int numItems = 0;
	try (ZipFile file = new ZipFile(zipFilePath)) {
	    numItems = file.size();
	} catch (IOException e) {
	    // without an entry count no progress is reported
	}
	final boolean reportProgress = monitor != null && numItems > 0;
	final IProgressMonitor subMonitor = reportProgress ? SubMonitor
		.convert(monitor, numItems) : null;

	// With a null class loader, the zip file system provider is looked up among the installed
	// providers.
	try (FileSystem fileSystem = FileSystems.newFileSystem(
		Paths.get(zipFilePath), (ClassLoader) null)) {
	    if (reportProgress) {
		subMonitor.setTaskName("Extracting theme");
	    }
	    if (Files.notExists(destDir)) {
		Files.createDirectories(destDir);
	    }

	    Path root = Iterables
		    .get(fileSystem.getRootDirectories(), 0);

	    final Path firstPath = ZipExtractor.firstPath(root);
	    Files.walkFileTree(firstPath, new SimpleFileVisitor<Path>() {
		@Override
		public FileVisitResult visitFile(Path file,
			BasicFileAttributes attrs) throws IOException {
		    // Paths are made relative to the first entry, so theme/css/a.css under a top entry
		    // named theme becomes css/a.css in destDir.
		    Path relative = firstPath.normalize().relativize(file);
		    // Rebuilt from strings because zip paths belong to a different file system provider
		    // than destDir, and resolving across providers is rejected.
		    Path destFile = Paths.get(destDir.toString(),
			    relative.toString());
		    if (!ZipExtractor.isInside(destDir, destFile)) {
			return FileVisitResult.CONTINUE;
		    }
		    // Existing files at the target are overwritten.
		    Files.copy(file, destFile, StandardCopyOption.REPLACE_EXISTING);
		    if (reportProgress) {
			subMonitor.worked(1);
		    }
		    return FileVisitResult.CONTINUE;
		}

		@Override
		public FileVisitResult preVisitDirectory(Path dir,
			BasicFileAttributes attrs) throws IOException {
		    Path relative = firstPath.normalize().relativize(dir);
		    // Directories outside the first entry's subtree are skipped.
		    if (relative.startsWith("..")) { //$NON-NLS-1$
			return FileVisitResult.CONTINUE;
		    }
		    // The first entry itself maps to destDir, which already exists by this point.
		    Path dirToCreate = Paths.get(destDir.toString(),
			    relative.toString());
		    if (!ZipExtractor.isInside(destDir, dirToCreate)) {
			return FileVisitResult.CONTINUE;
		    }
		    if (Files.notExists(dirToCreate)) {
			Files.createDirectory(dirToCreate);
		    }
		    return FileVisitResult.CONTINUE;
		}
	    });
	} catch (IOException e) {
	    DashboardWizardsPlugin.getDefault().log(e);
	} finally {
	    // done is called only when a sub-monitor was created.
	    if (reportProgress) {
		subMonitor.done();
	    }
	}
    }

    /**
     * Compares absolute, normalized forms, so a candidate such as destDir/../x counts as outside
     * destDir.
     */
    private static boolean isInside(Path dir, Path candidate) {
	return candidate.toAbsolutePath().normalize()
		.startsWith(dir.toAbsolutePath().normalize());
    }

    /**
     * Takes the first entry in directory-stream order, so the archive should hold one top-level
     * entry. An empty archive raises an IOException, which extract logs.
     */
    private static Path firstPath(Path root) throws IOException {
	try (DirectoryStream<Path> dirStream = Files.newDirectoryStream(root)) {
	    List<Path> paths = Lists.newArrayList(dirStream);
	    if (paths.isEmpty()) {
		throw new IOException("Archive has no entries"); //$NON-NLS-1$
	    }
	    return paths.get(0);
	}
    }
}
