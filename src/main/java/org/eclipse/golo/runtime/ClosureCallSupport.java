package org.eclipse.golo.runtime;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandles.Lookup;
import java.lang.invoke.MethodType;
import java.util.Arrays;

import brarenor.FunctionReference;

/**
 * Links the calls of a function value held in a variable: `name(arguments)`.
 */
public final class ClosureCallSupport {
  private ClosureCallSupport() {
  }

  public static CallSite bootstrap(Lookup caller, String name, MethodType type, Object... bsmArgs) {
    return Dispatch.site(type, args -> ((FunctionReference) args[0]).invoke(Arrays.copyOfRange(args, 1, args.length)));
  }
}
