package com.privavik.eclipse.typescript.config;

import static org.junit.Assert.assertTrue;

import com.privavik.eclipse.typescript.services.TypeScriptVersion;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.Path;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The loading of a tsconfig file with its "extends" chain. */
public class TypeScriptConfigTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void twoConfigsThatExtendEachOtherLoad() throws Exception {
        File a = folder.newFile("a.json");
        File b = folder.newFile("b.json");
        Files.write(a.toPath(), "{ \"extends\": \"./b\" }".getBytes("UTF-8"));
        Files.write(b.toPath(), "{ \"extends\": \"./a\", \"compileOnSave\": true }".getBytes("UTF-8"));
        IFile file = (IFile) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { IFile.class },
                (proxy, method, args) -> "getLocation".equals(method.getName()) ? new Path(a.getCanonicalPath()) : null);

        TypeScriptConfig config = TypeScriptConfig.load(file, TypeScriptVersion.V1_8_10);

        assertTrue(config.isCompileOnSave());
        assertTrue(config.isParentConfigurationFile(new Path(b.getCanonicalPath())));
    }
}
