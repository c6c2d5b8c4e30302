/*
 * Local side of the file system service: the backend asks it whether to overwrite, tells it about
 * moves and changed files, and has it open files or refresh the tree. connect hands it the
 * outbound IClFileSystem, and ClServices pairs both with ClFileSystemClient as the filesystem
 * entry.
 */
package com.privavik.eclipse.codetogether.idetoide.apis;

import com.privavik.eclipse.codetogether.apis.structs.FileChange;
import com.privavik.eclipse.codetogether.apis.structs.FileStat;
import com.privavik.eclipse.codetogether.apis.structs.FileStatTree;
import com.privavik.eclipse.codetogether.idetoide.comms.IClIncomingAPI;

import java.net.URI;

import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.resources.IFile;

public interface IClFileSystemClient extends IClIncomingAPI {
    public boolean shouldOverwrite(FileStat source, FileStat target);

    public void onDidMove(String sourceUri, String targetUri);

    public void onWillMove(String sourceUri, String targetUri);

    public void openFile(String absoluteFsPath, String resourceUri);

    public String getSession();

    public IFileStore getFileStore(URI uri);

    public void connect(IClFileSystem filesystem);

    public void loadFromInitialTree(FileStatTree tree);

    public void refreshTreeFor(String uri, IFile file);

    public void onDidFilesChanged(FileChange[] changes);

    public void hookupSpecialFiles(URI location);
}
