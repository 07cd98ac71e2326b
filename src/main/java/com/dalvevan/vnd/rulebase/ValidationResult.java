/*
 * Holds a validation outcome: whether the object passed, whether its type is handled at all, and a
 * reason text.
 */
package com.dalvevan.vnd.rulebase;

/**
 * Encapsulation of the results from running a validation query or rule.
 * 
 */
public class ValidationResult {

  private boolean valid;
  /**
   * Kept apart from valid, so a caller can tell an unsupported type from a failed check.
   */
  private boolean supportedObjectType;
  private String reason;

  public ValidationResult(boolean valid, boolean supportedObjectType,
                          String reason) {
    this.valid = valid;
    this.supportedObjectType = supportedObjectType;
    this.reason = reason;
  }

  public boolean isValid() {
    return this.valid;
  }

  public boolean isSupportedObjectType() {
    return this.supportedObjectType;
  }

  public String getReason() {
    return this.reason;
  }

  @Override
  public String toString() {
    return
      String.format("(ValidationResult valid %s, supportedObjectType %s, reason \'%s\'",
        this.valid, this.supportedObjectType, this.reason);
  }
}
