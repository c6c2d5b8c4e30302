package com.privavik.eclipse.hibernate.tool;

import org.eclipse.jdt.core.IClassFile;
import org.eclipse.jdt.core.JavaModelException;

/**
 * Reads compiled classes of the workspace's Java model for MEContextFinder, which defines them in
 * its own loader.
 */
public class METoolFactory {
    /**
     * The bytes of the class file. decodingFlag names the parts wanted; every caller asks for all
     * of them (65535), which is the whole file.
     */
    public static byte[] createDefaultClassFileReader(IClassFile classFile, int decodingFlag) throws JavaModelException {
        return classFile.getBytes();
    }
}
