/*
 * Turns an Iterable into a lazy list: it gets the iterator through a linked method call and hands
 * that iterator to the linked iteratorToLazyList function. Both call sites and both bootstrap
 * handles are linked on first use and kept in four Linkage cells. A failure is cached in its cell
 * and rethrown on each later call.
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

public class LazyLists$java$lang$Iterable {
  /**
   * The iterator call runs first, on every call, and its result is the only argument to
   * iteratorToLazyList.
   */
  public static Object asLazyList(final Object $self) {
    return siteIteratorToLazyList(siteIterator($self));
  }

  /**
   * Returns a new array each time, so changes to it do not carry over to later calls.
   */
  public static String[] $imports() {
    return new String[] {
      "brarenor.LazyLists",
      "java.util",
      "java.lang",
      "brarenor.Predefined",
      "brarenor.StandardAugmentations",
      "brarenor"
    };
  }

  private static Object siteIteratorToLazyList(Object $iterator) {
    // Cell 0 holds the iteratorToLazyList site. Concurrent first calls may both bootstrap, but
    // keep retains only the first result.
    Linkage $linkage = Linkage.cells.get(0);
    if ($linkage == null) {
      try {
        // functionCallHandle is evaluated before the lookup. If it throws its cached LinkageError,
        // the catch below stores that error here too.
        $linkage = Linkage.keep(0, Linkage.site(functionCallHandle(), MethodHandles.lookup(), "iteratorToLazyList", objectToObjectType(), 0), null);
      } catch (LinkageError $failure) {
        $linkage = Linkage.keep(0, null, $failure);
      }
    }
    try {
      // invokeExact cannot fail on type here, because Linkage.site already required the target
      // type to equal objectToObjectType.
      return (Object) ((CallSite) $linkage.get()).getTarget().invokeExact($iterator);
    } catch (Throwable $failure) {
      throw Linkage.<RuntimeException>pass($failure);
    }
  }

  /**
   * Caches FunctionCallSupport.bootstrap in cell 1. Reflective lookup failures are converted to a
   * LinkageError and cached like any other failure.
   */
  private static MethodHandle functionCallHandle() {
    Linkage $linkage = Linkage.cells.get(1);
    if ($linkage == null) {
      try {
        $linkage = Linkage.keep(1, MethodHandles.lookup().findStatic(FunctionCallSupport.class, "bootstrap", bootstrapType()), null);
      } catch (ReflectiveOperationException $failure) {
        $linkage = Linkage.keep(1, null, Linkage.failure($failure));
      } catch (LinkageError $failure) {
        $linkage = Linkage.keep(1, null, $failure);
      }
    }
    return (MethodHandle) $linkage.get();
  }

  private static MethodType bootstrapType() {
    final Class<?>[] $parameters = {MethodHandles.Lookup.class,String.class,MethodType.class,Object[].class};
    return MethodType.methodType(CallSite.class, $parameters);
  }

  private static MethodType objectToObjectType() {
    final Class<?>[] $parameters = {Object.class};
    return MethodType.methodType(Object.class, $parameters);
  }

  /**
   * Receiver-style site in cell 2, linked through the method-invocation bootstrap rather than the
   * function-call one.
   */
  private static Object siteIterator(Object $receiver) {
    Linkage $linkage = Linkage.cells.get(2);
    if ($linkage == null) {
      try {
        $linkage = Linkage.keep(2, Linkage.site(methodInvocationHandle(), MethodHandles.lookup(), "iterator", objectToObjectType(), 0), null);
      } catch (LinkageError $failure) {
        $linkage = Linkage.keep(2, null, $failure);
      }
    }
    try {
      return (Object) ((CallSite) $linkage.get()).getTarget().invokeExact($receiver);
    } catch (Throwable $failure) {
      throw Linkage.<RuntimeException>pass($failure);
    }
  }

  /**
   * Cell 3 caches MethodInvocationSupport.bootstrap, which only siteIterator uses here.
   */
  private static MethodHandle methodInvocationHandle() {
    Linkage $linkage = Linkage.cells.get(3);
    if ($linkage == null) {
      try {
        $linkage = Linkage.keep(3, MethodHandles.lookup().findStatic(MethodInvocationSupport.class, "bootstrap", bootstrapType()), null);
      } catch (ReflectiveOperationException $failure) {
        $linkage = Linkage.keep(3, null, Linkage.failure($failure));
      } catch (LinkageError $failure) {
        $linkage = Linkage.keep(3, null, $failure);
      }
    }
    return (MethodHandle) $linkage.get();
  }

  // Lazily linked call sites and bootstrap handles, one cell each; the first stored result (or error) wins.
  private static final class Linkage {
    /**
     * Four cells, indices 0 to 3, each owned by one method of this class.
     */
    static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(4);
    final Object value;
    final LinkageError error;

    Linkage(Object $value, LinkageError $error) {
      value = $value;
      error = $error;
    }

    static Linkage keep(int $index, Object $value, LinkageError $error) {
      // Only an empty cell is filled, so whichever entry is stored first, success or error, is
      // what every caller gets.
      cells.compareAndSet($index, null, new Linkage($value, $error));
      return cells.get($index);
    }

    Object get() {
      if (error != null) {
        throw error;
      }
      return value;
    }

    /**
     * The non-Error exceptions thrown inside this try, including the type-check failures, end up
     * wrapped in BootstrapMethodError; Errors pass through unchanged.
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

    static Object constant(MethodHandle $bootstrap, Object... $arguments) {
      try {
        if ($bootstrap.type().parameterCount() < 2 || $bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
          throw new BootstrapMethodError();
        }
        // identity for the class at argument index 2 casts or unboxes the bootstrap's result to
        // that class, throwing when it does not fit.
        return MethodHandles.identity((Class<?>) $arguments[2]).invoke($bootstrap.invokeWithArguments($arguments));
      } catch (Error $failure) {
        throw $failure;
      } catch (Throwable $failure) {
        throw new BootstrapMethodError($failure);
      }
    }

    static LinkageError failure(ReflectiveOperationException $failure) {
      // Returns an existing LinkageError cause directly; otherwise it picks the matching error
      // type and chains the cause, or the exception itself when it has no cause.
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
      // The erased cast lets checked exceptions escape without a throws clause.
      throw (T) $failure;
    }
  }
}
