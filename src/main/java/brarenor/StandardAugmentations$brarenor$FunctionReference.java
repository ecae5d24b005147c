/*
 * Gives a function reference three call styles: get with no arguments, and apply and accept with
 * any number of them. Each call goes through a Golo runtime dynamic call site rather than a direct
 * call. Each public method calls a private helper that, on first use, looks up a bootstrap method
 * in a Golo support class, builds a call site with it and caches it in the shared Linkage cell
 * table; later calls reuse that site's target. get first asks the reference whether it accepts
 * zero parameters and negates the answer through an operator site. Failed linkage is cached too,
 * so a site that cannot link fails the same way on every call.
 */
package brarenor;

import java.lang.invoke.CallSite;

import org.eclipse.golo.runtime.ClosureCallSupport;
import org.eclipse.golo.runtime.FunctionCallSupport;
import org.eclipse.golo.runtime.MethodInvocationSupport;
import org.eclipse.golo.runtime.OperatorSupport;

public class StandardAugmentations$brarenor$FunctionReference {

    /**
     * Runs the reference with no arguments, but only if it accepts exactly zero. For example, a
     * reference taking two parameters makes acceptArity give false, not turns that into true, and
     * the method throws.
     */
    public static Object get(Object self) throws Throwable {
        // The answer from not is cast to Boolean. On the failing path, whatever
        // unsupportedOperation returns is cast to Throwable and thrown.
        if ((Boolean) not(acceptArity(self, 0))) {
            throw (Throwable) unsupportedOperation(
                "`get` must be called on function accepting 0 parameter");
        }
        return thisDynamic(((FunctionReference) self));
    }

    /**
     * The varargs arrive as one Object[], which is passed as a single second value to the "invoke"
     * site.
     */
    public static Object apply(Object self, Object... arguments) {
        return invokeForApply(self, arguments);
    }

    /**
     * Same path as apply, but through its own cell 9, so apply and accept link and cache
     * separately.
     */
    public static Object accept(Object self, Object... arguments) {
        return invokeForAccept(self, arguments);
    }

    /**
     * Builds a new array on each call, with the names in the order shown.
     */
    public static String[] $imports() {
        return new String[] { "java.lang", "brarenor.Predefined", "brarenor.StandardAugmentations", "brarenor" };
    }

    /**
     * Reads cell 0. If it is empty, builds the "not" site from the operator bootstrap with type
     * (Object)Object and trailing int 1, then stores the site, or stores the LinkageError if
     * linking fails. Every later call reuses whatever the cell holds.
     */
    private static Object not(Object operand) {
        Linkage $linked = Linkage.cells.get(0);
        if ($linked == null) {
            try {
                $linked = Linkage.keep(0, Linkage.site(operatorBootstrap(),
                    java.lang.invoke.MethodHandles.lookup(), "not", objectToObjectType(), 1));
            } catch (LinkageError $error$) {
                $linked = Linkage.keep(0, $error$);
            }
        }
        try {
            // invokeExact needs the exact (Object)Object type, which Linkage.site has already
            // checked against the site's target.
            return (Object) ((CallSite) $linked.get()).getTarget().invokeExact(operand);
        } catch (java.lang.Throwable $error$) {
            // Any throwable from the target, checked or not, is rethrown unchanged through pass.
            throw Linkage.pass($error$);
        }
    }

    /**
     * Cell 1 caches the handle to OperatorSupport.bootstrap. A reflective failure is turned into a
     * matching LinkageError by failure, so it can be cached and rethrown like other linkage
     * errors.
     */
    private static java.lang.invoke.MethodHandle operatorBootstrap() {
        Linkage $linked = Linkage.cells.get(1);
        if ($linked == null) {
            try {
                $linked = Linkage.keep(1, java.lang.invoke.MethodHandles.lookup().findStatic(
                    OperatorSupport.class, "bootstrap", bootstrapType()));
            } catch (java.lang.ReflectiveOperationException $reflective$error$) {
                $linked = Linkage.keep(1, Linkage.failure($reflective$error$));
            } catch (LinkageError $error$) {
                $linked = Linkage.keep(1, $error$);
            }
        }
        return ((java.lang.invoke.MethodHandle) $linked.get());
    }

    private static java.lang.invoke.MethodType bootstrapType() {
        // findStatic matches exact types, so this must be (Lookup, String, MethodType,
        // int)CallSite for the operator bootstrap to be found.
        return java.lang.invoke.MethodType.methodType(java.lang.invoke.CallSite.class,
            new java.lang.Class[] {
                java.lang.invoke.MethodHandles.Lookup.class, java.lang.String.class,
                java.lang.invoke.MethodType.class, int.class });
    }

    private static java.lang.invoke.MethodType objectToObjectType() {
        return java.lang.invoke.MethodType.methodType(java.lang.Object.class,
            new java.lang.Class[] { java.lang.Object.class });
    }

    /**
     * Cell 2 holds a site named "acceptArity" from the method-invocation bootstrap, with 0 as its
     * trailing bootstrap argument; the arity to test is passed at call time.
     */
    private static Object acceptArity(Object function, Object arity) {
        Linkage $linked = Linkage.cells.get(2);
        if ($linked == null) {
            try {
                $linked = Linkage.keep(2, Linkage.site(methodInvocationBootstrap(),
                    java.lang.invoke.MethodHandles.lookup(), "acceptArity", twoObjectsType(), 0));
            } catch (LinkageError $error$) {
                $linked = Linkage.keep(2, $error$);
            }
        }
        try {
            return (Object) ((CallSite) $linked.get()).getTarget().invokeExact(function, arity);
        } catch (java.lang.Throwable $error$) {
            throw Linkage.pass($error$);
        }
    }

    /**
     * Cell 3 is shared by the acceptArity, apply and accept sites, so the handle is looked up once
     * for all three.
     */
    private static java.lang.invoke.MethodHandle methodInvocationBootstrap() {
        Linkage $linked = Linkage.cells.get(3);
        if ($linked == null) {
            try {
                $linked = Linkage.keep(3, java.lang.invoke.MethodHandles.lookup().findStatic(
                    MethodInvocationSupport.class, "bootstrap", bootstrapWithVarargsType()));
            } catch (java.lang.ReflectiveOperationException $reflective$error$) {
                $linked = Linkage.keep(3, Linkage.failure($reflective$error$));
            } catch (LinkageError $error$) {
                $linked = Linkage.keep(3, $error$);
            }
        }
        return ((java.lang.invoke.MethodHandle) $linked.get());
    }

    private static java.lang.invoke.MethodType bootstrapWithVarargsType() {
        // The last parameter is Object[]: invokeWithArguments in Linkage.site collects trailing
        // values into it.
        return java.lang.invoke.MethodType.methodType(java.lang.invoke.CallSite.class,
            new java.lang.Class[] {
                java.lang.invoke.MethodHandles.Lookup.class, java.lang.String.class,
                java.lang.invoke.MethodType.class, java.lang.Object[].class });
    }

    private static java.lang.invoke.MethodType twoObjectsType() {
        return java.lang.invoke.MethodType.methodType(java.lang.Object.class,
            new java.lang.Class[] { java.lang.Object.class, java.lang.Object.class });
    }

    /**
     * Cell 4 holds a function-call site named "UnsupportedOperationException", called with the
     * message. Its result is whatever the resolved function returns.
     */
    private static Object unsupportedOperation(Object message) {
        Linkage $linked = Linkage.cells.get(4);
        if ($linked == null) {
            try {
                $linked = Linkage.keep(4, Linkage.site(functionCallBootstrap(),
                    java.lang.invoke.MethodHandles.lookup(), "UnsupportedOperationException",
                    objectToObjectType(), 0));
            } catch (LinkageError $error$) {
                $linked = Linkage.keep(4, $error$);
            }
        }
        try {
            return (Object) ((CallSite) $linked.get()).getTarget().invokeExact(message);
        } catch (java.lang.Throwable $error$) {
            throw Linkage.pass($error$);
        }
    }

    private static java.lang.invoke.MethodHandle functionCallBootstrap() {
        Linkage $linked = Linkage.cells.get(5);
        if ($linked == null) {
            try {
                $linked = Linkage.keep(5, java.lang.invoke.MethodHandles.lookup().findStatic(
                    FunctionCallSupport.class, "bootstrap", bootstrapWithVarargsType()));
            } catch (java.lang.ReflectiveOperationException $reflective$error$) {
                $linked = Linkage.keep(5, Linkage.failure($reflective$error$));
            } catch (LinkageError $error$) {
                $linked = Linkage.keep(5, $error$);
            }
        }
        return ((java.lang.invoke.MethodHandle) $linked.get());
    }

    /**
     * Cell 6 holds a closure-call site named "this". Its type carries only the reference, so the
     * reference is invoked with no arguments.
     */
    private static Object thisDynamic(FunctionReference function) {
        Linkage $linked = Linkage.cells.get(6);
        if ($linked == null) {
            try {
                $linked = Linkage.keep(6, Linkage.site(closureCallBootstrap(),
                    java.lang.invoke.MethodHandles.lookup(), "this", functionReferenceToObjectType(), 0));
            } catch (LinkageError $error$) {
                $linked = Linkage.keep(6, $error$);
            }
        }
        try {
            return (Object) ((CallSite) $linked.get()).getTarget().invokeExact(function);
        } catch (java.lang.Throwable $error$) {
            throw Linkage.pass($error$);
        }
    }

    private static java.lang.invoke.MethodHandle closureCallBootstrap() {
        Linkage $linked = Linkage.cells.get(7);
        if ($linked == null) {
            try {
                $linked = Linkage.keep(7, java.lang.invoke.MethodHandles.lookup().findStatic(
                    ClosureCallSupport.class, "bootstrap", bootstrapWithVarargsType()));
            } catch (java.lang.ReflectiveOperationException $reflective$error$) {
                $linked = Linkage.keep(7, Linkage.failure($reflective$error$));
            } catch (LinkageError $error$) {
                $linked = Linkage.keep(7, $error$);
            }
        }
        return ((java.lang.invoke.MethodHandle) $linked.get());
    }

    private static java.lang.invoke.MethodType functionReferenceToObjectType() {
        // The parameter is FunctionReference rather than Object, which is why get casts self
        // before calling thisDynamic.
        return java.lang.invoke.MethodType.methodType(java.lang.Object.class,
            new java.lang.Class[] { FunctionReference.class });
    }

    /**
     * Cell 8 holds an "invoke" site whose second value is the whole argument array from apply.
     */
    private static Object invokeForApply(Object function, Object arguments) {
        Linkage $linked = Linkage.cells.get(8);
        if ($linked == null) {
            try {
                $linked = Linkage.keep(8, Linkage.site(methodInvocationBootstrap(),
                    java.lang.invoke.MethodHandles.lookup(), "invoke", twoObjectsType(), 0));
            } catch (LinkageError $error$) {
                $linked = Linkage.keep(8, $error$);
            }
        }
        try {
            return (Object) ((CallSite) $linked.get()).getTarget().invokeExact(function, arguments);
        } catch (java.lang.Throwable $error$) {
            throw Linkage.pass($error$);
        }
    }

    /**
     * Same shape as invokeForApply but cached in cell 9.
     */
    private static Object invokeForAccept(Object function, Object arguments) {
        Linkage $linked = Linkage.cells.get(9);
        if ($linked == null) {
            try {
                $linked = Linkage.keep(9, Linkage.site(methodInvocationBootstrap(),
                    java.lang.invoke.MethodHandles.lookup(), "invoke", twoObjectsType(), 0));
            } catch (LinkageError $error$) {
                $linked = Linkage.keep(9, $error$);
            }
        }
        try {
            return (Object) ((CallSite) $linked.get()).getTarget().invokeExact(function, arguments);
        } catch (java.lang.Throwable $error$) {
            throw Linkage.pass($error$);
        }
    }

    // Lazily resolved call sites and bootstrap handles, one cell each; a linkage failure is kept and rethrown.
    private static final class Linkage {
        /**
         * Holds ten slots, indexes 0 to 9, one for each helper above; a null slot means not yet
         * linked. A new helper needs its own index and a larger array.
         */
        static final java.util.concurrent.atomic.AtomicReferenceArray<Linkage> cells = new java.util.concurrent.atomic.AtomicReferenceArray<>(
            10);
        /**
         * Each keep overload sets one of value or error and leaves the other null.
         */
        final Object value;
        final java.lang.LinkageError error;

        Linkage(Object value, java.lang.LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int cell, Object value) {
            return keep(cell, value, null);
        }

        static Linkage keep(int cell, java.lang.LinkageError error) {
            return keep(cell, null, error);
        }

        /**
         * The first writer wins. If two threads both find cell 2 empty and each builds a site,
         * only the first is stored, and both return the stored one, so every caller shares one
         * site.
         */
        static Linkage keep(int cell, Object value, java.lang.LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        /**
         * A stored error is thrown again on every call, so a failed link never retries.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * The arguments are expected to be lookup, name, type and extras. The result must be a
         * CallSite whose target type equals arguments[2]; otherwise a ClassCastException or
         * WrongMethodTypeException is raised and then wrapped.
         */
        static CallSite site(java.lang.invoke.MethodHandle bootstrap, Object... arguments) {
            try {
                Object value = bootstrap.invokeWithArguments(arguments);
                if (!(value instanceof CallSite)) {
                    throw new java.lang.ClassCastException();
                }
                if (!((CallSite) value).getTarget().type().equals(arguments[2])) {
                    throw new java.lang.invoke.WrongMethodTypeException();
                }
                return (CallSite) value;
            } catch (java.lang.Error $error$) {
                throw $error$;
            } catch (java.lang.Throwable $thrown$) {
                throw new java.lang.BootstrapMethodError($thrown$);
            }
        }

        /**
         * Requires a bootstrap with at least two parameters whose first is Lookup. The bootstrap's
         * result is passed through an identity handle of the class in arguments[2], which converts
         * or rejects it for that class.
         */
        static Object constant(java.lang.invoke.MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != java.lang.invoke.MethodHandles.Lookup.class) {
                    throw new java.lang.BootstrapMethodError();
                }
                return java.lang.invoke.MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (java.lang.Error $error$) {
                throw $error$;
            } catch (java.lang.Throwable $thrown$) {
                throw new java.lang.BootstrapMethodError($thrown$);
            }
        }

        /**
         * Reuses a LinkageError cause when there is one. Otherwise it maps by kind: for example, a
         * NoSuchMethodException with no cause becomes a NoSuchMethodError whose cause is that
         * exception. Kinds not listed fall back to IncompatibleClassChangeError.
         */
        static java.lang.LinkageError failure(java.lang.ReflectiveOperationException e) {
            if (e.getCause() instanceof java.lang.LinkageError) {
                return (java.lang.LinkageError) e.getCause();
            }
            java.lang.LinkageError $error$ = new java.lang.IncompatibleClassChangeError(e.getMessage());
            if (e instanceof java.lang.IllegalAccessException) {
                $error$ = new java.lang.IllegalAccessError(e.getMessage());
            }
            if (e instanceof java.lang.NoSuchMethodException) {
                $error$ = new java.lang.NoSuchMethodError(e.getMessage());
            }
            if (e instanceof java.lang.NoSuchFieldException) {
                $error$ = new java.lang.NoSuchFieldError(e.getMessage());
            }
            $error$.initCause(e.getCause() == null ? e : e.getCause());
            return $error$;
        }

        /**
         * Throws t as is, checked or not, without declaring it. The RuntimeException return type
         * lets callers write throw Linkage.pass(e) and still satisfy Java's definite-return rules.
         */
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(java.lang.Throwable t) throws T {
            throw (T) t;
        }
    }
}
