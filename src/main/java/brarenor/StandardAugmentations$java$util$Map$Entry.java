/*
 * Gives Map.Entry values three public static operations, each taking the entry as `_this`:
 * destruct, __$$_destruct and toArray, which return its key and value as a tuple or an array. Each
 * private helper stands for one call location and runs through a call site that is linked on first
 * use and then reused. The site is built by one of the bootstrap methods from FunctionCallSupport,
 * MethodInvocationSupport or OperatorSupport. The linked site, or the LinkageError that linking
 * raised, is stored in a fixed slot of Linkage$.cells. Every later call, from any thread, then
 * reuses that stored result.
 */
package brarenor;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.eclipse.golo.runtime.FunctionCallSupport;
import org.eclipse.golo.runtime.MethodInvocationSupport;
import org.eclipse.golo.runtime.OperatorSupport;

public class StandardAugmentations$java$util$Map$Entry {
  /**
   * Calls deprecatedElement with this member's name and owner on every call, before reading the
   * entry, and discards its result.
   */
  public static Object destruct(final Object _this) {
    deprecatedElement("destruct", "brarenor.StandardAugmentations.Map.Entry");
    // Reads the key before the value and passes both to Predefined.tuple.
    return (tuple(entryKey(_this), entryValue(_this)));

  }

  /**
   * Returns the key and value as a two-element array when `n` equals 2 and `strict` is not true;
   * otherwise it throws. For example, n=2 with strict=false gives [key, value], while n=3 or
   * strict=true throws. `sendReturn` is never read.
   */
  public static Object __$$_destruct(final Object _this, final Object n, final Object strict, final Object sendReturn) throws Throwable {

    // The && short-circuits, so `strict` is only tested when `n` equals 2, and both operator
    // results must be Booleans for these casts.
    if (((Boolean) equalsCall(n, 2)).booleanValue()
          && ((Boolean) notCall(strict)).booleanValue()) {
        return array(entryKeyOfDestructured(_this), entryValueOfDestructured(_this));

    }
    else {
        // invalidDestructuring builds the exception object and returns it rather than throwing it,
        // so this line casts it and throws it here.
        throw (Throwable)(invalidDestructuring("A Map.Entry must destructure to exactly two values"));
    }

  }

  /**
   * Same key-then-value order as __$$_destruct, but with no size or strictness check and through
   * its own call sites.
   */
  public static Object toArray(final Object _this) {
    return (arrayForToArray(entryKeyForArray(_this), entryValueForArray(_this)));

  }

  /**
   * Builds a new array on each call, with the names in a fixed order.
   */
  public static String[] $imports() {
    return new String[]{"java.lang", "brarenor.Predefined", "brarenor.StandardAugmentations", "brarenor"};
  }

  static private Object deprecatedElement(Object $golo$arg$1, Object $golo$arg$2) {
    // Slot 0 belongs to this helper alone; a second helper reusing an index would get this
    // helper's call site.
    Linkage$ cell = Linkage$.cells.get(0);
    if (cell == null) {
      try {
        // Links a function call site typed (Object, Object)Object. A failure is stored as well, so
        // later calls rethrow it instead of linking again.
        cell = Linkage$.keep(0, Linkage$.site(functionBootstrap(), MethodHandles.lookup(), "org#eclipse#golo#runtime#Warnings#deprecatedElement", binaryObjectType(), 0), null);
      } catch (LinkageError $golo$error) {
        cell = Linkage$.keep(0, null, $golo$error);
      }
    }
    try {
      // invokeExact requires the target type to match (Object, Object)Object exactly, which
      // Linkage$.site checked when it linked.
      return (((CallSite) cell.get()).getTarget().invokeExact($golo$arg$1, $golo$arg$2));
    } catch (Throwable $golo$throwable) {
      // Rethrows any throwable, checked or not, without wrapping it; pass never returns, and the
      // leading throw only ends the path for the compiler.
      throw Linkage$.<RuntimeException>pass($golo$throwable);
    }
  }

  /**
   * Looks up the static FunctionCallSupport.bootstrap handle once and caches it in slot 1, in the
   * same table as the call sites.
   */
  static private MethodHandle functionBootstrap() {
    Linkage$ cell = Linkage$.cells.get(1);
    if (cell == null) {
      try {
        cell = Linkage$.keep(1, MethodHandles.lookup().findStatic(FunctionCallSupport.class, "bootstrap", bootstrapType()), null);
      } catch (ReflectiveOperationException $golo$error) {
        // Turns the reflective exception into a LinkageError so that it can be stored and rethrown
        // like any other linking failure.
        cell = Linkage$.keep(1, null, Linkage$.failure($golo$error));
      } catch (LinkageError $golo$error) {
        cell = Linkage$.keep(1, null, $golo$error);
      }
    }
    return (MethodHandle) cell.get();
  }

  /**
   * Bootstrap shape used by the function and method bootstraps: lookup, name, call type and a
   * trailing Object[].
   */
  static private MethodType bootstrapType() {
    final Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class, Object[].class};
    return MethodType.methodType(CallSite.class, parameters);
  }

  static private MethodType binaryObjectType() {
    final Class<?>[] parameters = {Object.class, Object.class};
    return MethodType.methodType(Object.class, parameters);
  }

  static private Object tuple(Object $golo$arg$1, Object $golo$arg$2) {
    Linkage$ cell = Linkage$.cells.get(2);
    if (cell == null) {
      try {
        cell = Linkage$.keep(2, Linkage$.site(functionBootstrap(), MethodHandles.lookup(), "brarenor#Predefined#tuple", binaryObjectType(), 0), null);
      } catch (LinkageError $golo$error) {
        cell = Linkage$.keep(2, null, $golo$error);
      }
    }
    try {
      return (((CallSite) cell.get()).getTarget().invokeExact($golo$arg$1, $golo$arg$2));
    } catch (Throwable $golo$throwable) {
      throw Linkage$.<RuntimeException>pass($golo$throwable);
    }
  }

  static private Object entryKey(Object $golo$arg$1) {
    Linkage$ cell = Linkage$.cells.get(3);
    if (cell == null) {
      try {
        // Slots 3, 10 and 14 all link a "getKey" call, yet each is a separate call site with its
        // own cache.
        cell = Linkage$.keep(3, Linkage$.site(methodBootstrap(), MethodHandles.lookup(), "getKey", unaryObjectType(), 0), null);
      } catch (LinkageError $golo$error) {
        cell = Linkage$.keep(3, null, $golo$error);
      }
    }
    try {
      return (((CallSite) cell.get()).getTarget().invokeExact($golo$arg$1));
    } catch (Throwable $golo$throwable) {
      throw Linkage$.<RuntimeException>pass($golo$throwable);
    }
  }

  static private MethodHandle methodBootstrap() {
    Linkage$ cell = Linkage$.cells.get(4);
    if (cell == null) {
      try {
        cell = Linkage$.keep(4, MethodHandles.lookup().findStatic(MethodInvocationSupport.class, "bootstrap", bootstrapType()), null);
      } catch (ReflectiveOperationException $golo$error) {
        cell = Linkage$.keep(4, null, Linkage$.failure($golo$error));
      } catch (LinkageError $golo$error) {
        cell = Linkage$.keep(4, null, $golo$error);
      }
    }
    return (MethodHandle) cell.get();
  }

  static private MethodType unaryObjectType() {
    final Class<?>[] parameters = {Object.class};
    return MethodType.methodType(Object.class, parameters);
  }

  static private Object entryValue(Object $golo$arg$1) {
    Linkage$ cell = Linkage$.cells.get(5);
    if (cell == null) {
      try {
        cell = Linkage$.keep(5, Linkage$.site(methodBootstrap(), MethodHandles.lookup(), "getValue", unaryObjectType(), 0), null);
      } catch (LinkageError $golo$error) {
        cell = Linkage$.keep(5, null, $golo$error);
      }
    }
    try {
      return (((CallSite) cell.get()).getTarget().invokeExact($golo$arg$1));
    } catch (Throwable $golo$throwable) {
      throw Linkage$.<RuntimeException>pass($golo$throwable);
    }
  }

  static private Object equalsCall(Object $golo$arg$1, Object $golo$arg$2) {
    Linkage$ cell = Linkage$.cells.get(6);
    if (cell == null) {
      try {
        // The trailing 2 is the operator's arity, matching the two-argument type; notCall passes 1
        // for its single operand.
        cell = Linkage$.keep(6, Linkage$.site(operatorBootstrap(), MethodHandles.lookup(), "equals", binaryObjectType(), 2), null);
      } catch (LinkageError $golo$error) {
        cell = Linkage$.keep(6, null, $golo$error);
      }
    }
    try {
      return (((CallSite) cell.get()).getTarget().invokeExact($golo$arg$1, $golo$arg$2));
    } catch (Throwable $golo$throwable) {
      throw Linkage$.<RuntimeException>pass($golo$throwable);
    }
  }

  static private MethodHandle operatorBootstrap() {
    Linkage$ cell = Linkage$.cells.get(7);
    if (cell == null) {
      try {
        // Operator bootstraps take an int as their last argument instead of Object[], so they use
        // operatorBootstrapType.
        cell = Linkage$.keep(7, MethodHandles.lookup().findStatic(OperatorSupport.class, "bootstrap", operatorBootstrapType()), null);
      } catch (ReflectiveOperationException $golo$error) {
        cell = Linkage$.keep(7, null, Linkage$.failure($golo$error));
      } catch (LinkageError $golo$error) {
        cell = Linkage$.keep(7, null, $golo$error);
      }
    }
    return (MethodHandle) cell.get();
  }

  static private MethodType operatorBootstrapType() {
    final Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class, int.class};
    return MethodType.methodType(CallSite.class, parameters);
  }

  static private Object notCall(Object $golo$arg$1) {
    Linkage$ cell = Linkage$.cells.get(8);
    if (cell == null) {
      try {
        cell = Linkage$.keep(8, Linkage$.site(operatorBootstrap(), MethodHandles.lookup(), "not", unaryObjectType(), 1), null);
      } catch (LinkageError $golo$error) {
        cell = Linkage$.keep(8, null, $golo$error);
      }
    }
    try {
      return (((CallSite) cell.get()).getTarget().invokeExact($golo$arg$1));
    } catch (Throwable $golo$throwable) {
      throw Linkage$.<RuntimeException>pass($golo$throwable);
    }
  }

  static private Object array(Object $golo$arg$1, Object $golo$arg$2) {
    Linkage$ cell = Linkage$.cells.get(9);
    if (cell == null) {
      try {
        cell = Linkage$.keep(9, Linkage$.site(functionBootstrap(), MethodHandles.lookup(), "brarenor#Predefined#array", binaryObjectType(), 0), null);
      } catch (LinkageError $golo$error) {
        cell = Linkage$.keep(9, null, $golo$error);
      }
    }
    try {
      return (((CallSite) cell.get()).getTarget().invokeExact($golo$arg$1, $golo$arg$2));
    } catch (Throwable $golo$throwable) {
      throw Linkage$.<RuntimeException>pass($golo$throwable);
    }
  }

  static private Object entryKeyOfDestructured(Object $golo$arg$1) {
     Linkage$ cell = Linkage$.cells.get(10);
    if (cell == null) {
      try {
        cell = Linkage$.keep(10, Linkage$.site(methodBootstrap(), MethodHandles.lookup(), "getKey", unaryObjectType(), 0), null);
      } catch (LinkageError $golo$error) {
        cell = Linkage$.keep(10, null, $golo$error);
      }
    }
    try {
      return (((CallSite) cell.get()).getTarget().invokeExact($golo$arg$1));
    } catch (Throwable $golo$throwable) {
      throw Linkage$.<RuntimeException>pass($golo$throwable);
    }
  }

  static private Object entryValueOfDestructured(Object $golo$arg$1) {
     Linkage$ cell = Linkage$.cells.get(11);
    if (cell == null) {
      try {
        cell = Linkage$.keep(11, Linkage$.site(methodBootstrap(), MethodHandles.lookup(), "getValue", unaryObjectType(), 0), null);
      } catch (LinkageError $golo$error) {
        cell = Linkage$.keep(11, null, $golo$error);
      }
    }
    try {
      return (((CallSite) cell.get()).getTarget().invokeExact($golo$arg$1));
    } catch (Throwable $golo$throwable) {
      throw Linkage$.<RuntimeException>pass($golo$throwable);
    }
  }

  /**
   * Links a function call to the InvalidDestructuringException name with one argument and returns
   * the resulting object.
   */
  static private Object invalidDestructuring(Object $golo$arg$1) {
    Linkage$ cell = Linkage$.cells.get(12);
    if (cell == null) {
      try {
        cell = Linkage$.keep(12, Linkage$.site(functionBootstrap(), MethodHandles.lookup(), "org#eclipse#golo#runtime#InvalidDestructuringException", unaryObjectType(), 0), null);
      } catch (LinkageError $golo$error) {
        cell = Linkage$.keep(12, null, $golo$error);
      }
    }
    try {
      return (((CallSite) cell.get()).getTarget().invokeExact($golo$arg$1));
    } catch (Throwable $golo$throwable) {
      throw Linkage$.<RuntimeException>pass($golo$throwable);
    }
  }

  static private Object arrayForToArray(Object $golo$arg$1, Object $golo$arg$2) {
    Linkage$ cell = Linkage$.cells.get(13);
    if (cell == null) {
      try {
        cell = Linkage$.keep(13, Linkage$.site(functionBootstrap(), MethodHandles.lookup(), "brarenor#Predefined#array", binaryObjectType(), 0), null);
      } catch (LinkageError $golo$error) {
        cell = Linkage$.keep(13, null, $golo$error);
      }
    }
    try {
      return (((CallSite) cell.get()).getTarget().invokeExact($golo$arg$1, $golo$arg$2));
    } catch (Throwable $golo$throwable) {
      throw Linkage$.<RuntimeException>pass($golo$throwable);
    }
  }

  static private Object entryKeyForArray(Object $golo$arg$1) {
     Linkage$ cell = Linkage$.cells.get(14);
    if (cell == null) {
      try {
        cell = Linkage$.keep(14, Linkage$.site(methodBootstrap(), MethodHandles.lookup(), "getKey", unaryObjectType(), 0), null);
      } catch (LinkageError $golo$error) {
        cell = Linkage$.keep(14, null, $golo$error);
      }
    }
    try {
      return (((CallSite) cell.get()).getTarget().invokeExact($golo$arg$1));
    } catch (Throwable $golo$throwable) {
      throw Linkage$.<RuntimeException>pass($golo$throwable);
    }
  }

  static private Object entryValueForArray(Object $golo$arg$1) {
     Linkage$ cell = Linkage$.cells.get(15);
    if (cell == null) {
      try {
        cell = Linkage$.keep(15, Linkage$.site(methodBootstrap(), MethodHandles.lookup(), "getValue", unaryObjectType(), 0), null);
      } catch (LinkageError $golo$error) {
        cell = Linkage$.keep(15, null, $golo$error);
      }
    }
    try {
      return (((CallSite) cell.get()).getTarget().invokeExact($golo$arg$1));
    } catch (Throwable $golo$throwable) {
      throw Linkage$.<RuntimeException>pass($golo$throwable);
    }
  }

  /**
   * Holds one cache slot: either a linked value or the LinkageError raised while linking it.
   * Exactly one of these is set for each call that keep makes.
   */
  static private final class Linkage$ {
    /**
     * Sixteen slots, 0 to 15, each used by one helper; a new helper needs a new index and a larger
     * array.
     */
    static final AtomicReferenceArray<Linkage$> cells = new AtomicReferenceArray<>(16);
    final Object value;
    final LinkageError error;

    Linkage$(Object value, LinkageError error) {
      this.value = value;
      this.error = error;
    }

    static Linkage$ keep(int cell, Object value, LinkageError error) {
      // compareAndSet makes the first stored result win. A thread that loses the race gets the
      // winner's cell back and drops what it built, even if its own link succeeded where the
      // winner's failed.
      cells.compareAndSet(cell, null, new Linkage$(value, error));
      return cells.get(cell);
    }

    /**
     * Throws the stored error on every call, so a slot whose linking failed keeps failing.
     */
    Object get() {
      if (error != null) {
        throw error;
      } else {
        return value;
      }
    }

    /**
     * `arguments` is lookup, name, MethodType and one more value. Index 2 is the type the returned
     * site must have, for example (Object)Object for getKey.
     */
    static Object site(MethodHandle bootstrap, Object... arguments) {
      try {
        Object $golo$site = bootstrap.invokeWithArguments(arguments);
        // A non-CallSite result or a type mismatch raises a RuntimeException here, which the catch
        // below wraps in BootstrapMethodError.
        if (!($golo$site instanceof CallSite)) {
          throw new ClassCastException();
        } else if (!(((CallSite) $golo$site).getTarget().type()).equals(arguments[2])) {
          throw new WrongMethodTypeException();
        } else return $golo$site;
      } catch (Error $golo$error) {
        throw $golo$error;
      } catch (Throwable $golo$throwable) {
        throw new BootstrapMethodError($golo$throwable);
      }
    }

    /**
     * Runs a bootstrap and returns its result as a constant, using arguments[2] as the Class the
     * result must fit.
     */
    static Object constant(MethodHandle bootstrap, Object... arguments) {
      try {
        // Rejects bootstraps that take fewer than two parameters or whose first parameter is not a
        // Lookup.
        if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
          throw new BootstrapMethodError();
        }
        // The identity handle for the class in arguments[2] converts the bootstrap's result to
        // that class, so a value of the wrong type fails here.
        return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
      } catch (Error $golo$error) {
        throw $golo$error;
      } catch (Throwable $golo$throwable) {
        throw new BootstrapMethodError($golo$throwable);
      }
    }

    /**
     * Converts a failed reflective lookup into the LinkageError a direct link would raise. If the
     * exception wraps a LinkageError, that error is returned itself.
     */
    static LinkageError failure(ReflectiveOperationException $golo$cause) {
      if ($golo$cause.getCause() instanceof LinkageError) {
        return (LinkageError) $golo$cause.getCause();
      } else {
        // IncompatibleClassChangeError is the default for any cause that none of the three
        // instanceof checks below replaces.
        LinkageError $golo$error = new IncompatibleClassChangeError($golo$cause.getMessage());
        if ($golo$cause instanceof IllegalAccessException) {
          $golo$error = new IllegalAccessError($golo$cause.getMessage());
        }
        if ($golo$cause instanceof NoSuchMethodException) {
          $golo$error = new NoSuchMethodError($golo$cause.getMessage());
        }
        if ($golo$cause instanceof NoSuchFieldException) {
          $golo$error = new NoSuchFieldError($golo$cause.getMessage());
        }
        // Sets the error's cause to the wrapped cause if there is one, and otherwise to the
        // reflective exception itself.
        $golo$error.initCause(($golo$cause.getCause() == null) ? $golo$cause : $golo$cause.getCause());
        return $golo$error;
      }
    }

    /**
     * T is inferred as RuntimeException at each call, so checked throwables leave here without a
     * throws clause; the unchecked cast itself never fails at runtime.
     */
    @SuppressWarnings("unchecked")
    static <T extends Throwable> RuntimeException pass(Throwable $golo$throwable) throws T {
      throw (T) $golo$throwable;
    }
  }
}
