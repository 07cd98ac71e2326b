package com.dalvevan.audit.config;

import java.util.Arrays;

/**
 * Encapsulates all of the configurable {@link DependentEntityUpdateHandlerModel} instances.
 * 
 * <p>Loaded from the YAML configuration.
 * 
 */
public class DependentEntityUpdateConfigModel {

  /**
   * All of the configured {@link DependentEntityUpdateHandlerModel}.
   */
  public DependentEntityUpdateHandlerModel[] updateHandlers;

  /**
   * @return the updateHandlers
   */
  public DependentEntityUpdateHandlerModel[] getUpdateHandlers() {
    // Returns the stored array itself, so any change a caller makes to it is seen by every later
    // reader.
    return updateHandlers;
  }

  /**
   * @param updateHandlers the updateHandlers to set
   */
  public void setUpdateHandlers(final DependentEntityUpdateHandlerModel[] updateHandlers) {
    this.updateHandlers = updateHandlers;
  }

  @Override
  public String toString() {
    // Arrays.toString prints each handler through its own toString, and prints null for a null
    // array.
    return "DependentEntityUpdateConfigModel [updateHandlers=" + Arrays.toString(updateHandlers)
        + "]";
  }
}
