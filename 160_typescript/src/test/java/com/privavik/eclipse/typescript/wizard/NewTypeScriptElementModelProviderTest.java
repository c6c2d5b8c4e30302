package com.privavik.eclipse.typescript.wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.wst.common.frameworks.datamodel.DataModelFactory;
import org.eclipse.wst.common.frameworks.datamodel.IDataModel;
import org.junit.Test;

/** The data model of the new class and enum wizards (their default provider). */
public class NewTypeScriptElementModelProviderTest implements INewTypeScriptElementModelProperties {

    private final IDataModel model = DataModelFactory.createDataModel(new NewTypeScriptElementModelProvider());

    @Test
    public void theFileNameFollowsTheTypeNameUntilTheUserSetsOne() {
        List<String> changed = new ArrayList<>();
        model.addListener(e -> changed.add(e.getPropertyName()));
        model.setStringProperty(TYPE_NAME, "MyClass");
        assertEquals("myclass.ts", model.getStringProperty(FILE_NAME));
        assertTrue(changed.contains(FILE_NAME));

        model.setStringProperty(FILE_NAME, "person.ts");
        model.setStringProperty(TYPE_NAME, "Other");
        assertEquals("person.ts", model.getStringProperty(FILE_NAME));
    }

    @Test
    public void eachShownPropertyIsChecked() {
        assertError("Source folder must be specified.", LOCATION);
        assertError("Name must be specified.", TYPE_NAME);
        assertError("File name must be specified.", FILE_NAME);

        model.setStringProperty(FILE_NAME, "src/a.ts");
        assertError("File name must be valid.", FILE_NAME);
        model.setStringProperty(FILE_NAME, "src\\a.ts");
        assertError("File name must be valid.", FILE_NAME);
    }

    private void assertError(String message, String property) {
        IStatus status = model.validateProperty(property);
        assertEquals(IStatus.ERROR, status.getSeverity());
        assertEquals(message, status.getMessage());
    }
}
