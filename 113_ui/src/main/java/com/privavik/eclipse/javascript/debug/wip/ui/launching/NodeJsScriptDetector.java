/*
 * Decides whether a workspace file is a Node.js script, first by a case-insensitive js extension,
 * or, when the extension is null or empty, by the file starting with the node env shebang. For the
 * shebang check, a lazily created singleton reads at most the first 25 characters and caches that
 * prefix per portable full path. Each entry remembers the modification stamp it was read at, so
 * edited files are re-read. Missing or unreadable files get null content and are not counted as
 * scripts.
 */
package com.privavik.eclipse.javascript.debug.wip.ui.launching;

import java.io.FileReader;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IFile;

public final class NodeJsScriptDetector {
    
    /**
     * Covers the 19-character shebang prefix with room to spare.
     */
    private static final int FILE_CHAR_READ_LIMIT = 25;
    
    private static NodeJsScriptDetector instance = null;
    
    private NodeJsScriptDetector() {
    }
    
    public static boolean isJavaScript(IFile file) {
        String extension = file.getFileExtension();
        
        // If file extension is not empty, check if it's applicable
        if (extension != null && !extension.isEmpty()) {
            // Any other extension returns false without reading the file, so app.JS passes and
            // app.ts fails.
            if (extension.equalsIgnoreCase("js")) { //$NON-NLS-1$
                return true;
            }
            
            return false;
            
        } else {
            // No extension, check contents for shebang: #!/usr/bin/env node
            return validateFileContentForShebang(file);
        }
    }
    
    private static boolean validateFileContentForShebang(IFile fileToValidate) {
        // Null when the file is missing or could not be read, which makes the check false.
        String firstLine = getInstance().getCachedFileContent(fileToValidate);
        
        // Check if first line contains nodejs shebang
        if (firstLine != null && firstLine.startsWith("#!/usr/bin/env node")) { //$NON-NLS-1$
            return true;
        }
        
        return false;
    }
    
    private static NodeJsScriptDetector getInstance() {
        if (instance == null) {
            instance = new NodeJsScriptDetector();
        }
        
        return instance;
    }
    
    /**
     * Keyed by portable full path; each entry pairs the prefix with the modification stamp it was
     * read at.
     */
    private Map<String, CachedFile> cacheMap = new HashMap<String, CachedFile>();
    
    private String getCachedFileContent(IFile file) {
        final String filePathKey = getFilePathKey(file);
        
        // Check if file is already cached
        if (cacheMap.containsKey(filePathKey)) {
            // Check cached file's timestamp
            CachedFile cachedFile = cacheMap.get(filePathKey);
            // A matching stamp returns the cached prefix without disk access; any other stamp
            // triggers a re-read.
            if (cachedFile.getLastModified() == file.getModificationStamp()) {
                return cachedFile.getContent();
            } else {
                // Content has been modified, invoke re-read
                return readFileAndUpdateCache(file);
            }
        } else {
            // File is not in cache, invoke re-read
            return readFileAndUpdateCache(file);
        }
    }
    
    private String readFileAndUpdateCache(IFile file) {
        String content = null;
        
        // A missing file is still cached, with null content under its current stamp, so later
        // checks hit the cache until the stamp changes.
        if (file.exists()) {
            content = readContentFromFile(file);
        }
        
        // Create cache entry
        CachedFile cachedFile = new CachedFile();
        cachedFile.setContent(content);
        cachedFile.setLastModified(file.getModificationStamp());
        
        // Add new cache entry
        cacheMap.put(getFilePathKey(file), cachedFile);
        
        return content;
    }
    
    private String readContentFromFile(IFile file) {
        try {
            // Reads through the file's local file-system location rather than the workspace
            // contents API.
            FileReader reader = new FileReader(file.getLocation().toOSString());
            
            try {
                char[] cbuf = new char[FILE_CHAR_READ_LIMIT];
                // A single read may fill fewer slots; unfilled ones keep the zero char, so the
                // string is always 25 chars long, and startsWith only compares the leading
                // characters.
                reader.read(cbuf, 0, FILE_CHAR_READ_LIMIT);
                
                if (cbuf.length > 0) {
                    return String.valueOf(cbuf);
                }
            } finally {
                reader.close();
            }
        } catch(Exception e) {
            // Unreadable files are treated as having no content
        }
        
        return null;
    }
    
    private String getFilePathKey(IFile file) {
        return file.getFullPath().toPortableString();
    }
    
    /**
     * Mutable cache entry holding the read prefix and the modification stamp it belongs to.
     */
    private final class CachedFile {
        
        private long lastModified;
        private String content;
        
        public CachedFile() { }
        
        public long getLastModified() {
            return lastModified;
        }
        
        public String getContent() {
            return content;
        }
        
        public void setContent(String content) {
            this.content = content;
        }
        
        public void setLastModified(long lastModified) {
            this.lastModified = lastModified;
        }
        
    }
    
}
