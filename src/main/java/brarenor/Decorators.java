/*
 * Builds function decorators and the small checker functions they use: hooks around a call, checks
 * on arguments and results, memoization, and logging. Each public method returns a
 * FunctionReference to one of the private closure_N methods with its leading arguments bound.
 * Applying a decorator to a function binds that function too, and yields a varargs reference whose
 * last closure does the real work on every call. Every dynamic operation (method call, operator,
 * function call, closure reference, class reference) goes through a private helper that owns a
 * fixed cell in Linkage. There the Golo runtime's bootstrap links the call site once, and the site
 * is then reused. Each helper calls the linked target with invokeExact, so its Java signature must
 * match the MethodType it links with.
 */
package brarenor;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.function.Supplier;

import org.eclipse.golo.runtime.ClassReferenceSupport;
import org.eclipse.golo.runtime.ClosureCallSupport;
import org.eclipse.golo.runtime.ClosureReferenceSupport;
import org.eclipse.golo.runtime.FunctionCallSupport;
import org.eclipse.golo.runtime.MethodInvocationSupport;
import org.eclipse.golo.runtime.OperatorSupport;

public class Decorators {
  /**
   * Lists the modules this one imports. A new array is built on every call, so a caller changing
   * it affects nothing here.
   */
  public static String[] $imports() { return new String[] { "brarenor", "brarenor.Predefined", "brarenor.StandardAugmentations", "java.lang"}; }
  /**
   * No augmentations are defined or applied, so this accessor and the two below it return empty
   * arrays.
   */
  public static String[] $augmentations() { return new String[] {}; }
  public static String[] $augmentationApplications() { return new String[] {}; }
  /**
   * Every index n falls to the default branch and gets an empty array.
   */
  public static String[] $augmentationApplications(int n) {
    switch(n) {
      default: return new String[] {};
    }
  }

  /**
   * Provides a hook context for use with `withContext`, independent from the function to execute.
   *
   * The context is a dynamic object defining four functions:
   *
   *  * entry: applied to the function arguments before the call (returns them unchanged by default)
   *  * exit: applied to the function result on success (returns it unchanged by default)
   *  * catcher: applied to the exception on failure (rethrows it by default)
   *  * finallizer: called after the function, whatever the outcome (does nothing by default)
   */
  public static Object defaultContext() {
    // Builds the object inside out: the empty dynamic object gets entry first, then exit, catcher
    // and finallizer. Each define call's result feeds the next, so define must hand back the
    // object it was called on. The defaults are closure_1 to closure_4, whose first parameter is
    // the owning object; that is why entry and exit take two parameters and finallizer takes one.
    return defineFinallizer(
        defineCatcher(
            defineExit(
                defineEntry(
                    newDynamicObject(),
                    "entry", defaultEntryFunction()),
                "exit", defaultExitFunction()),
            "catcher", defaultCatcherFunction()),
        "finallizer", defaultFinallizerFunction());
  }

  /**
   * Provides a function decoration mechanism.
   * It is used in conjunction with a context (see `defaultContext`) whose entry, exit, catcher and
   * finallizer functions are called around the decorated function.
   */
  public static Object withContext(final Object context) {
    // Binds context as the first argument of closure_5, which leaves a one-argument decorator:
    // applying it to a function gives closure_6 with context and function bound. The hooks are
    // looked up on context at every call, so redefining them later also affects functions already
    // decorated.
    return withContextFunction().insertArguments(0, context);
  }

  /**
   * Runs each precondition on the argument at the same position and ignores what the test returns,
   * so a test can fail only by throwing. The loop stops at the shorter sequence: with three tests
   * and two arguments, i takes 0 and 1 and the third test never runs; with two tests and three
   * arguments, the third argument goes unchecked.
   */
  private static Object _apply_tests_(final Object tests, final Object args) {
    // i stays a boxed Object, so the comparison, the min of the two lengths and the increment all
    // go through dynamic operator and function call sites instead of int arithmetic. Both lengths
    // are asked for again on every pass.
    for (Object i = 0; ((Boolean) lessOp(i, minOp(testsLength(tests), argsLength(args)))); i = incrementOp(i, 1)) {
          // Each element of tests must be a FunctionReference, or the cast throws
          // ClassCastException before the test runs.
          invokeAnonymous(((FunctionReference) testAt(tests, i)), argAt(args, i));
    }
    // Returns null because closure_8 only cares whether a test threw.
    return null;
  }

  /**
   * A function decorator that transform a function into a version where the parameters are checked by
   * given preconditions, each one applied to the argument at the same position.
   *
   * Preconditions are functions that should throw an exception on failure.
   * You may use the helper reference-producing functions from this module.
   */
  public static Object checkArguments(final Object... preTests) {
    // preTests is wrapped in a one-element array because insertArguments takes Object varargs.
    // Passing the array itself would spread its tests into separate bound arguments; the wrapper
    // binds the whole array as the single preTests parameter of closure_7.
    return checkArgumentsFunction().insertArguments(0, new Object[] {preTests});
  }

  /**
   * A function decorator that transform a function into a version where the result is checked by
   * a given postcondition.
   *
   * A postcondition is a function that should throw an exception on failure.
   */
  public static Object checkResult(final Object postTest) {
    // Binds the postcondition into closure_9. Applying the result to a function binds that
    // function as well and yields closure_10, which calls the function before testing its result.
    return checkResultFunction().insertArguments(0, postTest);
  }

  /**
   * Returns a reference to use with checkResult or checkArguments, based on an arbitrary message and predicate.
   */
  public static Object asChecker(final Object f, final Object m) {
    // Binds the predicate and the message as the first two parameters of closure_11, leaving value
    // as the only parameter the returned checker takes.
    return asCheckerFunction().insertArguments(0, f, m);
  }

  /**
   * Builds a reference for use with checkArguments/checkResult that check if the value is of the given type.
   */
  public static Object isOfType(final Object t) {
    // The returned checker tests each value against t with the oftype operator. On a mismatch it
    // names the type through getName, so t is expected to be a Class.
    return isOfTypeFunction().insertArguments(0, t);
  }

  /**
   * Builds a reference for use with checkArguments/checkResult that check if the value is greater than a given one.
   */
  public static Object greaterThan(final Object m) {
    // The returned checker uses the strict more operator, so an equal value fails: greaterThan(0)
    // rejects 0 and accepts 1.
    return greaterThanFunction().insertArguments(0, m);
  }

  /**
   * Builds a reference for use with checkArguments/checkResult that check if the value is less than a given one.
   */
  public static Object lessThan(final Object m) {
    // Mirrors greaterThan with the less operator: lessThan(5) accepts 4 and rejects 5.
    return lessThanFunction().insertArguments(0, m);
  }

  /**
   * Builds a reference for use with checkArguments/checkResult that check if the value is a collection/string of a given length.
   */
  public static Object lengthIs(final Object l) {
    // The returned checker calls length() on the value and compares the result with l through the
    // equals operator, so l must compare equal to whatever length() returns.
    return lengthIsFunction().insertArguments(0, l);
  }

  /**
   * Reference for no pre-condition check
   */
  public static Object any() {
    // closure_16 returns its argument untouched, so it can fill a position in checkArguments that
    // needs no check.
    return anyFunction();
  }

  /**
   * Reference for number check
   */
  public static Object isNumber() {
    // closure_17 accepts a value only if it is of type Integer, Long, Double or Float; a value of
    // any other type fails the check.
    return isNumberFunction();
  }

  /**
   * Reference for string check
   */
  public static Object isString() {
    // Calls isOfType through a function call site rather than directly, so the name is resolved at
    // run time. The argument is the class the String class reference site links to.
    return isOfTypeOp(stringClass());
  }

  /**
   * Is not-null
   */
  public static Object isNotNull() {
    // closure_18 hands the value to requireNotNull and returns it unchanged once that call
    // returns.
    return isNotNullFunction();
  }

  /**
   * Is positive
   */
  public static Object isPositive() {
    // greaterThan(0) through a dynamic call site; 0 itself fails because the comparison is strict.
    return greaterThanOp(0);
  }

  /**
   * Is negative
   */
  public static Object isNegative() {
    // lessThan(0) through a dynamic call site; 0 fails here too, so neither isPositive nor
    // isNegative accepts zero.
    return lessThanOp(0);
  }

  /**
   * Non-persisted decorator that remembers the results of the decorated function, keyed on the function
   * and its arguments, in order to return them on subsequent invocations with the same arguments.
   * It should only be used on pure functions.
   *
   * There is no way to call the decorated function without memoizing its results.
   */
  public static Object memoizer() {
    // Each memoizer call creates its own map. That map is shared by every function decorated with
    // the returned decorator and lives as long as those references do; two separate memoizer calls
    // never share results.
    Object cache = predefinedMapOp();
    // Applying the decorator to a function yields closure_20 with this cache and that function
    // bound.
    return memoizerFunction().insertArguments(0, cache);
  }

  /**
   * Provides a function taking the messages to log before and after the call, and returning a decorator
   * that passes them to the given logger function.
   */
  public static Object loggerDecorator(final Object logger) {
    // The result takes a message for before the call and one for after (closure_21). Applying it
    // gives a decorator that takes the function (closure_22), which in turn produces the logging
    // wrapper (closure_23).
    return loggerFunction().insertArguments(0, logger);
  }

  /**
   * Provides a logger decorator that prints the messages, surrounded by the given prefix and suffix.
   */
  public static Object printLoggerDecorator(final Object prefix, final Object suffix) {
    // closure_24, bound to prefix and suffix, becomes the logger and is passed to loggerDecorator
    // through a dynamic call. With prefix "[" and suffix "]", logging "start" prints "[start]".
    return loggerDecoratorOp(printLoggerFunction().insertArguments(0, prefix, suffix));
  }

  private static Object __$$_golo$compiler$sugar_closure_1(final Object self, final Object args) {
    // Default entry: hands the collected arguments to the function unchanged.
    return args;
  }

  private static Object __$$_golo$compiler$sugar_closure_2(final Object self, final Object result) {
    // Default exit: leaves the function's result unchanged.
    return result;
  }

  private static Object __$$_golo$compiler$sugar_closure_3(final Object self, final Object failure) throws Throwable {
    // Default catcher rethrows, so with the default context a failure reaches the caller after the
    // finallizer has run.
    throw ((Throwable) failure);
  }

  private static Object __$$_golo$compiler$sugar_closure_4(final Object self) {
    // Default finallizer does nothing and returns null.
    return null;
  }

  private static Object __$$_golo$compiler$sugar_closure_5(final Object context, final Object fun) {
    // Binds context and fun into closure_6 and makes it a varargs collector. The decorated
    // function can then be called with any number of plain arguments, which arrive as the args
    // array.
    return decoratorFunction().insertArguments(0, context, fun).asVarargsCollector(Object[].class);
  }

  private static Object __$$_golo$compiler$sugar_closure_6(final Object context, final Object fun, final Object... args) {
    // result stays null until exit returns, so a failure in entry, in the function or in exit
    // leaves it null.
    Object result = null;
    try {
          // Per call: entry gets the argument array, what it returns goes to the function's
          // invoke, and exit transforms the function's return value. The hooks are called as
          // methods on context, so a context lacking one of them fails inside this try and reaches
          // the catcher like any other failure.
          result = exitOp(context, invokeOp(fun, entryOp(context, args)));
    } catch (Throwable e) {
          // The inner finally runs the finallizer even when the catcher throws, as the default
          // catcher does; the catcher's exception then propagates after the finallizer.
          try {
            catcherOp(context, e);
          } finally {
            finallizerOp(context);
          }
          // A catcher that returns normally swallows the failure. The caller then receives null,
          // since result was never set and whatever the catcher returned is discarded.
          return result;
    }
    // On success the finallizer runs after exit, through its own call site. If it throws, the
    // computed result is lost and the exception reaches the caller.
    finallizerEndOp(context);
    return result;
  }

  private static Object __$$_golo$compiler$sugar_closure_7(final Object preTests, final Object fun) {
    // Same shape as closure_5: binds the tests and the function into closure_8 as a varargs
    // collector.
    return preTestsFunction().insertArguments(0, preTests, fun).asVarargsCollector(Object[].class);
  }

  private static Object __$$_golo$compiler$sugar_closure_8(final Object preTests, final Object fun, final Object... args) {
    // Tests run before the function, so a failing precondition throws and the function is never
    // called.
    applyTestsOp(preTests, args);
    // Calls invoke on fun with the whole argument array, the same way closure_6 hands over its
    // arguments.
    return invokeFunOp(fun, args);
  }

  private static Object __$$_golo$compiler$sugar_closure_9(final Object postTest, final Object fun) {
    // Binds the postcondition and the function into closure_10 as a varargs collector.
    return postTestFunction().insertArguments(0, postTest, fun).asVarargsCollector(Object[].class);
  }

  private static Object __$$_golo$compiler$sugar_closure_10(final Object postTest, final Object fun, final Object... args) {
    // The function runs first, and its result, even null, goes to the postcondition.
    Object result = invokeResultOp(fun, args);
    // The postcondition's return value is ignored and the function's result is returned, so only a
    // thrown exception rejects a result.
    postTestOp(((FunctionReference) postTest), result);
    return result;
  }

  private static Object __$$_golo$compiler$sugar_closure_11(final Object f, final Object message, final Object value) {
    // The predicate's result becomes the condition passed to require. The message is value, a
    // space, then message, and it is built on every call even when the check passes: value 5 with
    // message "must be even" gives "5 must be even".
    requireChecked(fOp(((FunctionReference) f), value), checkedMessage(checkedMessageStart(value, " "), message));
    return value;
  }

  private static Object __$$_golo$compiler$sugar_closure_12(final Object type, final Object value) {
    // oftype decides the check, and the message appends the type's getName. For a value 3 and the
    // class of String, it reads "3 is not a java.lang.String".
    requireOfType(isOfGivenType(value, type), ofTypeMessage(ofTypeMessageStart(value, " is not a "), nameOp(type)));
    return value;
  }

  private static Object __$$_golo$compiler$sugar_closure_13(final Object m, final Object value) {
    // Both message parts are joined before require is called; for value 0 and m 0 the message
    // reads "0 is not greater than 0".
    requireGreater(moreOp(value, m), greaterMessage(greaterMessageStart(value, " is not greater than "), m));
    return value;
  }

  private static Object __$$_golo$compiler$sugar_closure_14(final Object m, final Object value) {
    // Same construction with the less operator; for value 7 and m 5 the message reads "7 is not
    // less than 5".
    requireLess(lessCheck(value, m), lessMessage(lessMessageStart(value, " is not less than "), m));
    return value;
  }

  private static Object __$$_golo$compiler$sugar_closure_15(final Object l, final Object value) {
    // length() is called on value before the message is built, so a value without a length method
    // fails there rather than in require. For "abc" and l 2, the message reads "length of abc is
    // not 2".
    requireLength(equalsOp(lengthOf(value), l), lengthMessage(lengthMessageMiddle(lengthMessageStart("length of ", value), " is not "), l));
    return value;
  }

  private static Object __$$_golo$compiler$sugar_closure_16(final Object value) {
    // Identity closure returned by any; it never throws.
    return value;
  }

  private static Object __$$_golo$compiler$sugar_closure_17(final Object value) {
    // || stops at the first matching type, so a Long never reaches the Double and Float tests.
    // Each oftype result is cast to Boolean, so the operator must yield a Boolean.
    requireNumber(((Boolean) isInteger(value, integerClass())).booleanValue()
        || ((Boolean) isLong(value, longClass())).booleanValue()
        || ((Boolean) isDouble(value, doubleClass())).booleanValue()
        || ((Boolean) isFloat(value, floatClass())).booleanValue(), numberMessage(value, " is not a number"));
    return value;
  }

  private static Object __$$_golo$compiler$sugar_closure_18(final Object value) {
    // Only a non-null value gets past requireNotNull; the value is then returned as is.
    requireNotNullOp(value);
    return value;
  }

  private static Object __$$_golo$compiler$sugar_closure_19(final Object cache, final Object fun) {
    // Binds the shared cache and fun into closure_20 as a varargs collector.
    return memoizerCacheFunction().insertArguments(0, cache, fun).asVarargsCollector(Object[].class);
  }

  private static Object __$$_golo$compiler$sugar_closure_20(final Object cache, final Object fun, final Object... args) {
    // The key pairs the function's hash code with a Tuple of the arguments, so one cache can hold
    // results for several functions. Two calls whose argument Tuples compare equal share an entry:
    // f(1, 2) called twice builds equal keys.
    Object key = tupleOp(hashCodeOp(fun), tupleFactory(args));
    // Uses containsKey rather than checking get for null, so a null result is also cached and the
    // function is not called again for those arguments.
    if (((Boolean) notOp(containsKeyOp(cache, key)))) {
          // If the function throws, nothing is added and the exception propagates, so the next
          // call with the same arguments tries the function again.
          addOp(cache, key, invokeCacheOp(fun, args));
    }
    // Reads back from the cache even right after storing, so the caller gets whatever the map
    // holds for the key.
    return cacheGet(cache, key);
  }

  private static Object __$$_golo$compiler$sugar_closure_21(final Object logger, final Object msgBefore, final Object msgAfter) {
    // Binds logger, msgAfter, msgBefore in that order because closure_22 declares its parameters
    // in that order; the same order carries on into closure_23.
    return loggerAroundFunction().insertArguments(0, logger, msgAfter, msgBefore);
  }

  private static Object __$$_golo$compiler$sugar_closure_22(final Object logger, final Object msgAfter, final Object msgBefore, final Object func) {
    // func comes first here because closure_23 takes it before the logger and the messages. The
    // varargs collector gathers the decorated function's own call arguments.
    return loggerInvokeFunction().insertArguments(0, func, logger, msgAfter, msgBefore).asVarargsCollector(Object[].class);
  }

  private static Object __$$_golo$compiler$sugar_closure_23(final Object func, final Object logger, final Object msgAfter, final Object msgBefore, final Object... args) {
      // A message is logged only when it is neither null nor the empty string, so passing null or
      // "" for one side logs just the other side.
      if (((Boolean) isntBefore(msgBefore, null)).booleanValue() && ((Boolean) notequalsBefore(msgBefore, "")).booleanValue()) {
        logBefore(((FunctionReference) logger), msgBefore);
      }
      // If func throws, the exception propagates and the after message is never logged.
      Object res = invokeLoggerOp(func, args);
      if (((Boolean) isntAfter(msgAfter, null)).booleanValue() && ((Boolean) notequalsAfter(msgAfter, "")).booleanValue()) {
        logAfter(((FunctionReference) logger), msgAfter);
      }
      // The logger's return values are discarded; the caller receives func's result.
      return res;
  }

  private static Object __$$_golo$compiler$sugar_closure_24(final Object prefix, final Object suffix, final Object msg) {
    // Builds prefix + msg + suffix with two plus operations, then prints it with println; the
    // logger returns null.
    printlnOp(printedMessage(printedMessageStart(prefix, msg), suffix));
    return null;
  }

  // linkage bootstraps

  private static MethodHandle methodInvocationBootstrap() {
    // Each bootstrap handle has its own Linkage cell: 1, 6, 8, 14, 20 and 34. No call site below
    // uses these numbers, so handles and sites never collide in the shared array.
    return Linkage.bootstrap(1, MethodInvocationSupport.class, bootstrapType());
  }

  private static MethodHandle functionCallBootstrap() {
    // Function call bootstrap from the Golo runtime, used for calls by name such as require,
    // println and java#lang#Math#min.
    return Linkage.bootstrap(6, FunctionCallSupport.class, bootstrapType());
  }

  private static MethodHandle closureReferenceBootstrap() {
    // The closure reference bootstrap takes the closure name, the owning class name and two ints.
    // At every site below, those ints equal the closure's fixed parameter count, then 1 if it ends
    // in varargs and 0 if not. For example, closure_6 (context, fun, then args) is linked with 2
    // and 1.
    return Linkage.bootstrap(8, ClosureReferenceSupport.class, closureReferenceBootstrapType());
  }

  private static MethodHandle operatorBootstrap() {
    // The operator bootstrap's int equals the operator's arity at every site below: 2 for less,
    // plus, oftype, more, equals, isnt and notequals, and 1 for not.
    return Linkage.bootstrap(14, OperatorSupport.class, operatorBootstrapType());
  }

  private static MethodHandle closureCallBootstrap() {
    // Closure call bootstrap, used wherever a FunctionReference is called directly with one
    // argument.
    return Linkage.bootstrap(20, ClosureCallSupport.class, bootstrapType());
  }

  private static MethodHandle classReferenceBootstrap() {
    // Class reference bootstrap that resolves a type name such as Integer to its Class at link
    // time.
    return Linkage.bootstrap(34, ClassReferenceSupport.class, classReferenceBootstrapType());
  }

  private static MethodType bootstrapType() {
    // Shape shared by the method invocation, function call and closure call bootstraps: lookup,
    // name, call type, then an Object[] of extra arguments.
    Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class, Object[].class};
    return MethodType.methodType(CallSite.class, parameters);
  }

  private static MethodType threeArgsType() {
    // threeArgsType and the other Object-only types describe the call sites themselves. site()
    // checks each linked target against them, which is what makes the helpers' invokeExact with
    // these exact Java signatures valid.
    Class<?>[] parameters = {Object.class, Object.class, Object.class};
    return MethodType.methodType(Object.class, parameters);
  }

  private static MethodType noArgsType() {
    Class<?>[] parameters = {};
    return MethodType.methodType(Object.class, parameters);
  }

  private static MethodType closureReferenceBootstrapType() {
    // Closure reference bootstraps also receive the owning class name and the two int flags after
    // the standard three arguments.
    Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class, String.class, int.class, int.class};
    return MethodType.methodType(CallSite.class, parameters);
  }

  private static MethodType functionReferenceType() {
    // Type of every closure reference site: no arguments, a FunctionReference out, matching the
    // helpers' FunctionReference casts.
    Class<?>[] parameters = {};
    return MethodType.methodType(FunctionReference.class, parameters);
  }

  private static MethodType operatorBootstrapType() {
    // Operator bootstraps get the arity int after lookup, name and type.
    Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class, int.class};
    return MethodType.methodType(CallSite.class, parameters);
  }

  private static MethodType twoArgsType() {
    Class<?>[] parameters = {Object.class, Object.class};
    return MethodType.methodType(Object.class, parameters);
  }

  private static MethodType oneArgType() {
    Class<?>[] parameters = {Object.class};
    return MethodType.methodType(Object.class, parameters);
  }

  private static MethodType closureCallType() {
    // Closure calls take the callee typed as FunctionReference. That is why the closure-call
    // helpers declare that parameter type and their callers cast to it.
    Class<?>[] parameters = {FunctionReference.class, Object.class};
    return MethodType.methodType(Object.class, parameters);
  }

  private static MethodType classReferenceBootstrapType() {
    Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
    return MethodType.methodType(CallSite.class, parameters);
  }

  private static MethodType classType() {
    // Type of class reference sites: no arguments, a Class out, matching the raw Class casts in
    // the class helpers.
    Class<?>[] parameters = {};
    return MethodType.methodType(Class.class, parameters);
  }

  private static Object defineFinallizer(Object target, Object key, Object value) {
    // Cell 0 holds this linked site; the lambda runs only while the cell is empty. The (Object)
    // cast and the parameter types must match threeArgsType exactly, and any Throwable, checked
    // ones included, is rethrown unchanged through pass.
    CallSite site = Linkage.callSite(0, () -> Linkage.site(methodInvocationBootstrap(), MethodHandles.lookup(), "define", threeArgsType(), 0));
    try {return (Object) site.getTarget().invokeExact(target, key, value);}catch(Throwable throwable){throw Linkage.pass(throwable);}
  }

  private static Object defineCatcher(Object target, Object key, Object value) {
    // The four define helpers differ only in their cells, so each define in defaultContext links
    // its own call site.
    CallSite site = Linkage.callSite(2, () -> Linkage.site(methodInvocationBootstrap(), MethodHandles.lookup(), "define", threeArgsType(), 0));
    try {return (Object) site.getTarget().invokeExact(target, key, value);}catch(Throwable throwable){throw Linkage.pass(throwable);}
  }

  private static Object defineExit(Object target, Object key, Object value) {
    CallSite site = Linkage.callSite(3, () -> Linkage.site(methodInvocationBootstrap(), MethodHandles.lookup(), "define", threeArgsType(), 0));
    try {return (Object) site.getTarget().invokeExact(target, key, value);}catch(Throwable throwable){throw Linkage.pass(throwable);}
  }

  private static Object defineEntry(Object target, Object key, Object value) {
    CallSite site = Linkage.callSite(4, () -> Linkage.site(methodInvocationBootstrap(), MethodHandles.lookup(), "define", threeArgsType(), 0));
    try {return (Object) site.getTarget().invokeExact(target, key, value);}catch(Throwable throwable){throw Linkage.pass(throwable);}
  }

  private static Object newDynamicObject() {
    // Function call to DynamicObject with no arguments, giving the empty object the four hooks are
    // defined on.
    CallSite site = Linkage.callSite(5, () -> Linkage.site(functionCallBootstrap(), MethodHandles.lookup(), "DynamicObject", noArgsType(), 0));
    try {return (Object) site.getTarget().invokeExact();}catch(Throwable throwable){throw Linkage.pass(throwable);}
  }

  private static FunctionReference defaultEntryFunction() {
    // Closure reference to closure_1, linked with two fixed parameters and no varargs to match its
    // self and args parameters.
    CallSite site = Linkage.callSite(7, () -> Linkage.site(closureReferenceBootstrap(), MethodHandles.lookup(), "__$$_golo$compiler$sugar_closure_1", functionReferenceType(), "brarenor.Decorators", 2, 0));
    try {return (FunctionReference) site.getTarget().invokeExact();}catch(Throwable throwable){throw Linkage.pass(throwable);}
  }

  private static FunctionReference defaultExitFunction() {
    CallSite site = Linkage.callSite(9, () -> Linkage.site(closureReferenceBootstrap(), MethodHandles.lookup(), "__$$_golo$compiler$sugar_closure_2", functionReferenceType(), "brarenor.Decorators", 2, 0));
    try {return (FunctionReference) site.getTarget().invokeExact();}catch(Throwable throwable){throw Linkage.pass(throwable);}
  }

  private static FunctionReference defaultCatcherFunction() {
    CallSite site = Linkage.callSite(10, () -> Linkage.site(closureReferenceBootstrap(), MethodHandles.lookup(), "__$$_golo$compiler$sugar_closure_3", functionReferenceType(), "brarenor.Decorators", 2, 0));
    try {return (FunctionReference) site.getTarget().invokeExact();}catch(Throwable throwable){throw Linkage.pass(throwable);}
  }

  private static FunctionReference defaultFinallizerFunction() {
    // closure_4 takes only self, hence one fixed parameter.
    CallSite site = Linkage.callSite(11, () -> Linkage.site(closureReferenceBootstrap(), MethodHandles.lookup(), "__$$_golo$compiler$sugar_closure_4", functionReferenceType(), "brarenor.Decorators", 1, 0));
    try {return (FunctionReference) site.getTarget().invokeExact();}catch(Throwable throwable){throw Linkage.pass(throwable);}
  }

  private static FunctionReference withContextFunction() {
    // Reference to closure_5, bound to a context by withContext.
    CallSite site = Linkage.callSite(12, () -> Linkage.site(closureReferenceBootstrap(), MethodHandles.lookup(), "__$$_golo$compiler$sugar_closure_5", functionReferenceType(), "brarenor.Decorators", 2, 0));
    try {return (FunctionReference) site.getTarget().invokeExact();}catch(Throwable throwable){throw Linkage.pass(throwable);}
  }

  private static Object lessOp(Object left, Object right) {
    // less operator for the loop test in _apply_tests_; the caller casts its Object result to
    // Boolean.
    CallSite site = Linkage.callSite(13, () -> Linkage.site(operatorBootstrap(), MethodHandles.lookup(), "less", twoArgsType(), 2));
    try {return (Object) site.getTarget().invokeExact(left, right);}catch(Throwable throwable){throw Linkage.pass(throwable);}
  }

  private static Object minOp(Object left, Object right) {
    // Function call by qualified name to java.lang.Math.min, picking the smaller of the two
    // lengths.
    CallSite site = Linkage.callSite(15, () -> Linkage.site(functionCallBootstrap(), MethodHandles.lookup(), "java#lang#Math#min", twoArgsType(), 0));
    try {return (Object) site.getTarget().invokeExact(left, right);}catch(Throwable throwable){throw Linkage.pass(throwable);}
  }

  private static Object testsLength(Object value) {
    // tests.length() and args.length() use separate sites, cells 16 and 17, so each keeps its own
    // linkage.
    CallSite site = Linkage.callSite(16, () -> Linkage.site(methodInvocationBootstrap(), MethodHandles.lookup(), "length", oneArgType(), 0));
    try {return (Object) site.getTarget().invokeExact(value);}catch(Throwable throwable){throw Linkage.pass(throwable);}
  }

  private static Object argsLength(Object value) {
    CallSite site = Linkage.callSite(17, () -> Linkage.site(methodInvocationBootstrap(), MethodHandles.lookup(), "length", oneArgType(), 0));
    try {return (Object) site.getTarget().invokeExact(value);}catch(Throwable throwable){throw Linkage.pass(throwable);}
  }

  private static Object incrementOp(Object left, Object right) {
    // plus with 1 advances the boxed loop index in _apply_tests_.
    CallSite site = Linkage.callSite(18, () -> Linkage.site(operatorBootstrap(), MethodHandles.lookup(), "plus", twoArgsType(), 2));
    try {return (Object) site.getTarget().invokeExact(left, right);}catch(Throwable throwable){throw Linkage.pass(throwable);}
  }

  private static Object invokeAnonymous(FunctionReference fun, Object arg) {
    // Closure call that applies one test reference to one argument.
    CallSite site = Linkage.callSite(19, () -> Linkage.site(closureCallBootstrap(), MethodHandles.lookup(), "anonymous", closureCallType(), 0));
    try {return (Object) site.getTarget().invokeExact(fun, arg);}catch(Throwable throwable){throw Linkage.pass(throwable);}
  }

  private static Object testAt(Object collection, Object index) {
    // get on the tests array with the boxed index; argAt below does the same on the arguments
    // through its own site.
    CallSite site = Linkage.callSite(21, () -> Linkage.site(methodInvocationBootstrap(), MethodHandles.lookup(), "get", twoArgsType(), 0));
    try {return (Object) site.getTarget().invokeExact(collection, index);}catch(Throwable throwable){throw Linkage.pass(throwable);}
  }

  private static Object argAt(Object collection, Object index) {
    CallSite site = Linkage.callSite(22, () -> Linkage.site(methodInvocationBootstrap(), MethodHandles.lookup(), "get", twoArgsType(), 0));
    try {return (Object) site.getTarget().invokeExact(collection, index);}catch(Throwable throwable){throw Linkage.pass(throwable);}
  }

  private static FunctionReference checkArgumentsFunction() {
    // Reference to closure_7, bound to the tests array by checkArguments.
    CallSite site = Linkage.callSite(23, () -> Linkage.site(closureReferenceBootstrap(), MethodHandles.lookup(), "__$$_golo$compiler$sugar_closure_7", functionReferenceType(), "brarenor.Decorators", 2, 0));
    try {return (FunctionReference) site.getTarget().invokeExact();}catch(Throwable throwable){throw Linkage.pass(throwable);}
  }

  private static FunctionReference checkResultFunction() {
    CallSite site = Linkage.callSite(24, () -> Linkage.site(closureReferenceBootstrap(), MethodHandles.lookup(), "__$$_golo$compiler$sugar_closure_9", functionReferenceType(), "brarenor.Decorators", 2, 0));
    try {return (FunctionReference) site.getTarget().invokeExact();}catch(Throwable throwable){throw Linkage.pass(throwable);}
  }

  private static FunctionReference asCheckerFunction() {
    // closure_11 takes f, message and value, so it is linked with three fixed parameters.
    CallSite site = Linkage.callSite(25, () -> Linkage.site(closureReferenceBootstrap(), MethodHandles.lookup(), "__$$_golo$compiler$sugar_closure_11", functionReferenceType(), "brarenor.Decorators", 3, 0));
    try {return (FunctionReference) site.getTarget().invokeExact();}catch(Throwable throwable){throw Linkage.pass(throwable);}
  }

  private static FunctionReference isOfTypeFunction() {
    CallSite site = Linkage.callSite(26, () -> Linkage.site(closureReferenceBootstrap(), MethodHandles.lookup(), "__$$_golo$compiler$sugar_closure_12", functionReferenceType(), "brarenor.Decorators", 2, 0));
    try {return (FunctionReference) site.getTarget().invokeExact();}catch(Throwable throwable){throw Linkage.pass(throwable);}
  }

  private static FunctionReference greaterThanFunction() {
    CallSite site = Linkage.callSite(27, () -> Linkage.site(closureReferenceBootstrap(), MethodHandles.lookup(), "__$$_golo$compiler$sugar_closure_13", functionReferenceType(), "brarenor.Decorators", 2, 0));
    try {return (FunctionReference) site.getTarget().invokeExact();}catch(Throwable throwable){throw Linkage.pass(throwable);}
  }

  private static FunctionReference lessThanFunction() {
    CallSite site = Linkage.callSite(28, () -> Linkage.site(closureReferenceBootstrap(), MethodHandles.lookup(), "__$$_golo$compiler$sugar_closure_14", functionReferenceType(), "brarenor.Decorators", 2, 0));
    try {return (FunctionReference) site.getTarget().invokeExact();}catch(Throwable throwable){throw Linkage.pass(throwable);}
  }

  private static FunctionReference lengthIsFunction() {
    CallSite site = Linkage.callSite(29, () -> Linkage.site(closureReferenceBootstrap(), MethodHandles.lookup(), "__$$_golo$compiler$sugar_closure_15", functionReferenceType(), "brarenor.Decorators", 2, 0));
    try {return (FunctionReference) site.getTarget().invokeExact();}catch(Throwable throwable){throw Linkage.pass(throwable);}
  }

  private static FunctionReference anyFunction() {
    // closure_16 takes only value, hence one fixed parameter and no varargs.
    CallSite site = Linkage.callSite(30, () -> Linkage.site(closureReferenceBootstrap(), MethodHandles.lookup(), "__$$_golo$compiler$sugar_closure_16", functionReferenceType(), "brarenor.Decorators", 1, 0));
    try {return (FunctionReference) site.getTarget().invokeExact();}catch(Throwable throwable){throw Linkage.pass(throwable);}
  }

  private static FunctionReference isNumberFunction() {
    CallSite site = Linkage.callSite(31, () -> Linkage.site(closureReferenceBootstrap(), MethodHandles.lookup(), "__$$_golo$compiler$sugar_closure_17", functionReferenceType(), "brarenor.Decorators", 1, 0));
    try {return (FunctionReference) site.getTarget().invokeExact();}catch(Throwable throwable){throw Linkage.pass(throwable);}
  }

  private static Object isOfTypeOp(Object value) {
    // Function call to isOfType by name, used by isString.
    CallSite site = Linkage.callSite(32, () -> Linkage.site(functionCallBootstrap(), MethodHandles.lookup(), "isOfType", oneArgType(), 0));
    try {return (Object) site.getTarget().invokeExact(value);}catch(Throwable throwable){throw Linkage.pass(throwable);}
  }

  private static Class stringClass() {
    // Class reference to String; the linked site returns the same Class each time.
    CallSite site = Linkage.callSite(33, () -> Linkage.site(classReferenceBootstrap(), MethodHandles.lookup(), "String", classType()));
    try {return (Class) site.getTarget().invokeExact();}catch(Throwable throwable){throw Linkage.pass(throwable);}
  }

  private static FunctionReference isNotNullFunction() {
    CallSite site = Linkage.callSite(35, () -> Linkage.site(closureReferenceBootstrap(), MethodHandles.lookup(), "__$$_golo$compiler$sugar_closure_18", functionReferenceType(), "brarenor.Decorators", 1, 0));
    try {return (FunctionReference) site.getTarget().invokeExact();}catch(Throwable throwable){throw Linkage.pass(throwable);}
  }

  private static Object greaterThanOp(Object value) {
    // Function calls to greaterThan and lessThan by name, used by isPositive and isNegative.
    CallSite site = Linkage.callSite(36, () -> Linkage.site(functionCallBootstrap(), MethodHandles.lookup(), "greaterThan", oneArgType(), 0));
    try {return (Object) site.getTarget().invokeExact(value);}catch(Throwable throwable){throw Linkage.pass(throwable);}
  }

  private static Object lessThanOp(Object value) {
    CallSite site = Linkage.callSite(37, () -> Linkage.site(functionCallBootstrap(), MethodHandles.lookup(), "lessThan", oneArgType(), 0));
    try {return (Object) site.getTarget().invokeExact(value);}catch(Throwable throwable){throw Linkage.pass(throwable);}
  }

  private static Object predefinedMapOp() {
    // Function call to brarenor.Predefined.map, creating the empty cache map for memoizer.
    CallSite site = Linkage.callSite(38, () -> Linkage.site(functionCallBootstrap(), MethodHandles.lookup(), "brarenor#Predefined#map", noArgsType(), 0));
    try {return (Object) site.getTarget().invokeExact();}catch(Throwable throwable){throw Linkage.pass(throwable);}
  }

  private static FunctionReference memoizerFunction() {
    CallSite site = Linkage.callSite(39, () -> Linkage.site(closureReferenceBootstrap(), MethodHandles.lookup(), "__$$_golo$compiler$sugar_closure_19", functionReferenceType(), "brarenor.Decorators", 2, 0));
    try {return (FunctionReference) site.getTarget().invokeExact();}catch(Throwable throwable){throw Linkage.pass(throwable);}
  }

  private static FunctionReference loggerFunction() {
    CallSite site = Linkage.callSite(40, () -> Linkage.site(closureReferenceBootstrap(), MethodHandles.lookup(), "__$$_golo$compiler$sugar_closure_21", functionReferenceType(), "brarenor.Decorators", 3, 0));
    try {return (FunctionReference) site.getTarget().invokeExact();}catch(Throwable throwable){throw Linkage.pass(throwable);}
  }

  private static Object loggerDecoratorOp(Object value) {
    CallSite site = Linkage.callSite(41, () -> Linkage.site(functionCallBootstrap(), MethodHandles.lookup(), "loggerDecorator", oneArgType(), 0));
    try {return (Object) site.getTarget().invokeExact(value);}catch(Throwable throwable){throw Linkage.pass(throwable);}
  }

  private static FunctionReference printLoggerFunction() {
    CallSite site = Linkage.callSite(42, () -> Linkage.site(closureReferenceBootstrap(), MethodHandles.lookup(), "__$$_golo$compiler$sugar_closure_24", functionReferenceType(), "brarenor.Decorators", 3, 0));
    try {return (FunctionReference) site.getTarget().invokeExact();}catch(Throwable throwable){throw Linkage.pass(throwable);}
  }

  private static FunctionReference decoratorFunction() {
    // closure_6 is linked with two fixed parameters and varargs, matching context, fun and the
    // trailing args array.
    CallSite site = Linkage.callSite(43, () -> Linkage.site(closureReferenceBootstrap(), MethodHandles.lookup(), "__$$_golo$compiler$sugar_closure_6", functionReferenceType(), "brarenor.Decorators", 2, 1));
    try {return (FunctionReference) site.getTarget().invokeExact();}catch(Throwable throwable){throw Linkage.pass(throwable);}
  }

  private static Object exitOp(Object context, Object result) {
    // exit, invoke and entry are method invocations on their first argument: exit and entry on the
    // context, invoke on the function with the value entry returned.
    CallSite site = Linkage.callSite(44, () -> Linkage.site(methodInvocationBootstrap(), MethodHandles.lookup(), "exit", twoArgsType(), 0));
    try {return (Object) site.getTarget().invokeExact(context, result);}catch(Throwable throwable){throw Linkage.pass(throwable);}
  }

  private static Object invokeOp(Object fun, Object args) {
    CallSite site = Linkage.callSite(45, () -> Linkage.site(methodInvocationBootstrap(), MethodHandles.lookup(), "invoke", twoArgsType(), 0));
    try {return (Object) site.getTarget().invokeExact(fun, args);}catch(Throwable throwable){throw Linkage.pass(throwable);}
  }

  private static Object entryOp(Object context, Object args) {
    CallSite site = Linkage.callSite(46, () -> Linkage.site(methodInvocationBootstrap(), MethodHandles.lookup(), "entry", twoArgsType(), 0));
    try {return (Object) site.getTarget().invokeExact(context, args);}catch(Throwable throwable){throw Linkage.pass(throwable);}
  }

  private static Object catcherOp(Object context, Object failure) {
    // catcher called on the context with the caught Throwable.
    CallSite site = Linkage.callSite(47, () -> Linkage.site(methodInvocationBootstrap(), MethodHandles.lookup(), "catcher", twoArgsType(), 0));
    try {return (Object) site.getTarget().invokeExact(context, failure);}catch(Throwable throwable){throw Linkage.pass(throwable);}
  }

  private static Object finallizerOp(Object context) {
    // There are two finallizer sites: cell 48 serves the failure path and cell 49 the success
    // path.
    CallSite site = Linkage.callSite(48, () -> Linkage.site(methodInvocationBootstrap(), MethodHandles.lookup(), "finallizer", oneArgType(), 0));
    try {return (Object) site.getTarget().invokeExact(context);}catch(Throwable throwable){throw Linkage.pass(throwable);}
  }

  private static Object finallizerEndOp(Object context) {
    CallSite site = Linkage.callSite(49, () -> Linkage.site(methodInvocationBootstrap(), MethodHandles.lookup(), "finallizer", oneArgType(), 0));
    try {return (Object) site.getTarget().invokeExact(context);}catch(Throwable throwable){throw Linkage.pass(throwable);}
  }

  private static FunctionReference preTestsFunction() {
    // closure_8 linked with two fixed parameters (preTests, fun) and varargs.
    CallSite site = Linkage.callSite(50, () -> Linkage.site(closureReferenceBootstrap(), MethodHandles.lookup(), "__$$_golo$compiler$sugar_closure_8", functionReferenceType(), "brarenor.Decorators", 2, 1));
    try {return (FunctionReference) site.getTarget().invokeExact();}catch(Throwable throwable){throw Linkage.pass(throwable);}
  }

  private static Object applyTestsOp(Object tests, Object args) {
    // Function call site for _apply_tests_, the private helper above, called by name rather than
    // directly.
    CallSite site = Linkage.callSite(51, () -> Linkage.site(functionCallBootstrap(), MethodHandles.lookup(), "_apply_tests_", twoArgsType(), 0));
    try {return (Object) site.getTarget().invokeExact(tests, args);}catch(Throwable throwable){throw Linkage.pass(throwable);}
  }

  private static Object invokeFunOp(Object fun, Object args) {
    CallSite site = Linkage.callSite(52, () -> Linkage.site(methodInvocationBootstrap(), MethodHandles.lookup(), "invoke", twoArgsType(), 0));
    try {return (Object) site.getTarget().invokeExact(fun, args);}catch(Throwable throwable){throw Linkage.pass(throwable);}
  }

  private static FunctionReference postTestFunction() {
    // closure_10 linked with two fixed parameters (postTest, fun) and varargs.
    CallSite site = Linkage.callSite(53, () -> Linkage.site(closureReferenceBootstrap(), MethodHandles.lookup(), "__$$_golo$compiler$sugar_closure_10", functionReferenceType(), "brarenor.Decorators", 2, 1));
    try {return (FunctionReference) site.getTarget().invokeExact();}catch(Throwable throwable){throw Linkage.pass(throwable);}
  }

  private static Object invokeResultOp(Object fun, Object args) {
    CallSite site = Linkage.callSite(54, () -> Linkage.site(methodInvocationBootstrap(), MethodHandles.lookup(), "invoke", twoArgsType(), 0));
    try {return (Object) site.getTarget().invokeExact(fun, args);}catch(Throwable throwable){throw Linkage.pass(throwable);}
  }

  private static Object postTestOp(FunctionReference postTest, Object result) {
    // Closure call that applies the postcondition reference to the result.
    CallSite site = Linkage.callSite(55, () -> Linkage.site(closureCallBootstrap(), MethodHandles.lookup(), "postTest", closureCallType(), 0));
    try {return (Object) site.getTarget().invokeExact(postTest, result);}catch(Throwable throwable){throw Linkage.pass(throwable);}
  }

  private static Object requireChecked(Object condition, Object message) {
    // Each checker has its own require site (cells 56, 60, 65, 69, 73 and 79), resolved as a
    // function by name.
    CallSite site = Linkage.callSite(56, () -> Linkage.site(functionCallBootstrap(), MethodHandles.lookup(), "require", twoArgsType(), 0));
    try {return (Object) site.getTarget().invokeExact(condition, message);}catch(Throwable throwable){throw Linkage.pass(throwable);}
  }

  private static Object fOp(FunctionReference f, Object value) {
    // Closure call that applies the predicate f to the value being checked.
    CallSite site = Linkage.callSite(57, () -> Linkage.site(closureCallBootstrap(), MethodHandles.lookup(), "f", closureCallType(), 0));
    try {return (Object) site.getTarget().invokeExact(f, value);}catch(Throwable throwable){throw Linkage.pass(throwable);}
  }

  private static Object checkedMessage(Object left, Object right) {
    CallSite site = Linkage.callSite(58, () -> Linkage.site(operatorBootstrap(), MethodHandles.lookup(), "plus", twoArgsType(), 2));
    try {return (Object) site.getTarget().invokeExact(left, right);}catch(Throwable throwable){throw Linkage.pass(throwable);}
  }

  private static Object checkedMessageStart(Object left, Object right) {
    CallSite site = Linkage.callSite(59, () -> Linkage.site(operatorBootstrap(), MethodHandles.lookup(), "plus", twoArgsType(), 2));
    try {return (Object) site.getTarget().invokeExact(left, right);}catch(Throwable throwable){throw Linkage.pass(throwable);}
  }

  private static Object requireOfType(Object condition, Object message) {
    CallSite site = Linkage.callSite(60, () -> Linkage.site(functionCallBootstrap(), MethodHandles.lookup(), "require", twoArgsType(), 0));
    try {return (Object) site.getTarget().invokeExact(condition, message);}catch(Throwable throwable){throw Linkage.pass(throwable);}
  }

  private static Object isOfGivenType(Object value, Object type) {
    // oftype operator between a value and a type, used by the isOfType checker.
    CallSite site = Linkage.callSite(61, () -> Linkage.site(operatorBootstrap(), MethodHandles.lookup(), "oftype", twoArgsType(), 2));
    try {return (Object) site.getTarget().invokeExact(value, type);}catch(Throwable throwable){throw Linkage.pass(throwable);}
  }

  private static Object ofTypeMessage(Object left, Object right) {
    CallSite site = Linkage.callSite(62, () -> Linkage.site(operatorBootstrap(), MethodHandles.lookup(), "plus", twoArgsType(), 2));
    try {return (Object) site.getTarget().invokeExact(left, right);}catch(Throwable throwable){throw Linkage.pass(throwable);}
  }

  private static Object ofTypeMessageStart(Object left, Object right) {
    CallSite site = Linkage.callSite(63, () -> Linkage.site(operatorBootstrap(), MethodHandles.lookup(), "plus", twoArgsType(), 2));
    try {return (Object) site.getTarget().invokeExact(left, right);}catch(Throwable throwable){throw Linkage.pass(throwable);}
  }

  private static Object nameOp(Object value) {
    // getName called on the type object to build the mismatch message.
    CallSite site = Linkage.callSite(64, () -> Linkage.site(methodInvocationBootstrap(), MethodHandles.lookup(), "getName", oneArgType(), 0));
    try {return (Object) site.getTarget().invokeExact(value);}catch(Throwable throwable){throw Linkage.pass(throwable);}
  }

  private static Object requireGreater(Object condition, Object message) {
    CallSite site = Linkage.callSite(65, () -> Linkage.site(functionCallBootstrap(), MethodHandles.lookup(), "require", twoArgsType(), 0));
    try {return (Object) site.getTarget().invokeExact(condition, message);}catch(Throwable throwable){throw Linkage.pass(throwable);}
  }

  private static Object moreOp(Object left, Object right) {
    // more is the strict greater-than operator behind greaterThan's checker.
    CallSite site = Linkage.callSite(66, () -> Linkage.site(operatorBootstrap(), MethodHandles.lookup(), "more", twoArgsType(), 2));
    try {return (Object) site.getTarget().invokeExact(left, right);}catch(Throwable throwable){throw Linkage.pass(throwable);}
  }

  private static Object greaterMessage(Object left, Object right) {
    CallSite site = Linkage.callSite(67, () -> Linkage.site(operatorBootstrap(), MethodHandles.lookup(), "plus", twoArgsType(), 2));
    try {return (Object) site.getTarget().invokeExact(left, right);}catch(Throwable throwable){throw Linkage.pass(throwable);}
  }

  private static Object greaterMessageStart(Object left, Object right) {
    CallSite site = Linkage.callSite(68, () -> Linkage.site(operatorBootstrap(), MethodHandles.lookup(), "plus", twoArgsType(), 2));
    try {return (Object) site.getTarget().invokeExact(left, right);}catch(Throwable throwable){throw Linkage.pass(throwable);}
  }

  private static Object requireLess(Object condition, Object message) {
    CallSite site = Linkage.callSite(69, () -> Linkage.site(functionCallBootstrap(), MethodHandles.lookup(), "require", twoArgsType(), 0));
    try {return (Object) site.getTarget().invokeExact(condition, message);}catch(Throwable throwable){throw Linkage.pass(throwable);}
  }

  private static Object lessCheck(Object left, Object right) {
    // less operator behind lessThan's checker, with its own site apart from the loop's.
    CallSite site = Linkage.callSite(70, () -> Linkage.site(operatorBootstrap(), MethodHandles.lookup(), "less", twoArgsType(), 2));
    try {return (Object) site.getTarget().invokeExact(left, right);}catch(Throwable throwable){throw Linkage.pass(throwable);}
  }

  private static Object lessMessage(Object left, Object right) {
    CallSite site = Linkage.callSite(71, () -> Linkage.site(operatorBootstrap(), MethodHandles.lookup(), "plus", twoArgsType(), 2));
    try {return (Object) site.getTarget().invokeExact(left, right);}catch(Throwable throwable){throw Linkage.pass(throwable);}
  }

  private static Object lessMessageStart(Object left, Object right) {
    CallSite site = Linkage.callSite(72, () -> Linkage.site(operatorBootstrap(), MethodHandles.lookup(), "plus", twoArgsType(), 2));
    try {return (Object) site.getTarget().invokeExact(left, right);}catch(Throwable throwable){throw Linkage.pass(throwable);}
  }

  private static Object requireLength(Object condition, Object message) {
    CallSite site = Linkage.callSite(73, () -> Linkage.site(functionCallBootstrap(), MethodHandles.lookup(), "require", twoArgsType(), 0));
    try {return (Object) site.getTarget().invokeExact(condition, message);}catch(Throwable throwable){throw Linkage.pass(throwable);}
  }

  private static Object equalsOp(Object left, Object right) {
    // equals operator comparing the measured length with l.
    CallSite site = Linkage.callSite(74, () -> Linkage.site(operatorBootstrap(), MethodHandles.lookup(), "equals", twoArgsType(), 2));
    try {return (Object) site.getTarget().invokeExact(left, right);}catch(Throwable throwable){throw Linkage.pass(throwable);}
  }

  private static Object lengthOf(Object value) {
    // length() called on the checked value, through its own site apart from the two in
    // _apply_tests_.
    CallSite site = Linkage.callSite(75, () -> Linkage.site(methodInvocationBootstrap(), MethodHandles.lookup(), "length", oneArgType(), 0));
    try {return (Object) site.getTarget().invokeExact(value);}catch(Throwable throwable){throw Linkage.pass(throwable);}
  }

  private static Object lengthMessage(Object left, Object right) {
    CallSite site = Linkage.callSite(76, () -> Linkage.site(operatorBootstrap(), MethodHandles.lookup(), "plus", twoArgsType(), 2));
    try {return (Object) site.getTarget().invokeExact(left, right);}catch(Throwable throwable){throw Linkage.pass(throwable);}
  }

  private static Object lengthMessageMiddle(Object left, Object right) {
    CallSite site = Linkage.callSite(77, () -> Linkage.site(operatorBootstrap(), MethodHandles.lookup(), "plus", twoArgsType(), 2));
    try {return (Object) site.getTarget().invokeExact(left, right);}catch(Throwable throwable){throw Linkage.pass(throwable);}
  }

  private static Object lengthMessageStart(Object left, Object right) {
    CallSite site = Linkage.callSite(78, () -> Linkage.site(operatorBootstrap(), MethodHandles.lookup(), "plus", twoArgsType(), 2));
    try {return (Object) site.getTarget().invokeExact(left, right);}catch(Throwable throwable){throw Linkage.pass(throwable);}
  }

  private static Object requireNumber(Object condition, Object message) {
    CallSite site = Linkage.callSite(79, () -> Linkage.site(functionCallBootstrap(), MethodHandles.lookup(), "require", twoArgsType(), 0));
    try {return (Object) site.getTarget().invokeExact(condition, message);}catch(Throwable throwable){throw Linkage.pass(throwable);}
  }

  private static Object isInteger(Object value, Object type) {
    // There is one oftype site per numeric type, each paired with its own class reference site
    // just below it.
    CallSite site = Linkage.callSite(80, () -> Linkage.site(operatorBootstrap(), MethodHandles.lookup(), "oftype", twoArgsType(), 2));
    try {return (Object) site.getTarget().invokeExact(value, type);}catch(Throwable throwable){throw Linkage.pass(throwable);}
  }

  private static Class integerClass() {
    // Class reference to Integer, linked once and then read from the cached site.
    CallSite site = Linkage.callSite(81, () -> Linkage.site(classReferenceBootstrap(), MethodHandles.lookup(), "Integer", classType()));
    try {return (Class) site.getTarget().invokeExact();}catch(Throwable throwable){throw Linkage.pass(throwable);}
  }

  private static Object isLong(Object value, Object type) {
    CallSite site = Linkage.callSite(82, () -> Linkage.site(operatorBootstrap(), MethodHandles.lookup(), "oftype", twoArgsType(), 2));
    try {return (Object) site.getTarget().invokeExact(value, type);}catch(Throwable throwable){throw Linkage.pass(throwable);}
  }

  private static Class longClass() {
    CallSite site = Linkage.callSite(83, () -> Linkage.site(classReferenceBootstrap(), MethodHandles.lookup(), "Long", classType()));
    try {return (Class) site.getTarget().invokeExact();}catch(Throwable throwable){throw Linkage.pass(throwable);}
  }

  private static Object isDouble(Object value, Object type) {
    CallSite site = Linkage.callSite(84, () -> Linkage.site(operatorBootstrap(), MethodHandles.lookup(), "oftype", twoArgsType(), 2));
    try {return (Object) site.getTarget().invokeExact(value, type);}catch(Throwable throwable){throw Linkage.pass(throwable);}
  }

  private static Class doubleClass() {
    CallSite site = Linkage.callSite(85, () -> Linkage.site(classReferenceBootstrap(), MethodHandles.lookup(), "Double", classType()));
    try {return (Class) site.getTarget().invokeExact();}catch(Throwable throwable){throw Linkage.pass(throwable);}
  }

  private static Object isFloat(Object value, Object type) {
    CallSite site = Linkage.callSite(86, () -> Linkage.site(operatorBootstrap(), MethodHandles.lookup(), "oftype", twoArgsType(), 2));
    try {return (Object) site.getTarget().invokeExact(value, type);}catch(Throwable throwable){throw Linkage.pass(throwable);}
  }

  private static Class floatClass() {
    CallSite site = Linkage.callSite(87, () -> Linkage.site(classReferenceBootstrap(), MethodHandles.lookup(), "Float", classType()));
    try {return (Class) site.getTarget().invokeExact();}catch(Throwable throwable){throw Linkage.pass(throwable);}
  }

  private static Object numberMessage(Object left, Object right) {
    // plus joining the value with " is not a number".
    CallSite site = Linkage.callSite(88, () -> Linkage.site(operatorBootstrap(), MethodHandles.lookup(), "plus", twoArgsType(), 2));
    try {return (Object) site.getTarget().invokeExact(left, right);}catch(Throwable throwable){throw Linkage.pass(throwable);}
  }

  private static Object requireNotNullOp(Object value) {
    // requireNotNull resolved as a function by name.
    CallSite site = Linkage.callSite(89, () -> Linkage.site(functionCallBootstrap(), MethodHandles.lookup(), "requireNotNull", oneArgType(), 0));
    try {return (Object) site.getTarget().invokeExact(value);}catch(Throwable throwable){throw Linkage.pass(throwable);}
  }

  private static FunctionReference memoizerCacheFunction() {
    // closure_20 linked with two fixed parameters (cache, fun) and varargs.
    CallSite site = Linkage.callSite(90, () -> Linkage.site(closureReferenceBootstrap(), MethodHandles.lookup(), "__$$_golo$compiler$sugar_closure_20", functionReferenceType(), "brarenor.Decorators", 2, 1));
    try {return (FunctionReference) site.getTarget().invokeExact();}catch(Throwable throwable){throw Linkage.pass(throwable);}
  }

  private static Object tupleOp(Object hash, Object tuple) {
    // Function call to brarenor.Predefined.tuple, building the two-part cache key.
    CallSite site = Linkage.callSite(91, () -> Linkage.site(functionCallBootstrap(), MethodHandles.lookup(), "brarenor#Predefined#tuple", twoArgsType(), 0));
    try {return (Object) site.getTarget().invokeExact(hash, tuple);}catch(Throwable throwable){throw Linkage.pass(throwable);}
  }

  private static Object hashCodeOp(Object value) {
    // hashCode invoked on the decorated function; the first part of the cache key.
    CallSite site = Linkage.callSite(92, () -> Linkage.site(methodInvocationBootstrap(), MethodHandles.lookup(), "hashCode", oneArgType(), 0));
    try {return (Object) site.getTarget().invokeExact(value);}catch(Throwable throwable){throw Linkage.pass(throwable);}
  }

  private static Object tupleFactory(Object values) {
    // Tuple called as a function on the argument array, so the arguments form the key's second
    // part.
    CallSite site = Linkage.callSite(93, () -> Linkage.site(functionCallBootstrap(), MethodHandles.lookup(), "Tuple", oneArgType(), 0));
    try {return (Object) site.getTarget().invokeExact(values);}catch(Throwable throwable){throw Linkage.pass(throwable);}
  }

  private static Object notOp(Object value) {
    // Unary not, hence operator arity 1.
    CallSite site = Linkage.callSite(94, () -> Linkage.site(operatorBootstrap(), MethodHandles.lookup(), "not", oneArgType(), 1));
    try {return (Object) site.getTarget().invokeExact(value);}catch(Throwable throwable){throw Linkage.pass(throwable);}
  }

  private static Object containsKeyOp(Object map, Object key) {
    // containsKey on the cache map with the composite key.
    CallSite site = Linkage.callSite(95, () -> Linkage.site(methodInvocationBootstrap(), MethodHandles.lookup(), "containsKey", twoArgsType(), 0));
    try {return (Object) site.getTarget().invokeExact(map, key);}catch(Throwable throwable){throw Linkage.pass(throwable);}
  }

  private static Object addOp(Object map, Object key, Object value) {
    // add on the cache map, storing the computed value under the key.
    CallSite site = Linkage.callSite(96, () -> Linkage.site(methodInvocationBootstrap(), MethodHandles.lookup(), "add", threeArgsType(), 0));
    try {return (Object) site.getTarget().invokeExact(map, key, value);}catch(Throwable throwable){throw Linkage.pass(throwable);}
  }

  private static Object invokeCacheOp(Object fun, Object args) {
    CallSite site = Linkage.callSite(97, () -> Linkage.site(methodInvocationBootstrap(), MethodHandles.lookup(), "invoke", twoArgsType(), 0));
    try {return (Object) site.getTarget().invokeExact(fun, args);}catch(Throwable throwable){throw Linkage.pass(throwable);}
  }

  private static Object cacheGet(Object map, Object key) {
    // get on the cache map, reading the value for the key.
    CallSite site = Linkage.callSite(98, () -> Linkage.site(methodInvocationBootstrap(), MethodHandles.lookup(), "get", twoArgsType(), 0));
    try {return (Object) site.getTarget().invokeExact(map, key);}catch(Throwable throwable){throw Linkage.pass(throwable);}
  }

  private static FunctionReference loggerAroundFunction() {
    // closure_22 linked with four fixed parameters: logger, msgAfter, msgBefore and func.
    CallSite site = Linkage.callSite(99, () -> Linkage.site(closureReferenceBootstrap(), MethodHandles.lookup(), "__$$_golo$compiler$sugar_closure_22", functionReferenceType(), "brarenor.Decorators", 4, 0));
    try {return (FunctionReference) site.getTarget().invokeExact();}catch(Throwable throwable){throw Linkage.pass(throwable);}
  }

  private static FunctionReference loggerInvokeFunction() {
    // closure_23 linked with four fixed parameters followed by varargs.
    CallSite site = Linkage.callSite(100, () -> Linkage.site(closureReferenceBootstrap(), MethodHandles.lookup(), "__$$_golo$compiler$sugar_closure_23", functionReferenceType(), "brarenor.Decorators", 4, 1));
    try {return (FunctionReference) site.getTarget().invokeExact();}catch(Throwable throwable){throw Linkage.pass(throwable);}
  }

  private static Object isntBefore(Object left, Object right) {
    // isnt compares the before message with null; notequals below compares it with the empty
    // string.
    CallSite site = Linkage.callSite(101, () -> Linkage.site(operatorBootstrap(), MethodHandles.lookup(), "isnt", twoArgsType(), 2));
    try {return (Object) site.getTarget().invokeExact(left, right);}catch(Throwable throwable){throw Linkage.pass(throwable);}
  }

  private static Object notequalsBefore(Object left, Object right) {
    CallSite site = Linkage.callSite(102, () -> Linkage.site(operatorBootstrap(), MethodHandles.lookup(), "notequals", twoArgsType(), 2));
    try {return (Object) site.getTarget().invokeExact(left, right);}catch(Throwable throwable){throw Linkage.pass(throwable);}
  }

  private static Object logBefore(FunctionReference logger, Object message) {
    // Closure call that passes one message to the logger reference; logAfter does the same through
    // its own site.
    CallSite site = Linkage.callSite(103, () -> Linkage.site(closureCallBootstrap(), MethodHandles.lookup(), "logger", closureCallType(), 0));
    try {return (Object) site.getTarget().invokeExact(logger, message);}catch(Throwable throwable){throw Linkage.pass(throwable);}
  }

  private static Object invokeLoggerOp(Object fun, Object args) {
    CallSite site = Linkage.callSite(104, () -> Linkage.site(methodInvocationBootstrap(), MethodHandles.lookup(), "invoke", twoArgsType(), 0));
    try {return (Object) site.getTarget().invokeExact(fun, args);}catch(Throwable throwable){throw Linkage.pass(throwable);}
  }

  private static Object isntAfter(Object left, Object right) {
    CallSite site = Linkage.callSite(105, () -> Linkage.site(operatorBootstrap(), MethodHandles.lookup(), "isnt", twoArgsType(), 2));
    try {return (Object) site.getTarget().invokeExact(left, right);}catch(Throwable throwable){throw Linkage.pass(throwable);}
  }

  private static Object notequalsAfter(Object left, Object right) {
    CallSite site = Linkage.callSite(106, () -> Linkage.site(operatorBootstrap(), MethodHandles.lookup(), "notequals", twoArgsType(), 2));
    try {return (Object) site.getTarget().invokeExact(left, right);}catch(Throwable throwable){throw Linkage.pass(throwable);}
  }

  private static Object logAfter(FunctionReference logger, Object message) {
    CallSite site = Linkage.callSite(107, () -> Linkage.site(closureCallBootstrap(), MethodHandles.lookup(), "logger", closureCallType(), 0));
    try {return (Object) site.getTarget().invokeExact(logger, message);}catch(Throwable throwable){throw Linkage.pass(throwable);}
  }

  private static Object printlnOp(Object value) {
    // println resolved as a function by name; prints the assembled log line.
    CallSite site = Linkage.callSite(108, () -> Linkage.site(functionCallBootstrap(), MethodHandles.lookup(), "println", oneArgType(), 0));
    try {return (Object) site.getTarget().invokeExact(value);}catch(Throwable throwable){throw Linkage.pass(throwable);}
  }

  private static Object printedMessage(Object left, Object right) {
    // plus operations joining prefix, message and suffix, in that order.
    CallSite site = Linkage.callSite(109, () -> Linkage.site(operatorBootstrap(), MethodHandles.lookup(), "plus", twoArgsType(), 2));
    try {return (Object) site.getTarget().invokeExact(left, right);}catch(Throwable throwable){throw Linkage.pass(throwable);}
  }

  private static Object printedMessageStart(Object left, Object right) {
    CallSite site = Linkage.callSite(110, () -> Linkage.site(operatorBootstrap(), MethodHandles.lookup(), "plus", twoArgsType(), 2));
    try {return (Object) site.getTarget().invokeExact(left, right);}catch(Throwable throwable){throw Linkage.pass(throwable);}
  }

  // Lazily links the bootstrap handles and dynamic call sites, caching each result (or linkage error) in its own cell.
  private static final class Linkage {
    /**
     * One cell for each index from 0 to 110. Bootstrap handles and call sites use disjoint
     * indices, and a cell, once set, is never replaced.
     */
    static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(111);
    /**
     * value holds the linked object when error is null; otherwise error holds the failure that get
     * rethrows.
     */
    final Object value;
    final LinkageError error;

    Linkage(Object value, LinkageError error) {
      this.value = value;
      this.error = error;
    }

    static Linkage keep(int cell, Object value, LinkageError error) {
      // compareAndSet keeps only the first entry written to a cell. A thread that loses the race
      // gets the winner's entry back from get, so every caller sees one linked result per cell.
      cells.compareAndSet(cell, null, new Linkage(value, error));
      return cells.get(cell);
    }

    /**
     * Rethrows the cached error, the same instance on every call, so a failed link is never
     * retried.
     */
    Object get() {
      if (error != null) {
        throw error;
      }
      return value;
    }

    static CallSite callSite(int cell, Supplier<Object> site) {
      // Reads the cell and runs the supplier only while it is empty; later calls skip linking
      // entirely.
      Linkage linked = cells.get(cell);
      if (linked == null) {
        try {
          // Two threads may both run the supplier; keep decides which result stays.
          linked = keep(cell, site.get(), null);
        } catch (LinkageError error) {
          linked = keep(cell, null, error);
        }
      }
      // The cast holds because call site cells are filled only through this method, while
      // bootstrap handles use other cells.
      return (CallSite) linked.get();
    }

    static MethodHandle bootstrap(int cell, Class<?> owner, MethodType type) {
      Linkage linked = cells.get(cell);
      if (linked == null) {
        try {
          // Finds the static method named bootstrap on the owner class with the given type, using
          // this class's lookup.
          linked = keep(cell, MethodHandles.lookup().findStatic(owner, "bootstrap", type), null);
        } catch (ReflectiveOperationException error) {
          // Reflective lookup failures become LinkageErrors through failure, so they are cached
          // and rethrown like any other link error.
          linked = keep(cell, null, failure(error));
        } catch (LinkageError error) {
          linked = keep(cell, null, error);
        }
      }
      return (MethodHandle) linked.get();
    }

    static Object site(MethodHandle bootstrap, Object... arguments) {
      try {
        // arguments are lookup, name, call type, then any extra bootstrap arguments;
        // invokeWithArguments passes them to the bootstrap in that order.
        Object made = bootstrap.invokeWithArguments(arguments);
        // A bootstrap that returns anything other than a CallSite is rejected.
        if (!(made instanceof CallSite)) {
          throw new ClassCastException();
        }
        // The target's type must equal the requested call type, arguments[2]; this keeps the
        // exact-type invokeExact in every helper valid. A target typed (Object)Object linked for
        // threeArgsType fails here.
        if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
          throw new WrongMethodTypeException();
        }
        return made;
      } catch (Error error) {
        throw error;
      } catch (Throwable thrown) {
        throw new BootstrapMethodError(thrown);
      }
    }

    static Object constant(MethodHandle bootstrap, Object... arguments) {
      try {
        // Accepts only a bootstrap with at least two parameters and a Lookup as the first one.
        if (bootstrap.type().parameterCount() < 2
            || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
          throw new BootstrapMethodError();
        }
        // Invokes the bootstrap, then passes the result through identity for the class in
        // arguments[2]. That converts it to that type or throws, and the failure surfaces as an
        // Error.
        return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
      } catch (Error error) {
        throw error;
      } catch (Throwable thrown) {
        throw new BootstrapMethodError(thrown);
      }
    }

    static LinkageError failure(ReflectiveOperationException thrown) {
      // If the reflective exception wraps a LinkageError, that error is returned as is.
      if (thrown.getCause() instanceof LinkageError) {
        return (LinkageError) thrown.getCause();
      }
      // Starts from IncompatibleClassChangeError; the checks below narrow it to
      // IllegalAccessError, NoSuchMethodError or NoSuchFieldError, each keeping the message.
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
      // The cause is the reflective exception's own cause when there is one, otherwise the
      // exception itself. A NoSuchMethodException with no cause becomes a NoSuchMethodError whose
      // cause is that exception.
      error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
      return error;
    }

    /**
     * Throws its argument unchanged. T is inferred as an unchecked type at each call, so checked
     * exceptions pass through undeclared. It never returns; the RuntimeException return type only
     * lets callers write throw pass(...).
     */
    @SuppressWarnings("unchecked")
    static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
      throw (T) thrown;
    }
  }
}
