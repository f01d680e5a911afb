/*
 * Exposes optional components held in the shared ComponentRegistry.components object. Each
 * has-method is a null check on the matching field, and each getter returns that field directly,
 * so null means the component is absent. Fields are read again on every call rather than cached.
 */
package com.zaltevo.engage.core.repo.source;

import com.zaltevo.engage.core.ComponentRegistry;
import com.zaltevo.engage.core.component.IContactComponent;
import com.zaltevo.engage.core.component.IFirebaseComponent;
import com.zaltevo.engage.core.domain.repo.ComponentProvider;

import org.jetbrains.annotations.Nullable;

public final class ComponentProviderImpl implements ComponentProvider {

  @Nullable
  @Override
  public IFirebaseComponent firebaseComponent() {
    return ComponentRegistry.components.firebaseComponent;
  }

  @Override
  public boolean hasContactComponent() {
    return ComponentRegistry.components.contactComponent != null;
  }

  @Override
  public boolean hasFirebaseComponent() {
    return ComponentRegistry.components.firebaseComponent != null;
  }

  @Override
  public boolean hasBaseComponent() {
    return ComponentRegistry.components.baseComponent != null;
  }

  @Override
  @Nullable
  public IContactComponent contactComponent() {
    return ComponentRegistry.components.contactComponent;
  }
}
