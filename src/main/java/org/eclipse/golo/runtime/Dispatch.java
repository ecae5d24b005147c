package org.eclipse.golo.runtime;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodHandles.Lookup;
import java.lang.invoke.MethodType;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Executable;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The lookup and calling code that the bootstraps share: call sites over a plain Java function of
 * their arguments, and the choice and call of a Java method by the runtime types of its arguments.
 */
final class Dispatch {
  private static final int NO_FIT = Integer.MAX_VALUE;
  private static final List<Class<?>> WIDENING =
      List.of(Byte.class, Short.class, Integer.class, Long.class, Float.class, Double.class);

  /**
   * What a call site does with the arguments it receives.
   */
  interface Target {
    Object call(Object[] arguments) throws Throwable;
  }

  private Dispatch() {
  }

  /**
   * A call site of exactly the given type, which hands its arguments to the target as an array.
   */
  static CallSite site(MethodType type, Target target) {
    try {
      MethodHandle call = MethodHandles.lookup()
          .findVirtual(Target.class, "call", MethodType.methodType(Object.class, Object[].class))
          .bindTo(target);
      return new ConstantCallSite(call.asCollector(Object[].class, type.parameterCount()).asType(type));
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException(e);
    }
  }

  /**
   * The class of that name, loaded with the caller's class loader, or null.
   */
  static Class<?> load(Lookup caller, String name) {
    try {
      return Class.forName(name, false, caller.lookupClass().getClassLoader());
    } catch (ClassNotFoundException e) {
      return null;
    }
  }

  /**
   * What the calling class's $imports() returns; none when it has no such function.
   */
  static String[] imports(Lookup caller) {
    try {
      return (String[]) caller.findStatic(caller.lookupClass(), "$imports",
          MethodType.methodType(String[].class)).invoke();
    } catch (NoSuchMethodException e) {
      return new String[0];
    } catch (Throwable e) {
      throw new IllegalStateException(e);
    }
  }

  /**
   * The class, then its superclasses, then all their interfaces, superinterfaces included.
   */
  static List<Class<?>> hierarchy(Class<?> type) {
    Set<Class<?>> types = new LinkedHashSet<>();
    for (Class<?> c = type; c != null; c = c.getSuperclass()) {
      types.add(c);
    }
    List<Class<?>> pending = new ArrayList<>(types);
    for (int i = 0; i < pending.size(); i++) {
      for (Class<?> parent : pending.get(i).getInterfaces()) {
        if (types.add(parent)) {
          pending.add(parent);
        }
      }
    }
    return new ArrayList<>(types);
  }

  /**
   * The methods named so that the class declares, static or not, public only if asked.
   */
  static List<Executable> methods(Class<?> type, String name, boolean isStatic, boolean publicOnly) {
    List<Executable> found = new ArrayList<>();
    for (Method method : type.getDeclaredMethods()) {
      if (method.getName().equals(name) && Modifier.isStatic(method.getModifiers()) == isStatic
          && (!publicOnly || Modifier.isPublic(method.getModifiers()))) {
        found.add(method);
      }
    }
    return found;
  }

  /**
   * The candidate whose parameters fit the arguments best, or null when none fits them.
   */
  static <T extends Executable> T select(List<T> candidates, Object[] args) {
    T best = null;
    int bestCost = NO_FIT;
    for (T candidate : candidates) {
      int cost = cost(candidate, args);
      if (cost < bestCost) {
        best = candidate;
        bestCost = cost;
      }
    }
    return best;
  }

  /**
   * Calls the method or constructor with the caller's rights, passing on what it throws. The
   * receiver, for an instance method, goes before the arguments.
   */
  static Object call(Lookup caller, Executable target, Object receiver, Object[] args) throws Throwable {
    MethodHandle handle = target instanceof Method
        ? caller.unreflect((Method) target)
        : caller.unreflectConstructor((Constructor<?>) target);
    List<Object> all = new ArrayList<>();
    if (target instanceof Method && !Modifier.isStatic(target.getModifiers())) {
      all.add(receiver);
    }
    all.addAll(Arrays.asList(fixedArity(target, args)));
    return handle.asFixedArity().invokeWithArguments(all);
  }

  /**
   * The arguments of a varargs call gathered into the array that the fixed-arity form takes.
   */
  private static Object[] fixedArity(Executable target, Object[] args) {
    Class<?>[] params = target.getParameterTypes();
    int fixed = params.length - 1;
    if (!target.isVarArgs() || cost(params, args) != NO_FIT) {
      return args;
    }
    Object rest = Array.newInstance(params[fixed].getComponentType(), args.length - fixed);
    for (int i = fixed; i < args.length; i++) {
      Array.set(rest, i - fixed, args[i]);
    }
    Object[] shaped = Arrays.copyOf(args, params.length);
    shaped[fixed] = rest;
    return shaped;
  }

  private static int cost(Executable target, Object[] args) {
    Class<?>[] params = target.getParameterTypes();
    int exact = cost(params, args);
    if (exact != NO_FIT || !target.isVarArgs() || args.length < params.length - 1) {
      return exact;
    }
    int fixed = params.length - 1;
    long total = 1L + cost(Arrays.copyOf(params, fixed), Arrays.copyOf(args, fixed));
    for (int i = fixed; i < args.length; i++) {
      total += cost(params[fixed].getComponentType(), args[i]);
    }
    return (int) Math.min(total, NO_FIT);
  }

  private static int cost(Class<?>[] params, Object[] args) {
    if (params.length != args.length) {
      return NO_FIT;
    }
    long total = 0;
    for (int i = 0; i < params.length; i++) {
      total += cost(params[i], args[i]);
    }
    return (int) Math.min(total, NO_FIT);
  }

  /**
   * 0 for an argument of the parameter's own type, more the further Java's own call would convert
   * it, NO_FIT when it would not take it.
   */
  private static int cost(Class<?> param, Object arg) {
    if (arg == null) {
      return param.isPrimitive() ? NO_FIT : 1;
    }
    if (param.isPrimitive()) {
      Class<?> wrapper = MethodType.methodType(param).wrap().returnType();
      int from = WIDENING.indexOf(arg.getClass());
      int to = WIDENING.indexOf(wrapper);
      if (wrapper == arg.getClass()) {
        return 0;
      }
      return from >= 0 && to > from ? 2 * (to - from) : NO_FIT;
    }
    if (!param.isInstance(arg)) {
      return NO_FIT;
    }
    return param == arg.getClass() ? 0 : param == Object.class ? 2 : 1;
  }
}
