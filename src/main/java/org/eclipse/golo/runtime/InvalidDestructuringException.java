package org.eclipse.golo.runtime;

/**
 * Thrown when a value is destructured to a number of values that it does not hold.
 */
public class InvalidDestructuringException extends RuntimeException {
  public InvalidDestructuringException(String message) {
    super(message);
  }
}
