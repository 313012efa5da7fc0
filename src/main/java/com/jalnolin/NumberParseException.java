package com.jalnolin;

/**
 * Exception that indicates a problem occurred with parsing a phone number.
 *
 */
public class NumberParseException extends Exception {

  /**
   * Type of failure with parsing.
   */
  public enum ErrorType {
    INVALID_COUNTRY_CODE,
    NOT_A_NUMBER,
    TOO_SHORT_AFTER_IDD,
    TOO_SHORT_NSN,
    TOO_LONG
  }

  public ErrorType errorType;
  public String errorMessage;

  /**
   * Create a NumberParseException with a specified error type and message.
   *
   * @param message  A message indicating the reason the exception was thrown.
   * @param errorType  The error type associated with this exception.
   */
  public NumberParseException(ErrorType errorType, String message) {
    // The message goes to Exception and is also kept in errorMessage for toString, e.g. "Error
    // type: TOO_LONG. " followed by the message.
    super(message);

    this.errorMessage = message;
    this.errorType = errorType;
  }

  public ErrorType getType() {
    return errorType;
  }

  @Override
  public String toString() {
    return "Error type: " + errorType + ". " + errorMessage;
  }
}
