package com.pb.spectrum.api.metadata;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * An exception thrown when notifying the origin class of an error
 *
 */
public class MetadataException extends Exception {

  protected String errorCode;
  protected String detailedCause;

  /**
   * errorCode becomes the cause's code when the cause is a MetadataException with a non-null code.
   * The cause must not be null, because toString is called on it.
   */
  public MetadataException(String errorCode, Throwable cause) {
    super(cause);
    this.detailedCause = cause.toString();
    this.errorCode = errorCode;
    // If this exception is re-raised, propagate the innermost exception's error code
    if (cause instanceof MetadataException) {
      // Each wrapper adopts its cause's code, so the innermost code travels up the chain. Wrapping
      // a MetadataException with code "A" in new MetadataException("B", e) keeps "A".
      this.errorCode = ((MetadataException) cause).getErrorCode() == null ? errorCode : ((MetadataException) cause).getErrorCode();
    }
  }

  public MetadataException(String errorCode, String message, Throwable cause) {
    super(message, cause);
    // The cause must not be null here either; its toString becomes detailedCause.
    this.detailedCause = cause.toString();
    this.errorCode = errorCode;
    // If this exception is re-raised, propagate the innermost exception's error code
    if (cause instanceof MetadataException) {
      this.errorCode = ((MetadataException) cause).getErrorCode() == null ? errorCode : ((MetadataException) cause).getErrorCode();
    }
  }

  public MetadataException(String errorCode, String message) {
    super(message);
    // No cause, so detailedCause stays null.
    this.detailedCause = null;
    this.errorCode = errorCode;
  }

  /**
   * Serialized as "errorCode"; the setter lets Jackson fill it back in.
   */
  @JsonProperty("errorCode")
  public String getErrorCode() {
    return errorCode;
  }

  @JsonProperty("errorCode")
  public void setErrorCode(String errorCode) {
    // Overrides any code adopted from a cause.
    this.errorCode = errorCode;
  }

  @JsonProperty("detailedCause")
  public String getDetailedCause() { return detailedCause; }

  @JsonProperty("detailedCause")
  public void setDetailedCause(String disc) { detailedCause = disc; }

  /**
   * Returns the concatenation of the error code
   * and the exception message in the format:
   * <errorCode>: <exceptionMessage>.
   * @return errorCode and exception string
   */
  public String getExceptionStringWithErrorCode() {
    // A null code prints as "null: message".
    return errorCode + ": " + getMessage();
  }

}
