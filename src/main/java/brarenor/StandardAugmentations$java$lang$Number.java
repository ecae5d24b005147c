/*
 * Provides counted and ranged loops on numbers — times, upTo and downTo — that call a user
 * function once per index. Each loop first passes the function through a Golo function call named
 * _closureWithIndexArgument, then repeatedly compares the index with a bound, calls the resulting
 * closure, and steps the index. Every step of that is a dynamically linked call site. Sites and
 * the three bootstrap handles share one Linkage.cells array: function calls use slot 1, operators
 * slot 3 and closure calls slot 6. Each site is linked once, cached, and a linkage failure is kept
 * and rethrown on later calls.
 */
package brarenor;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.eclipse.golo.runtime.ClosureCallSupport;
import org.eclipse.golo.runtime.FunctionCallSupport;
import org.eclipse.golo.runtime.OperatorSupport;

/**
 * Holds only static loop helpers whose first argument is the number being iterated on, so no
 * per-instance state exists.
 */
public class StandardAugmentations$java$lang$Number {

   /**
    * Calls a function n times, passing the int from 0 to n-1 in parameter.
    *
    * <pre>
    *   10: times(-> println("Hello from Golo!"))
    * </pre>
    *
    * or
    *
    * <pre>
    *    10: times(i -> println("Hello #" + i))
    * </pre>
    */
   public static Object times(final Object n, final Object func) {
     // The index starts at boxed 0. For n = 3 the function is called with 0, 1 and 2, then less(3,
     // 3) is false and the loop ends; an n of 0 or below runs no iteration.
     Object i = 0;
     // The function is converted once, before the loop, not on each step.
     Object closure = invokeClosureForTimes(func);
     // Comparisons and steps go through Golo operator sites rather than Java arithmetic, so each
     // comparison must yield a Boolean for the cast to succeed.
     while ((Boolean) invokeLess(i, n)) {
       // The closure is cast to FunctionReference on each call. If the conversion returned
       // anything else, the first iteration throws ClassCastException; with zero iterations it is
       // never checked.
       invokeTargetForTimes(((FunctionReference) closure), i);
       // The index is rebound to the new boxed value the plus site returns; the value the function
       // received is not changed.
       i = invokePlus(i, 1);
     }
     // The values returned by the function are discarded, and the loop always returns null.
     return null;
   }
 
   /**
    * Loop from a int value up to another value, passing the int of each step to the function.
    *
    * <pre>
    * 10: upTo(21, i -> println("Hello #" + i))
    * </pre>
    */
   public static Object upTo(final Object start, final Object end, final Object func) {
     // The range is inclusive at both ends: start 10 and end 12 give 10, 11 and 12. A start above
     // end runs nothing.
     Object i = start;
     Object closure = invokeClosureForUpTo(func);
     // lessorequals, not less, is what includes end itself in the range.
     while ((Boolean) invokeLessOrEquals(i, end)) {
       invokeTargetForUpTo(((FunctionReference) closure), i);
       // The index steps up by one through slot 9, a separate plus site from the one times uses in
       // slot 4.
       i = invokePlusForUpTo(i, 1);
     }
     return null;
   }
 
   /**
    * Loop from a int value down to another value, passing the int of each step to the function.
    *
    * <pre>
    *    21: downTo(10, i -> println("Hello #" + i))
    * </pre>
    */
   public static Object downTo(final Object start, final Object end, final Object func) {
     // The index counts down and both ends are inclusive: start 21 and end 19 give 21, 20 and 19.
     // A start below end runs nothing.
     Object i = start;
     Object closure = invokeClosureForDownTo(func);
     // moreorequals keeps the loop running while the index is still at or above end.
     while ((Boolean) invokeMoreOrEquals(i, end)) {
       invokeTargetForDownTo(((FunctionReference) closure), i);
       // Each pass subtracts one through the minus operator site in slot 13.
       i = invokeMinus(i, 1);
     }
     return null;
   }
 
   public static String[] $imports() {
     return new String[]{"java.lang", "brarenor.Predefined", "brarenor.StandardAugmentations", "brarenor"};
   }

    /**
     * Links through the function-call bootstrap rather than a method call, naming
     * _closureWithIndexArgument with func as its only argument; the site sits in slot 0.
     */
    private static Object invokeClosureForTimes(Object function) {
        Linkage linked = Linkage.cells.get(0);

        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.site(
                        functionCallHandle(),
                        MethodHandles.lookup(),
                        "_closureWithIndexArgument",
                        unaryType(),
                        0
                ), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }

        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(function);
        } catch (Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * Caches FunctionCallSupport.bootstrap in slot 1 for the three closure-conversion sites.
     */
    private static MethodHandle functionCallHandle() {
        Linkage linked = Linkage.cells.get(1);

        // Concurrent first callers may each look up the handle; only the first stored Linkage is
        // kept and returned to all of them.
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(
                        FunctionCallSupport.class,
                        "bootstrap",
                        bootstrapType()
                ), null);
            } catch (java.lang.ReflectiveOperationException failure) {
                // A failed reflective lookup becomes a LinkageError that is cached, so later calls
                // rethrow it instead of looking up again.
                linked = Linkage.keep(1, null, Linkage.failure(failure));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }

        return (MethodHandle) linked.get();
    }

    private static java.lang.invoke.MethodType bootstrapType() {
        // Lookup, name, MethodType and a trailing Object[]; the integer each site passes after its
        // type lands in that trailing position.
        Class[] parameters = new Class[]{MethodHandles.Lookup.class, String.class, java.lang.invoke.MethodType.class, Object[].class};

        return java.lang.invoke.MethodType.methodType(CallSite.class, parameters);
    }

    private static java.lang.invoke.MethodType unaryType() {
        Class[] parameters = new Class[]{Object.class};

        return java.lang.invoke.MethodType.methodType(Object.class, parameters);
    }

    private static Object invokeLess(Object left, Object right) {
        Linkage linked = Linkage.cells.get(2);

        if (linked == null) {
            try {
                // Links the "less" operator in slot 2, passing the int argument 2 as every
                // operator site in these files does.
                linked = Linkage.keep(2, Linkage.site(
                        operatorHandle(),
                        MethodHandles.lookup(),
                        "less",
                        binaryType(),
                        2
                ), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }

        try {
            // invokeExact needs static types matching (Object,Object)Object exactly; the outer
            // (Object) cast provides the return type.
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(left, right);
        } catch (Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * Caches OperatorSupport.bootstrap in slot 3; its signature ends in a primitive int rather
     * than Object[].
     */
    private static MethodHandle operatorHandle() {
        Linkage linked = Linkage.cells.get(3);

        if (linked == null) {
            try {
                linked = Linkage.keep(3, MethodHandles.lookup().findStatic(
                        OperatorSupport.class,
                        "bootstrap",
                        operatorBootstrapType()
                ), null);
            } catch (java.lang.ReflectiveOperationException failure) {
                linked = Linkage.keep(3, null, Linkage.failure(failure));
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }

        return (MethodHandle) linked.get();
    }

    private static java.lang.invoke.MethodType operatorBootstrapType() {
        Class[] parameters = new Class[]{MethodHandles.Lookup.class, String.class, java.lang.invoke.MethodType.class, Integer.TYPE};

        return java.lang.invoke.MethodType.methodType(CallSite.class, parameters);
    }

    private static java.lang.invoke.MethodType binaryType() {
        Class[] parameters = new Class[]{Object.class, Object.class};

        return java.lang.invoke.MethodType.methodType(Object.class, parameters);
    }

    private static Object invokePlus(Object left, Object right) {
        Linkage linked = Linkage.cells.get(4);

        if (linked == null) {
            try {
                // Links "plus" in slot 4 for times only; upTo links its own plus site.
                linked = Linkage.keep(4, Linkage.site(
                        operatorHandle(),
                        MethodHandles.lookup(),
                        "plus",
                        binaryType(),
                        2
                ), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }

        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(left, right);
        } catch (Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * Links a closure call named "target" in slot 5. Its first parameter is typed
     * FunctionReference, which is why times casts the closure before calling.
     */
    private static Object invokeTargetForTimes(FunctionReference target, Object index) {
        Linkage linked = Linkage.cells.get(5);

        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(
                        closureCallHandle(),
                        MethodHandles.lookup(),
                        "target",
                        closureType(),
                        0
                ), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }

        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(target, index);
        } catch (Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * Caches ClosureCallSupport.bootstrap in slot 6, shared by the three closure-call sites.
     */
    private static MethodHandle closureCallHandle() {
        Linkage linked = Linkage.cells.get(6);

        if (linked == null) {
            try {
                linked = Linkage.keep(6, MethodHandles.lookup().findStatic(
                        ClosureCallSupport.class,
                        "bootstrap",
                        bootstrapType()
                ), null);
            } catch (java.lang.ReflectiveOperationException failure) {
                linked = Linkage.keep(6, null, Linkage.failure(failure));
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }

        return (MethodHandle) linked.get();
    }

    private static java.lang.invoke.MethodType closureType() {
        // A FunctionReference and one Object index returning Object; invokeExact needs the
        // caller's static types to match this exactly.
        Class[] parameters = new Class[]{FunctionReference.class, Object.class};

        return java.lang.invoke.MethodType.methodType(Object.class, parameters);
    }

    /**
     * Same conversion as slot 0 but a distinct site in slot 7, used only by upTo.
     */
    private static Object invokeClosureForUpTo(Object function) {
        Linkage linked = Linkage.cells.get(7);

        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(
                        functionCallHandle(),
                        MethodHandles.lookup(),
                        "_closureWithIndexArgument",
                        unaryType(),
                        0
                ), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }

        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(function);
        } catch (Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    private static Object invokeLessOrEquals(Object left, Object right) {
        Linkage linked = Linkage.cells.get(8);

        if (linked == null) {
            try {
                // Links the operator named "lessorequals" in slot 8 for the upTo bound check.
                linked = Linkage.keep(8, Linkage.site(
                        operatorHandle(),
                        MethodHandles.lookup(),
                        "lessorequals",
                        binaryType(),
                        2
                ), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }

        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(left, right);
        } catch (Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    private static Object invokePlusForUpTo(Object left, Object right) {
        Linkage linked = Linkage.cells.get(9);

        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.site(
                        operatorHandle(),
                        MethodHandles.lookup(),
                        "plus",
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

    private static Object invokeTargetForUpTo(FunctionReference target, Object index) {
        Linkage linked = Linkage.cells.get(10);

        if (linked == null) {
            try {
                // The closure-call site for upTo lives in slot 10, apart from times's slot 5 and
                // downTo's slot 14.
                linked = Linkage.keep(10, Linkage.site(
                        closureCallHandle(),
                        MethodHandles.lookup(),
                        "target",
                        closureType(),
                        0
                ), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }

        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(target, index);
        } catch (Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    private static Object invokeClosureForDownTo(Object function) {
        Linkage linked = Linkage.cells.get(11);

        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.site(
                        functionCallHandle(),
                        MethodHandles.lookup(),
                        "_closureWithIndexArgument",
                        unaryType(),
                        0
                ), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        }

        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(function);
        } catch (Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    private static Object invokeMoreOrEquals(Object left, Object right) {
        Linkage linked = Linkage.cells.get(12);

        if (linked == null) {
            try {
                // Links the operator named "moreorequals" in slot 12 for the downTo bound check.
                linked = Linkage.keep(12, Linkage.site(
                        operatorHandle(),
                        MethodHandles.lookup(),
                        "moreorequals",
                        binaryType(),
                        2
                ), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(12, null, error);
            }
        }

        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(left, right);
        } catch (Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    private static Object invokeMinus(Object left, Object right) {
        Linkage linked = Linkage.cells.get(13);

        if (linked == null) {
            try {
                // Links "minus" in slot 13; downTo is its only caller.
                linked = Linkage.keep(13, Linkage.site(
                        operatorHandle(),
                        MethodHandles.lookup(),
                        "minus",
                        binaryType(),
                        2
                ), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(13, null, error);
            }
        }

        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(left, right);
        } catch (Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    private static Object invokeTargetForDownTo(FunctionReference target, Object index) {
        Linkage linked = Linkage.cells.get(14);

        if (linked == null) {
            try {
                linked = Linkage.keep(14, Linkage.site(
                        closureCallHandle(),
                        MethodHandles.lookup(),
                        "target",
                        closureType(),
                        0
                ), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(14, null, error);
            }
        }

        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(target, index);
        } catch (Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    // Lazily linked call sites and bootstrap handles, one cell per site; a linkage failure is kept and rethrown.
    private static final class Linkage {

        /**
         * The 15 slots cover indices 0 to 14. A new site needs a larger array and an unused index.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(15);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * Stores only into an empty slot, then returns the slot's current content, which may be a
         * concurrent caller's result.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        /**
         * A cached failure is rethrown here on each use, never replaced by a fresh link attempt.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            } else {
                return this.value;
            }
        }

        /**
         * The bootstrap result must be a CallSite whose target type equals arguments[2], the
         * requested type. Any other outcome ends as a BootstrapMethodError, while Errors from the
         * bootstrap propagate unchanged.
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
         * Reuses a LinkageError cause directly; otherwise it maps the reflective exception kind to
         * the matching error, with IncompatibleClassChangeError as the default.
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

                // The original cause, or the exception itself when it has none, is attached so the
                // lookup failure stays visible.
                error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());

                return error;
            }
        }

        /**
         * The erased cast to T lets any Throwable, checked or not, propagate unchanged from the
         * invoke helpers.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
