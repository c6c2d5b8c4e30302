/*
 * Sapphire model element for a web security constraint, backed by a Resource whose bindings hold
 * the stored data. Each property holder (two element handles, two string values and one element
 * list) is created lazily the first time its getter runs, through a forced refresh.
 * refreshProperty builds or updates holders from the resource bindings and notifies listeners when
 * content or enablement changes. The string setters clean and normalize input, write to the
 * binding only on a real change, then re-read. read and write route generic property access to the
 * typed accessors, falling back to the superclass.
 */
package com.privavik.eclipse.editor.model.j2ee14.web.internal;

import com.privavik.eclipse.editor.model.common.web.IAuthConstraint;
import com.privavik.eclipse.editor.model.common.web.IUserDataConstraint;
import com.privavik.eclipse.editor.model.j2ee14.web.ISecurityConstraint;
import com.privavik.eclipse.editor.model.j2ee14.web.IWebResourceCollection;

import org.eclipse.sapphire.modeling.IModelParticle;
import org.eclipse.sapphire.modeling.ListBindingImpl;
import org.eclipse.sapphire.modeling.ModelElement;
import org.eclipse.sapphire.modeling.ModelElementHandle;
import org.eclipse.sapphire.modeling.ModelElementList;
import org.eclipse.sapphire.modeling.ModelProperty;
import org.eclipse.sapphire.modeling.Resource;
import org.eclipse.sapphire.modeling.Value;
import org.eclipse.sapphire.modeling.ValueNormalizationService;
import org.eclipse.sapphire.modeling.ValueProperty;

public final class SecurityConstraint extends ModelElement implements ISecurityConstraint {

  /**
   * Each holder stays null until a getter or a forced refresh creates it, so null here means not
   * yet loaded rather than an empty property.
   */
  private ModelElementHandle<IAuthConstraint> authConstraint;
  private Value<String> displayName;
  private Value<String> id;
  private ModelElementHandle<IUserDataConstraint> userDataConstraint;
  private ModelElementList<IWebResourceCollection> webResourceCollections;

  public SecurityConstraint(final IModelParticle parent, final ModelProperty parentProperty, final Resource resource) {
    super(TYPE, parent, parentProperty, resource);
  }

  public SecurityConstraint(final Resource resource) {
    super(TYPE, null, null, resource);
  }

  public IAuthConstraint getAuthConstraint() {
    // Locking on the root makes the whole model tree share one lock, so lazy creation and
    // refreshes cannot interleave across elements.
    synchronized (this.root()) { {
      if (authConstraint == null) {
        refresh(PROP_AUTH_CONSTRAINT, true);
      }
      // Unlike getUserDataConstraint, which hands back the handle itself, this unwraps the handle
      // and returns the child element it holds.
      return (IAuthConstraint) authConstraint.element();
    }}
  }

  public Value<String> getDisplayName() {
    synchronized (this.root()) { {
      if (displayName == null) {
        refresh(PROP_DISPLAY_NAME, true);
      }
      return displayName;
    }}
  }

  public void setDisplayName(String value) {
    synchronized (this.root()) {
    // An empty string is folded into null, so clearing the field and leaving it unset store the
    // same thing; for example setDisplayName("") with nothing stored compares null to null and
    // writes nothing.
    if ((value != null) && value.equals("")) {
      value = null;
    }
    // Decoding keywords and then normalizing mirrors refreshProperty, which encodes and normalizes
    // after reading, so both sides of the comparison below are in the same form.
    value = PROP_DISPLAY_NAME.decodeKeywords(value);
    value = ((ValueNormalizationService) service(PROP_DISPLAY_NAME, ValueNormalizationService.class)).normalize(value);
    // The forced refresh re-reads the binding, which makes the comparison use the current resource
    // text and guarantees displayName is non-null before getText is called.
    refresh(PROP_DISPLAY_NAME, true);
    // Writing only on a difference means setting the same value again causes no write and no
    // change notification.
    if (!equal(displayName.getText(false), value)) {
      resource().binding(PROP_DISPLAY_NAME).write(value);
      // A non-forced refresh re-reads what was just written and notifies listeners if the stored
      // value now differs.
      refresh(PROP_DISPLAY_NAME, false);
    }
  }
  }

  public Value<String> getId() {
    synchronized (this.root()) { {
      if (id == null) {
        refresh(PROP_ID, true);
      }
      return id;
    }}
  }

  public void setId(String value) {
    synchronized (this.root()) {
    if ((value != null) && value.equals("")) {
      value = null;
    }
    value = PROP_ID.decodeKeywords(value);
    value = ((ValueNormalizationService) service(PROP_ID, ValueNormalizationService.class)).normalize(value);
    refresh(PROP_ID, true);
    if (!equal(id.getText(false), value)) {
      resource().binding(PROP_ID).write(value);
      refresh(PROP_ID, false);
    }
  }
  }

  public ModelElementHandle<IUserDataConstraint> getUserDataConstraint() {
    synchronized (this.root()) { {
      if (userDataConstraint == null) {
        refresh(PROP_USER_DATA_CONSTRAINT, true);
      }
      return userDataConstraint;
    }}
  }

  public ModelElementList<IWebResourceCollection> getWebResourceCollections() {
    synchronized (this.root()) { {
      if (webResourceCollections == null) {
        refresh(PROP_WEB_RESOURCE_COLLECTIONS, true);
      }
      return webResourceCollections;
    }}
  }

  protected void refreshProperty(ModelProperty property, final boolean force) {
    synchronized (this.root()) { {
      // Refining first lets the identity checks below match this element's property constants.
      property = property.refine(this);
      if (property == PROP_AUTH_CONSTRAINT) { 
        if (authConstraint == null) { 
          // A handle is only created when forced; creation sends no notification, because nothing
          // could have observed the earlier absent state.
          if (force) { 
            authConstraint = new ModelElementHandle(this, PROP_AUTH_CONSTRAINT);
            authConstraint.init();
            refreshPropertyEnablement(PROP_AUTH_CONSTRAINT);
          }
        }
        else {
          // Enablement is refreshed before the handle so its result is known, and a separate event
          // is sent only when the handle's own refresh did not already notify, avoiding a
          // duplicate.
          final ModelElement.EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_AUTH_CONSTRAINT);
          boolean notified = authConstraint.refresh();
          if (!notified && enablementRefreshResult.changed()) { 
            notifyPropertyChangeListeners(PROP_AUTH_CONSTRAINT, enablementRefreshResult);
          }
        }
        return;
      }
      if (property == PROP_DISPLAY_NAME) { 
        // An unloaded value is skipped unless forced, so a background refresh does not load
        // properties nobody has asked for.
        if (displayName != null || force) { 
          final Value<String> oldValue = displayName;
          String val = resource().binding(PROP_DISPLAY_NAME).read();
          displayName = new Value(this, PROP_DISPLAY_NAME, ((ValueNormalizationService) service(PROP_DISPLAY_NAME, ValueNormalizationService.class)).normalize(PROP_DISPLAY_NAME.encodeKeywords(val)));
          displayName.init();
          final ModelElement.EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_DISPLAY_NAME);
          // On the first load oldValue is null and no event is sent.
          if (oldValue != null) {
            // An equal fresh value is dropped in favour of the old instance, so the identity test
            // below is true only when the content really changed.
            if (displayName.equals(oldValue)) {
              displayName = oldValue;
            }
            if (displayName != oldValue || enablementRefreshResult.changed()) { 
              notifyPropertyChangeListeners(PROP_DISPLAY_NAME, enablementRefreshResult);
            }
          }
        }
        return;
      }
      if (property == PROP_ID) { 
        // Same reload-and-compare scheme as the display name: re-read, normalize, keep the old
        // instance if equal, notify only on content or enablement change.
        if (id != null || force) { 
          final Value<String> oldValue = id;
          String val = resource().binding(PROP_ID).read();
          id = new Value(this, PROP_ID, ((ValueNormalizationService) service(PROP_ID, ValueNormalizationService.class)).normalize(PROP_ID.encodeKeywords(val)));
          id.init();
          final ModelElement.EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_ID);
          if (oldValue != null) {
            if (id.equals(oldValue)) {
              id = oldValue;
            }
            if (id != oldValue || enablementRefreshResult.changed()) { 
              notifyPropertyChangeListeners(PROP_ID, enablementRefreshResult);
            }
          }
        }
        return;
      }
      // Follows the same create-when-forced, refresh-when-present pattern as the auth constraint
      // handle.
      if (property == PROP_USER_DATA_CONSTRAINT) { 
        if (userDataConstraint == null) { 
          if (force) { 
            userDataConstraint = new ModelElementHandle(this, PROP_USER_DATA_CONSTRAINT);
            userDataConstraint.init();
            refreshPropertyEnablement(PROP_USER_DATA_CONSTRAINT);
          }
        }
        else {
          final ModelElement.EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_USER_DATA_CONSTRAINT);
          boolean notified = userDataConstraint.refresh();
          if (!notified && enablementRefreshResult.changed()) { 
            notifyPropertyChangeListeners(PROP_USER_DATA_CONSTRAINT, enablementRefreshResult);
          }
        }
        return;
      }
      if (property == PROP_WEB_RESOURCE_COLLECTIONS) { 
        if (webResourceCollections == null) { 
          if (force) { 
            webResourceCollections = new ModelElementList(this, PROP_WEB_RESOURCE_COLLECTIONS);
            // The list is backed by the resource's list binding, which supplies its entries during
            // init.
            ListBindingImpl binding = resource().binding(PROP_WEB_RESOURCE_COLLECTIONS);
            webResourceCollections.init(binding);
            refreshPropertyEnablement(PROP_WEB_RESOURCE_COLLECTIONS);
          }
        }
        else {
          final ModelElement.EnablementRefreshResult enablementRefreshResult = refreshPropertyEnablement(PROP_WEB_RESOURCE_COLLECTIONS);
          boolean notified = webResourceCollections.refresh();
          if (!notified && enablementRefreshResult.changed()) { 
            notifyPropertyChangeListeners(PROP_WEB_RESOURCE_COLLECTIONS, enablementRefreshResult);
          }
        }
        return;
      }
    }}
  }

  /**
   * Generic read access goes through the typed getters, so it triggers the same lazy loading and
   * locking.
   */
  public Object read(ModelProperty property) {
    property = property.refine(this);
    if (property == PROP_AUTH_CONSTRAINT) {
      return getAuthConstraint();
    }
    else if (property == PROP_DISPLAY_NAME) {
      return getDisplayName();
    }
    else if (property == PROP_ID) {
      return getId();
    }
    else if (property == PROP_USER_DATA_CONSTRAINT) {
      return getUserDataConstraint();
    }
    else if (property == PROP_WEB_RESOURCE_COLLECTIONS) {
      return getWebResourceCollections();
    }
    else {
      return super.read(property);
    }
  }

  /**
   * Only the two string properties are handled here; any other value property, including unknown
   * ones, goes to the superclass.
   */
  public void write(ValueProperty property, final Object value) {
    property = (ValueProperty) property.refine(this);
    if (property == PROP_DISPLAY_NAME) {
      setDisplayName((String) value);
      return;
    }
    else if (property == PROP_ID) {
      setId((String) value);
      return;
    }
    else {
      super.write(property, value);
    }
  }

}
