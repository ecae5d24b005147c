/*
 * Resolves each call at call time, on every invocation, because the receiver's class can change.
 * Lookup order is fixed: public Java methods of the receiver's class hierarchy, then array and
 * collection fallbacks, then a function property of a DynamicObject, then augmentation classes
 * named after each import. Only the imports are read once, when the site is linked.
 */
package org.eclipse.golo.runtime;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandles.Lookup;
import java.lang.invoke.MethodType;
import java.lang.reflect.Array;
import java.lang.reflect.Executable;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import brarenor.DynamicObject;
import brarenor.FunctionReference;

/**
 * Links the method invocations `receiver: name(arguments)`. Each call is dispatched on the
 * receiver's runtime class: a public Java method, the length and elements of an array, the length
 * of a collection, a function property of a dynamic object, then an augmentation from the caller's
 * imports.
 */
public final class MethodInvocationSupport {
  private MethodInvocationSupport() {
  }

  public static CallSite bootstrap(Lookup caller, String name, MethodType type, Object... bsmArgs) {
    String[] imports = Dispatch.imports(caller);
    return Dispatch.site(type, args -> invoke(caller, imports, name, args));
  }

  private static Object invoke(Lookup caller, String[] imports, String name, Object[] args) throws Throwable {
    Object receiver = args[0];
    Object[] rest = Arrays.copyOfRange(args, 1, args.length);
    // A null receiver throws NullPointerException here, before any lookup.
    List<Class<?>> types = Dispatch.hierarchy(receiver.getClass());
    List<Executable> methods = new ArrayList<>();
    for (Class<?> type : types) {
      // Only public types in exported packages are searched, so an object of a non-public class
      // still gets the methods of its public interfaces.
      if (Modifier.isPublic(type.getModifiers()) && type.getModule().isExported(type.getPackageName())) {
        methods.addAll(Dispatch.methods(type, name, false, true));
      }
    }
    // The receiver is left out here, whereas augmentations below are matched on the full args,
    // because they take the receiver as their first parameter.
    Executable method = Dispatch.select(methods, rest);
    if (method != null) {
      return Dispatch.call(caller, method, receiver, rest);
    }
    if (receiver.getClass().isArray() && name.equals("length") && rest.length == 0) {
      return Array.getLength(receiver);
    }
    if (receiver instanceof Collection<?> collection && name.equals("length") && rest.length == 0) {
      return collection.size();
    }
    if (receiver.getClass().isArray() && name.equals("get") && rest.length == 1) {
      // The index goes through intValue, so 1L or 1.9 both read element 1.
      return Array.get(receiver, ((Number) rest[0]).intValue());
    }
    Object property = receiver instanceof DynamicObject ? ((DynamicObject) receiver).get(name) : null;
    if (property instanceof FunctionReference) {
      // The whole args array is passed, so the function gets the object first.
      return ((FunctionReference) property).invoke(args);
    }
    for (String imported : imports) {
      for (Class<?> type : types) {
        // With import brarenor.StandardAugmentations and type java.util.Map, this loads
        // brarenor.StandardAugmentations$java$util$Map. Because imports form the outer loop, an
        // earlier import wins even when a later one augments a more specific type.
        Class<?> augmentation = Dispatch.load(caller, imported + "$" + type.getName().replace('.', '$'));
        Executable function = augmentation == null ? null
            : Dispatch.select(Dispatch.methods(augmentation, name, true, true), args);
        if (function != null) {
          return Dispatch.call(caller, function, null, args);
        }
      }
    }
    throw new NoSuchMethodError(receiver.getClass().getName() + "::" + name);
  }
}
