/*
 * Supplies head, tail and isEmpty for character sequences, where each call on the sequence and the
 * equality test goes through a dynamically linked call site rather than a direct Java call. Each
 * private invoke helper owns one slot of the shared Linkage.cells array. On first use it asks a
 * Golo runtime bootstrap method for a CallSite and stores it: MethodInvocationSupport serves
 * method calls and OperatorSupport serves equals. Later calls run the cached site's target with
 * invokeExact. The two bootstrap handles are cached in slots 1 and 10, so every site and handle
 * must keep its own slot index. A linkage failure is stored in its slot and rethrown on each later
 * call, never retried.
 */
package brarenor;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.eclipse.golo.runtime.MethodInvocationSupport;
import org.eclipse.golo.runtime.OperatorSupport;

/**
 * Holds only static methods that take the receiver sequence as their first argument, so the class
 * keeps no per-instance state.
 */
public class StandardAugmentations$java$lang$CharSequence {

   /**
    * Returns the first character of the CharSequence if the CharSequence is not empty.
    *
    * null is returned for empty CharSequence.
    */
   public static Object head(final Object seq) {
     // The cast needs the dynamically dispatched isEmpty to return a Boolean. For "" the method
     // returns null; for "abc" it goes on to charAt(0) and yields 'a'.
     if (((Boolean) invokeIsEmpty(seq))) {
       return null;
     }
     return invokeCharAt(seq, 0);
   }
 
   /**
    * Returns the CharSequence without its first character if it's not empty.
    *
    * Empty CharSequence is returned for empty CharSequence.
    */
   public static Object tail(final Object seq) {
     // Calls isEmpty through slot 3, a call site separate from the one head uses in slot 0, even
     // though both link the same method name.
     if (((Boolean) invokeIsEmptyForTail(seq))) {
       // For an empty input it builds a fresh instance of the receiver's own class, via getClass
       // then newInstance on that Class. This relies on the class having an accessible no-argument
       // constructor; for a String it yields a new empty String.
       return invokeNewInstance(invokeGetClass(seq));
     }
     // For "abc", length gives 3, subSequence(1, 3) gives "bc", and toString turns that into a
     // String. A non-empty input therefore comes back as a String whatever its original type.
     return invokeToString(invokeSubSequence(seq, 1, invokeLength(seq)));
   }
 
   /**
    * Tests if the CharSequence is empty.
    *
    * Return true if the CharSequence is empty, otherwise false.
    */
   public static Object isEmpty(final Object s) {
     // Compares the length with the boxed Integer 0 through the Golo equals operator rather than
     // ==, so the result is a Boolean object: length 0 gives true, length 5 gives false.
     return invokeEquals(invokeLengthForEmpty(s), 0);
   }
 
   /**
    * Builds a new array of the import names for this module on every call; the order of entries is
    * kept as written.
    */
   public static String[] $imports() {
     return new String[]{"java.lang", "brarenor.Predefined", "brarenor.StandardAugmentations", "brarenor"};
   }

    /**
     * Reads slot 0, and only when it is empty bootstraps a site for method "isEmpty" with type
     * (Object)Object. It stores either that site or the LinkageError raised while linking.
     */
    private static Object invokeIsEmpty(Object receiver) {
        Linkage linked = Linkage.cells.get(0);

        // Two threads can both see null here and both bootstrap. keep stores only the first
        // result, and both threads continue with that stored winner.
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.site(
                        methodInvocationHandle(),
                        MethodHandles.lookup(),
                        "isEmpty",
                        unaryType(),
                        0
                ), null);
            } catch (LinkageError error) {
                // Because the error is cached, a site that failed to link fails the same way on
                // every later call, without another bootstrap attempt.
                linked = Linkage.keep(0, null, error);
            }
        }

        try {
            // invokeExact needs the call's static types to match the site type (Object)Object
            // exactly; the (Object) cast on the result supplies the matching return type.
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(receiver);
        } catch (Throwable thrown) {
            // pass rethrows any Throwable unchanged, checked exceptions included, without
            // wrapping. The throw keyword here only tells the compiler the method cannot continue.
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * Looks up MethodInvocationSupport.bootstrap once and caches the handle in slot 1, where every
     * method-call site in this class shares it.
     */
    private static MethodHandle methodInvocationHandle() {
        Linkage linked = Linkage.cells.get(1);

        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(
                        MethodInvocationSupport.class,
                        "bootstrap",
                        bootstrapType()
                ), null);
            } catch (java.lang.ReflectiveOperationException failure) {
                // A reflective lookup failure is converted to a matching LinkageError, so it can
                // be cached and thrown like other linkage errors.
                linked = Linkage.keep(1, null, Linkage.failure(failure));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }

        return (MethodHandle) linked.get();
    }

    private static java.lang.invoke.MethodType bootstrapType() {
        // The bootstrap signature is lookup, name, requested MethodType and a trailing Object[];
        // the integer each method site passes after its type fills that trailing position.
        Class[] parameters = new Class[]{MethodHandles.Lookup.class, String.class, java.lang.invoke.MethodType.class, Object[].class};

        return java.lang.invoke.MethodType.methodType(CallSite.class, parameters);
    }

    private static java.lang.invoke.MethodType unaryType() {
        // A single Object receiver returning Object is the site type shared by every one-argument
        // call here.
        Class[] parameters = new Class[]{Object.class};

        return java.lang.invoke.MethodType.methodType(Object.class, parameters);
    }

    /**
     * Links "charAt" in slot 2 with type (Object,Object)Object; the index arrives boxed, for
     * example Integer 0 from head.
     */
    private static Object invokeCharAt(Object receiver, Object index) {
        Linkage linked = Linkage.cells.get(2);

        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(
                        methodInvocationHandle(),
                        MethodHandles.lookup(),
                        "charAt",
                        binaryType(),
                        0
                ), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }

        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(receiver, index);
        } catch (Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    private static java.lang.invoke.MethodType binaryType() {
        // Two Object operands returning Object, used by charAt and by the equals operator site.
        Class[] parameters = new Class[]{Object.class, Object.class};

        return java.lang.invoke.MethodType.methodType(Object.class, parameters);
    }

    private static Object invokeIsEmptyForTail(Object receiver) {
        Linkage linked = Linkage.cells.get(3);

        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(
                        methodInvocationHandle(),
                        MethodHandles.lookup(),
                        "isEmpty",
                        unaryType(),
                        0
                ), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }

        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(receiver);
        } catch (Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * In tail the receiver here is a Class object, so the linked newInstance call is resolved on
     * that Class.
     */
    private static Object invokeNewInstance(Object receiver) {
        Linkage linked = Linkage.cells.get(4);

        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(
                        methodInvocationHandle(),
                        MethodHandles.lookup(),
                        "newInstance",
                        unaryType(),
                        0
                ), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }

        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(receiver);
        } catch (Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    private static Object invokeGetClass(Object receiver) {
        Linkage linked = Linkage.cells.get(5);

        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(
                        methodInvocationHandle(),
                        MethodHandles.lookup(),
                        "getClass",
                        unaryType(),
                        0
                ), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }

        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(receiver);
        } catch (Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    private static Object invokeToString(Object receiver) {
        Linkage linked = Linkage.cells.get(6);

        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(
                        methodInvocationHandle(),
                        MethodHandles.lookup(),
                        "toString",
                        unaryType(),
                        0
                ), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }

        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(receiver);
        } catch (Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * Links "subSequence" in slot 7 with the three-Object type; start and end arrive boxed, as 1
     * and the result of length in tail.
     */
    private static Object invokeSubSequence(Object receiver, Object start, Object end) {
        Linkage linked = Linkage.cells.get(7);

        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(
                        methodInvocationHandle(),
                        MethodHandles.lookup(),
                        "subSequence",
                        ternaryType(),
                        0
                ), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }

        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(receiver, start, end);
        } catch (Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    private static java.lang.invoke.MethodType ternaryType() {
        Class[] parameters = new Class[]{Object.class, Object.class, Object.class};

        return java.lang.invoke.MethodType.methodType(Object.class, parameters);
    }

    /**
     * Slot 8 serves tail's length call and is kept apart from slot 11, which isEmpty uses.
     */
    private static Object invokeLength(Object receiver) {
        Linkage linked = Linkage.cells.get(8);

        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.site(
                        methodInvocationHandle(),
                        MethodHandles.lookup(),
                        "length",
                        unaryType(),
                        0
                ), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }

        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(receiver);
        } catch (Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    private static Object invokeEquals(Object left, Object right) {
        Linkage linked = Linkage.cells.get(9);

        if (linked == null) {
            try {
                // Uses the operator bootstrap rather than the method one, passing 2 as its int
                // argument, the same value every operator site in these files passes.
                linked = Linkage.keep(9, Linkage.site(
                        operatorHandle(),
                        MethodHandles.lookup(),
                        "equals",
                        binaryType(),
                        2
                ), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }

        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(left, right);
        } catch (Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * Caches OperatorSupport.bootstrap in slot 10. Its signature ends in a primitive int instead
     * of the Object[] used by the method bootstrap.
     */
    private static MethodHandle operatorHandle() {
        Linkage linked = Linkage.cells.get(10);

        if (linked == null) {
            try {
                linked = Linkage.keep(10, MethodHandles.lookup().findStatic(
                        OperatorSupport.class,
                        "bootstrap",
                        operatorBootstrapType()
                ), null);
            } catch (java.lang.ReflectiveOperationException failure) {
                linked = Linkage.keep(10, null, Linkage.failure(failure));
            } catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }

        return (MethodHandle) linked.get();
    }

    private static java.lang.invoke.MethodType operatorBootstrapType() {
        Class[] parameters = new Class[]{MethodHandles.Lookup.class, String.class, java.lang.invoke.MethodType.class, Integer.TYPE};

        return java.lang.invoke.MethodType.methodType(CallSite.class, parameters);
    }

    private static Object invokeLengthForEmpty(Object receiver) {
        Linkage linked = Linkage.cells.get(11);

        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.site(
                        methodInvocationHandle(),
                        MethodHandles.lookup(),
                        "length",
                        unaryType(),
                        0
                ), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        }

        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(receiver);
        } catch (Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    // Lazily linked call sites and bootstrap handles, one cell per site; a linkage failure is kept and rethrown.
    private static final class Linkage {

        /**
         * The 12 slots match indices 0 to 11. Adding a site needs a larger array and a new, unused
         * index.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(12);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet stores only into an empty slot. The method returns whatever the slot holds
         * afterwards, which may be another thread's Linkage rather than the one just built.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        /**
         * A stored error is thrown again on every access, so callers never see a null site in
         * place of a failure.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            } else {
                return this.value;
            }
        }

        /**
         * arguments[2] is the requested MethodType. A result that is not a CallSite, or whose
         * target type differs from that MethodType, raises an exception that the Throwable catch
         * below wraps in BootstrapMethodError. Errors pass through unwrapped.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);

                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                } else if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                } else {
                    return made;
                }
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) == MethodHandles.Lookup.class) {
                    return MethodHandles.identity((Class) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
                } else {
                    throw new BootstrapMethodError();
                }
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Returns a LinkageError cause directly. Otherwise it maps IllegalAccessException,
         * NoSuchMethodException and NoSuchFieldException to their matching errors, and any other
         * kind to IncompatibleClassChangeError, keeping the message.
         */
        static LinkageError failure(java.lang.ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            } else {
                LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
                if (thrown instanceof IllegalAccessException) {
                    error = new IllegalAccessError(thrown.getMessage());
                }

                if (thrown instanceof NoSuchMethodException) {
                    error = new NoSuchMethodError(thrown.getMessage());
                }

                if (thrown instanceof NoSuchFieldException) {
                    error = new NoSuchFieldError(thrown.getMessage());
                }

                // The cause is the exception's own cause when present, else the exception itself,
                // so the original stack trace stays reachable.
                error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());

                return error;
            }
        }

        /**
         * The cast to T is erased at run time, which lets a checked exception escape a method that
         * declares none.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
