/*
 * Prints one line per call to standard error, naming the element and its owner.
 */
package org.eclipse.golo.runtime;

/**
 * Warnings written to standard error.
 */
public final class Warnings {
  private Warnings() {
  }

  public static void deprecatedElement(Object element, Object owner) {
    System.err.println("[warning] " + element + " in " + owner + " is deprecated");
  }
}
