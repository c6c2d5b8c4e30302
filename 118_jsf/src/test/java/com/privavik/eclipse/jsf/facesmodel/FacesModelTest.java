package com.privavik.eclipse.jsf.facesmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import java.util.Iterator;
import java.util.ListIterator;

import org.junit.Test;

public class FacesModelTest {

    @Test
    public void renderKitListsTheRenderersItsDigesterElementHolds() {
        RenderKit kit = new RenderKit();
        assertFalse(kit.getRenderers().hasNext());
        Renderer renderer = new Renderer();
        kit.addRenderer(renderer);
        Iterator renderers = kit.getRenderers();
        assertSame(renderer, renderers.next());
        assertFalse(renderers.hasNext());
    }

    @Test
    public void descriptionsAddedThroughTheIteratorAreKeptButDisplayNamesStartEmpty() {
        Validator validator = new Validator();
        ListIterator descriptions = validator.getDescriptions();
        descriptions.add("checks the range");
        assertEquals("checks the range", validator.getDescriptions().next());
        assertFalse(validator.getDisplayNames().hasNext());
        assertFalse(validator.getIcons().hasNext());
    }

    @Test
    public void validatorKeepsAttributesAndPropertiesApart() {
        Validator validator = new Validator();
        Attribute attribute = new Attribute();
        attribute.setAttributeName("min");
        Property property = new Property();
        property.setPropertyName("max");
        validator.addAttribute(attribute);
        validator.addProperty(property);
        Iterator attributes = validator.getAttributes();
        assertSame(attribute, attributes.next());
        assertFalse(attributes.hasNext());
        Iterator properties = validator.getProperties();
        assertSame(property, properties.next());
        assertFalse(properties.hasNext());
    }
}
