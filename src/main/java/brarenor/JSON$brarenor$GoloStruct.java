/*
 * Serializes a value to JSON text, and refreshes a value's members from JSON text. Every operation
 * (stringify, parse, iterator, members, hasNext, next, get, set) goes through a call site that is
 * linked on first use by the runtime's bootstrap methods. Each private site method reads its own
 * cell in Linkage; if the cell is empty, it links the site and stores it, then invokes the call
 * site's current target exactly. A linking failure is stored in the same cell, so a site that
 * failed once rethrows that error on every later call instead of retrying. The two bootstrap
 * handles have cells of their own and are shared by the sites that need them.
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

public class JSON$brarenor$GoloStruct {
  /**
   * Passes the value as the only argument of the linked stringify function and returns its result
   * unchanged.
   */
  public static Object toJSON(final Object $self) {
    return siteStringify($self);
  }

  /**
   * Parses the JSON text first, then walks the members of $self and sets each one to the value the
   * parsed result gives for that same member. Only members of $self are visited, so extra keys in
   * the JSON are never read. Returns $self so calls can be chained.
   */
  public static Object updateFromJSON(final Object $self, final Object $json) {
    final Object $that = siteParse($json);

    final Object $iterator = siteIterator(siteMembers($self));
    // hasNext comes back as Object and is cast to Boolean. A non-Boolean result throws
    // ClassCastException, and a null result throws NullPointerException on unboxing.
    while (((Boolean) siteHasNext($iterator))) {
      Object $member = siteNext($iterator);
      // get runs before set for each member, so a failure in get leaves that member and every
      // later member unchanged.
      siteSet($self, $member, siteGet($that, $member));
    }

    return $self;
  }

  /**
   * Builds a new array on every call, so a caller can change the returned array without affecting
   * later calls.
   */
  public static String[] $imports() {
    return new String[] {
      "brarenor.JSON",
      "java.lang",
      "brarenor.Predefined",
      "brarenor.StandardAugmentations",
      "brarenor"
    };
  }

  private static Object siteStringify(Object $value) {
    // Cell 0 holds the stringify site. Two threads that both see null may both bootstrap, but keep
    // stores only the first result and both threads then use it.
    Linkage $linkage = Linkage.cells.get(0);
    if ($linkage == null) {
      try {
        // Arguments are evaluated left to right, so functionCallHandle runs first. If it throws
        // its cached LinkageError, the catch below stores that same error in this cell as well.
        $linkage = Linkage.keep(0, Linkage.site(functionCallHandle(), MethodHandles.lookup(), "stringify", objectToObjectType(), 0), null);
      } catch (LinkageError $failure) {
        $linkage = Linkage.keep(0, null, $failure);
      }
    }
    try {
      // invokeExact needs the call's static type to match the target exactly. This holds because
      // Linkage.site rejected any site whose target type differs from objectToObjectType, and the
      // (Object) cast fixes the return type.
      return (Object) ((CallSite) $linkage.get()).getTarget().invokeExact($value);
    } catch (Throwable $failure) {
      // The original throwable is rethrown, checked or not, so the caller sees the target's own
      // exception rather than a wrapper. The throw keyword only satisfies the compiler, because
      // pass never returns.
      throw Linkage.<RuntimeException>pass($failure);
    }
  }

  /**
   * Looks up FunctionCallSupport.bootstrap once and caches it in cell 1. The named-function sites
   * (stringify, parse) link through it. A lookup failure becomes a LinkageError that is cached, so
   * later calls throw it at once.
   */
  private static MethodHandle functionCallHandle() {
    Linkage $linkage = Linkage.cells.get(1);
    if ($linkage == null) {
      try {
        $linkage = Linkage.keep(1, MethodHandles.lookup().findStatic(FunctionCallSupport.class, "bootstrap", bootstrapType()), null);
      } catch (ReflectiveOperationException $failure) {
        // ReflectiveOperationException is checked and cannot be stored in a cell as it is. failure
        // converts it; for example, NoSuchMethodException becomes NoSuchMethodError.
        $linkage = Linkage.keep(1, null, Linkage.failure($failure));
      } catch (LinkageError $failure) {
        $linkage = Linkage.keep(1, null, $failure);
      }
    }
    return (MethodHandle) $linkage.get();
  }

  /**
   * findStatic must match this (Lookup, String, MethodType, Object[]) -> CallSite signature
   * exactly, or the lookup fails with NoSuchMethodException.
   */
  private static MethodType bootstrapType() {
    final Class<?>[] $parameters = {MethodHandles.Lookup.class,String.class,MethodType.class,Object[].class};
    return MethodType.methodType(CallSite.class, $parameters);
  }

  /**
   * Call type shared by every one-argument site; Linkage.site compares each linked target's type
   * against this value.
   */
  private static MethodType objectToObjectType() {
    final Class<?>[] $parameters = {Object.class};
    return MethodType.methodType(Object.class, $parameters);
  }

  /**
   * Same scheme as siteStringify, using cell 2 for the parse function; updateFromJSON reads member
   * values from its result.
   */
  private static Object siteParse(Object $text) {
    Linkage $linkage = Linkage.cells.get(2);
    if ($linkage == null) {
      try {
        $linkage = Linkage.keep(2, Linkage.site(functionCallHandle(), MethodHandles.lookup(), "parse", objectToObjectType(), 0), null);
      } catch (LinkageError $failure) {
        $linkage = Linkage.keep(2, null, $failure);
      }
    }
    try {
      return (Object) ((CallSite) $linkage.get()).getTarget().invokeExact($text);
    } catch (Throwable $failure) {
      throw Linkage.<RuntimeException>pass($failure);
    }
  }

  /**
   * Receiver-style sites link through MethodInvocationSupport.bootstrap instead of the
   * function-call bootstrap, and pass the receiver as the first argument.
   */
  private static Object siteIterator(Object $receiver) {
    Linkage $linkage = Linkage.cells.get(3);
    if ($linkage == null) {
      try {
        $linkage = Linkage.keep(3, Linkage.site(methodInvocationHandle(), MethodHandles.lookup(), "iterator", objectToObjectType(), 0), null);
      } catch (LinkageError $failure) {
        $linkage = Linkage.keep(3, null, $failure);
      }
    }
    try {
      return (Object) ((CallSite) $linkage.get()).getTarget().invokeExact($receiver);
    } catch (Throwable $failure) {
      throw Linkage.<RuntimeException>pass($failure);
    }
  }

  /**
   * Cell 4 caches MethodInvocationSupport.bootstrap the same way cell 1 caches the function-call
   * bootstrap. The six receiver-style sites in this class depend on it.
   */
  private static MethodHandle methodInvocationHandle() {
    Linkage $linkage = Linkage.cells.get(4);
    if ($linkage == null) {
      try {
        $linkage = Linkage.keep(4, MethodHandles.lookup().findStatic(MethodInvocationSupport.class, "bootstrap", bootstrapType()), null);
      } catch (ReflectiveOperationException $failure) {
        $linkage = Linkage.keep(4, null, Linkage.failure($failure));
      } catch (LinkageError $failure) {
        $linkage = Linkage.keep(4, null, $failure);
      }
    }
    return (MethodHandle) $linkage.get();
  }

  private static Object siteMembers(Object $receiver) {
    Linkage $linkage = Linkage.cells.get(5);
    if ($linkage == null) {
      try {
        $linkage = Linkage.keep(5, Linkage.site(methodInvocationHandle(), MethodHandles.lookup(), "members", objectToObjectType(), 0), null);
      } catch (LinkageError $failure) {
        $linkage = Linkage.keep(5, null, $failure);
      }
    }
    try {
      return (Object) ((CallSite) $linkage.get()).getTarget().invokeExact($receiver);
    } catch (Throwable $failure) {
      throw Linkage.<RuntimeException>pass($failure);
    }
  }

  private static Object siteHasNext(Object $receiver) {
    Linkage $linkage = Linkage.cells.get(6);
    if ($linkage == null) {
      try {
        $linkage = Linkage.keep(6, Linkage.site(methodInvocationHandle(), MethodHandles.lookup(), "hasNext", objectToObjectType(), 0), null);
      } catch (LinkageError $failure) {
        $linkage = Linkage.keep(6, null, $failure);
      }
    }
    try {
      return (Object) ((CallSite) $linkage.get()).getTarget().invokeExact($receiver);
    } catch (Throwable $failure) {
      throw Linkage.<RuntimeException>pass($failure);
    }
  }

  private static Object siteNext(Object $receiver) {
    Linkage $linkage = Linkage.cells.get(7);
    if ($linkage == null) {
      try {
        $linkage = Linkage.keep(7, Linkage.site(methodInvocationHandle(), MethodHandles.lookup(), "next", objectToObjectType(), 0), null);
      } catch (LinkageError $failure) {
        $linkage = Linkage.keep(7, null, $failure);
      }
    }
    try {
      return (Object) ((CallSite) $linkage.get()).getTarget().invokeExact($receiver);
    } catch (Throwable $failure) {
      throw Linkage.<RuntimeException>pass($failure);
    }
  }

  /**
   * Three-argument site (receiver, member, value) linked with threeObjectsType; updateFromJSON
   * ignores its return value.
   */
  private static Object siteSet(Object $receiver, Object $member, Object $value) {
    Linkage $linkage = Linkage.cells.get(8);
    if ($linkage == null) {
      try {
        $linkage = Linkage.keep(8, Linkage.site(methodInvocationHandle(), MethodHandles.lookup(), "set", threeObjectsType(), 0), null);
      } catch (LinkageError $failure) {
        $linkage = Linkage.keep(8, null, $failure);
      }
    }
    try {
      return (Object) ((CallSite) $linkage.get()).getTarget().invokeExact($receiver, $member, $value);
    } catch (Throwable $failure) {
      throw Linkage.<RuntimeException>pass($failure);
    }
  }

  private static MethodType threeObjectsType() {
    final Class<?>[] $parameters = {Object.class,Object.class,Object.class};
    return MethodType.methodType(Object.class, $parameters);
  }

  /**
   * Two-argument site (receiver, member) whose target type must equal twoObjectsType.
   */
  private static Object siteGet(Object $receiver, Object $member) {
    Linkage $linkage = Linkage.cells.get(9);
    if ($linkage == null) {
      try {
        $linkage = Linkage.keep(9, Linkage.site(methodInvocationHandle(), MethodHandles.lookup(), "get", twoObjectsType(), 0), null);
      } catch (LinkageError $failure) {
        $linkage = Linkage.keep(9, null, $failure);
      }
    }
    try {
      return (Object) ((CallSite) $linkage.get()).getTarget().invokeExact($receiver, $member);
    } catch (Throwable $failure) {
      throw Linkage.<RuntimeException>pass($failure);
    }
  }

  private static MethodType twoObjectsType() {
    final Class<?>[] $parameters = {Object.class,Object.class};
    return MethodType.methodType(Object.class, $parameters);
  }

  // Lazily linked call sites and bootstrap handles, one cell each; the first stored result (or error) wins.
  private static final class Linkage {
    /**
     * Ten cells, indices 0 to 9, each owned by exactly one method here. A new site needs an unused
     * index and a larger array.
     */
    static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(10);
    /**
     * Holds a CallSite or a MethodHandle. In each keep call here, exactly one of value and error
     * is non-null.
     */
    final Object value;
    final LinkageError error;

    Linkage(Object $value, LinkageError $error) {
      value = $value;
      error = $error;
    }

    /**
     * compareAndSet fills only an empty cell, so the first Linkage stored is permanent. Reading
     * the cell back gives every caller the winning entry, even when that caller's own attempt
     * lost.
     */
    static Linkage keep(int $index, Object $value, LinkageError $error) {
      cells.compareAndSet($index, null, new Linkage($value, $error));
      return cells.get($index);
    }

    /**
     * Throws the same stored error instance on every call, so a failed link is never retried.
     */
    Object get() {
      if (error != null) {
        throw error;
      }
      return value;
    }

    /**
     * Calls the bootstrap with (lookup, name, type, 0) and checks that the result is a CallSite
     * whose target type equals the type at argument index 2. The ClassCastException and
     * WrongMethodTypeException thrown here are not Errors, so they are wrapped in
     * BootstrapMethodError. Errors from the bootstrap pass through as they are: a LinkageError is
     * then cached by the caller, while any other Error propagates without being cached.
     */
    static Object site(MethodHandle $bootstrap, Object... $arguments) {
      try {
        Object $site = $bootstrap.invokeWithArguments($arguments);
        if (!($site instanceof CallSite)) {
          throw new ClassCastException();
        }
        if (!((CallSite) $site).getTarget().type().equals($arguments[2])) {
          throw new WrongMethodTypeException();
        }
        return $site;
      } catch (Error $failure) {
        throw $failure;
      } catch (Throwable $failure) {
        throw new BootstrapMethodError($failure);
      }
    }

    /**
     * Checks that the bootstrap takes at least two parameters, the first being Lookup, then
     * invokes it. The result is passed through MethodHandles.identity for the class at argument
     * index 2, which casts or unboxes it to that class and throws if it does not fit. Failures are
     * wrapped as in site.
     */
    static Object constant(MethodHandle $bootstrap, Object... $arguments) {
      try {
        if ($bootstrap.type().parameterCount() < 2 || $bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
          throw new BootstrapMethodError();
        }
        return MethodHandles.identity((Class<?>) $arguments[2]).invoke($bootstrap.invokeWithArguments($arguments));
      } catch (Error $failure) {
        throw $failure;
      } catch (Throwable $failure) {
        throw new BootstrapMethodError($failure);
      }
    }

    /**
     * If the cause is already a LinkageError, it is returned as is. Otherwise
     * IllegalAccessException maps to IllegalAccessError, NoSuchMethodException to
     * NoSuchMethodError, NoSuchFieldException to NoSuchFieldError, and anything else to
     * IncompatibleClassChangeError. The message is kept, and the cause chains to the original's
     * cause, or to the original itself when it has none.
     */
    static LinkageError failure(ReflectiveOperationException $failure) {
      if ($failure.getCause() instanceof LinkageError) {
        return (LinkageError) $failure.getCause();
      }
      LinkageError $error = new IncompatibleClassChangeError($failure.getMessage());
      if ($failure instanceof IllegalAccessException) {
        $error = new IllegalAccessError($failure.getMessage());
      }
      if ($failure instanceof NoSuchMethodException) {
        $error = new NoSuchMethodError($failure.getMessage());
      }
      if ($failure instanceof NoSuchFieldException) {
        $error = new NoSuchFieldError($failure.getMessage());
      }
      $error.initCause($failure.getCause() == null ? $failure : $failure.getCause());
      return $error;
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    static <T extends Throwable> RuntimeException pass(Throwable $failure) throws T {
      // The cast to T is erased, so nothing is checked at run time and checked exceptions escape.
      // Callers fix T as RuntimeException, so they need no throws clause.
      throw (T) $failure;
    }
  }
}
