package org.eclipse.golo.runtime;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandles.Lookup;
import java.lang.invoke.MethodType;
import java.lang.reflect.Executable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Links the function calls `name(arguments)`. A qualified name ('#' for '.') names a class, whose
 * constructor is called, or a class and its static method; a plain name is a static method of the
 * calling class, then, for each import in order, a static method of the imported class or the
 * constructor of the class of that name in the import.
 */
public final class FunctionCallSupport {
  private FunctionCallSupport() {
  }

  public static CallSite bootstrap(Lookup caller, String name, MethodType type, Object... bsmArgs) {
    List<Executable> functions = functions(caller, name.replace('#', '.'));
    if (functions.isEmpty()) {
      throw new NoSuchMethodError(caller.lookupClass().getName() + ": no function " + name);
    }
    return Dispatch.site(type, args -> {
      Executable function = Dispatch.select(functions, args);
      if (function == null) {
        throw new IllegalArgumentException(name + " takes no such arguments: " + Arrays.toString(args));
      }
      return Dispatch.call(caller, function, null, args);
    });
  }

  private static List<Executable> functions(Lookup caller, String name) {
    int dot = name.lastIndexOf('.');
    if (dot >= 0) {
      List<Executable> found = constructors(caller, name);
      Class<?> owner = Dispatch.load(caller, name.substring(0, dot));
      return found.isEmpty() && owner != null ? Dispatch.methods(owner, name.substring(dot + 1), true, true) : found;
    }
    List<Executable> found = new ArrayList<>(Dispatch.methods(caller.lookupClass(), name, true, false));
    for (String imported : Dispatch.imports(caller)) {
      Class<?> module = found.isEmpty() ? Dispatch.load(caller, imported) : null;
      if (module != null) {
        found.addAll(Dispatch.methods(module, name, true, true));
      }
      if (found.isEmpty()) {
        found.addAll(constructors(caller, imported + "." + name));
      }
    }
    return found;
  }

  private static List<Executable> constructors(Lookup caller, String className) {
    Class<?> type = Dispatch.load(caller, className);
    return type == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(type.getConstructors()));
  }
}
