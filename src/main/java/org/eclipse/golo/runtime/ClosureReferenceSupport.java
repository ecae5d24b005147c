package org.eclipse.golo.runtime;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodHandles.Lookup;
import java.lang.invoke.MethodType;

import brarenor.FunctionReference;

/**
 * Links the references to a module's functions: always the same function value over the static
 * method, which takes arity arguments and, when varargs is 1, a trailing array of the others.
 */
public final class ClosureReferenceSupport {
  private ClosureReferenceSupport() {
  }

  public static CallSite bootstrap(Lookup caller, String name, MethodType type, String moduleClass, int arity, int varargs) {
    MethodHandle function;
    try {
      Class<?> module = Class.forName(moduleClass, true, caller.lookupClass().getClassLoader());
      function = caller.findStatic(module, name, MethodType.genericMethodType(arity, varargs == 1));
    } catch (ReflectiveOperationException e) {
      throw (NoSuchMethodError) new NoSuchMethodError(moduleClass + "::" + name).initCause(e);
    }
    function = varargs == 1 ? function.asVarargsCollector(Object[].class) : function.asFixedArity();
    return new ConstantCallSite(MethodHandles.constant(FunctionReference.class, new FunctionReference(function)));
  }
}
