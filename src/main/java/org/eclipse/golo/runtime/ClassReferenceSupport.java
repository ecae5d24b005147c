/*
 * Resolves a class name once, at link time. It tries the name as given, then the name prefixed by
 * each import in order, and binds the site to the first class found as a constant.
 */
package org.eclipse.golo.runtime;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodHandles.Lookup;
import java.lang.invoke.MethodType;

/**
 * Links the references to a class by name ('#' for '.'), qualified or through the caller's imports.
 */
public final class ClassReferenceSupport {
  private ClassReferenceSupport() {
  }

  public static CallSite bootstrap(Lookup caller, String name, MethodType type) {
    String className = name.replace('#', '.');
    Class<?> found = Dispatch.load(caller, className);
    for (String imported : Dispatch.imports(caller)) {
      // Once a class is found, later imports are skipped, so import order decides between classes
      // of the same simple name.
      found = found == null ? Dispatch.load(caller, imported + "." + className) : found;
    }
    if (found == null) {
      throw new NoClassDefFoundError(className);
    }
    return new ConstantCallSite(MethodHandles.constant(Class.class, found));
  }
}
