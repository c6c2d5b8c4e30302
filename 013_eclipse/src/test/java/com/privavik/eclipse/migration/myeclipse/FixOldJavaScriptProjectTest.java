package com.privavik.eclipse.migration.myeclipse;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.privavik.eclipse.j2eedt.core.DirProjects;
import com.privavik.eclipse.j2eedt.core.JavaScriptProjectUtil;
import com.privavik.eclipse.migration.core.project.IMigratingProject;

import org.eclipse.core.resources.IProject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The migration step that adds the JavaScript capabilities: it applies only to a project that lacks them.
 */
public class FixOldJavaScriptProjectTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void theStepAppliesOnlyToAProjectWithoutTheJavaScriptNature() throws Exception {
        final IProject plain = DirProjects.project("shop", tmp.newFolder("shop"), "org.eclipse.jdt.core.javanature");
        final IProject js = DirProjects.project("site", tmp.newFolder("site"), JavaScriptProjectUtil.JS_NATURE_ID);
        FixOldJavaScriptProject.EnablementDelegate enablement = new FixOldJavaScriptProject.EnablementDelegate();

        assertTrue(enablement.isApplicable(migrating(plain), null));
        assertFalse(enablement.isApplicable(migrating(js), null));
    }

    private static IMigratingProject migrating(final IProject project) {
        return new IMigratingProject() {
            public IProject getProject() {
                return project;
            }
        };
    }
}
