package com.privavik.eclipse.struts.wizards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.easystruts.struts.config.DataSourceConfig;
import org.easystruts.struts.config.SetPropertyConfig;
import org.eclipse.swt.widgets.Display;
import org.junit.Test;

/**
 * The data source wizards (New Data Source on the struts-config outline): the data source that the page's fields give
 * on Finish, new or edited.
 */
public class NewDatasourceWizardTest {

    private final NewDatasourceWizardPage page = new NewDatasourceWizardPage();

    private DataSourceConfig finish(DataSourceConfig edited) {
        Display.getDefault(); // a wizard takes its images from the display's registry
        NewEasyStrutsWizard wizard = new NewEasyStrutsWizard() {
            public void setPages() {
            }

            public boolean perform() {
                return true;
            }

            public boolean isWizardSupported(int v) {
                return true;
            }
        };
        wizard.addPage(page);
        wizard.datasourceWizardPage = page;
        return wizard.retriveDatasourceConfig(edited);
    }

    private static String property(DataSourceConfig config, String name) {
        SetPropertyConfig property = config.findSetPropertyConfig(name);
        return property == null ? null : property.getValue();
    }

    @Test
    public void theFilledInFieldsBecomeSetPropertiesAndTheFlagsAlwaysDo() {
        page.key.setTextWithoutUpdate("shopDb");
        page.driverClass.setTextWithoutUpdate(" org.h2.Driver ");
        page.url.setTextWithoutUpdate("jdbc:h2:mem:shop");
        page.datasourceAtt.setSelection(1, true);
        DataSourceConfig config = finish(null);
        assertEquals("shopDb", config.getKey());
        assertEquals("org.h2.Driver", property(config, "driverClass"));
        assertNull("an empty field is no property", property(config, "password"));
        assertEquals("false", property(config, "autoCommit"));
        assertEquals("true", property(config, "readOnly"));
    }

    @Test
    public void anEditedDataSourceKeepsItsOtherPropertiesAndLosesTheEmptiedOnes() {
        DataSourceConfig edited = new DataSourceConfig();
        edited.addSetPropertyConfig(new SetPropertyConfig("validationQuery", "select 1"));
        edited.addSetPropertyConfig(new SetPropertyConfig("user", "old"));
        page.url.setTextWithoutUpdate("jdbc:h2:mem:shop");
        DataSourceConfig config = finish(edited);
        assertSame(edited, config);
        assertEquals("select 1", property(config, "validationQuery"));
        assertNull(property(config, "user"));
        assertEquals("validationQuery", config.findSetPropertyConfigs()[0].getProperty());
    }
}
