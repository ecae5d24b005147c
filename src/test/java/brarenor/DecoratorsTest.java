/*
 * Tests the decorators on function values made from this class's static methods. Each helper
 * appends to a shared trace before returning, and the trace is cleared before each test. The tests
 * assert the trace to see which functions ran, with what, and in what order, alongside the
 * results.
 */
package brarenor;

import static brarenor.Functions.call;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

class DecoratorsTest {
  /**
   * Static and shared by all tests; clearTrace empties it so each test sees only its own calls.
   */
  static final List<Object> trace = new ArrayList<>();

  static Object add(Object a, Object b) {
    trace.add("add");
    return (Integer) a + (Integer) b;
  }

  static Object fail(Object a, Object b) {
    // Throws without touching the trace, so a trace with no entry for it shows the failure path
    // was taken.
    throw new IllegalStateException("boom");
  }

  static Object id(Object value) {
    trace.add(value);
    return value;
  }

  static Object isEven(Object value) {
    return (Integer) value % 2 == 0;
  }

  static Object entry(Object self, Object args) {
    trace.add("entry");
    // Returns its second argument unchanged; the add case still yields 3 with this hook in place.
    return args;
  }

  static Object exit(Object self, Object result) {
    trace.add("exit " + result);
    return result;
  }

  static Object swallow(Object self, Object failure) {
    trace.add("catcher " + ((Throwable) failure).getMessage());
    // The test expects the failed call to yield null, not this 0.
    return 0;
  }

  static Object finallizer(Object self) {
    trace.add("finallizer");
    return null;
  }

  static Object square(Object x) {
    trace.add("square " + x);
    return (Integer) x * (Integer) x;
  }

  static Object cube(Object x) {
    trace.add("cube " + x);
    return (Integer) x * (Integer) x * (Integer) x;
  }

  static Object nothing(Object x) {
    trace.add("nothing " + x);
    return null;
  }

  static Object log(Object message) {
    trace.add(message);
    return null;
  }

  static FunctionReference f(String name, int arity) throws ReflectiveOperationException {
    // Passes this class's lookup, so package-access methods such as these can be found.
    return Functions.of(MethodHandles.lookup(), name, arity);
  }

  static Object decorate(Object decorator, String name, int arity) throws Throwable {
    // A decorator is applied by calling it with the function; the result is the decorated
    // function.
    return call(decorator, f(name, arity));
  }

  static void assertRejected(String message, Executable call) {
    // Checks both that an AssertionError is thrown and its exact message.
    assertEquals(message, assertThrows(AssertionError.class, call).getMessage());
  }

  @BeforeEach
  void clearTrace() {
    trace.clear();
  }

  @Test
  void withContextRunsTheHooksAroundTheCall() throws Throwable {
    // With the default context, the result and the exception both pass through unchanged.
    assertEquals(3, call(decorate(Decorators.withContext(Decorators.defaultContext()), "add", 2), 1, 2));
    assertThrows(IllegalStateException.class,
        () -> call(decorate(Decorators.withContext(Decorators.defaultContext()), "fail", 2), 1, 2));

    trace.clear();
    Object context = ((DynamicObject) Decorators.defaultContext()).define("entry", f("entry", 2))
        .define("exit", f("exit", 2)).define("catcher", f("swallow", 2)).define("finallizer", f("finallizer", 1));
    assertEquals(3, call(decorate(Decorators.withContext(context), "add", 2), 1, 2));
    assertNull(call(decorate(Decorators.withContext(context), "fail", 2), 1, 2));
    // On success the order is entry, body, exit with the result, finallizer. On failure it is
    // entry, catcher, finallizer, with no exit.
    assertEquals(List.of("entry", "add", "exit 3", "finallizer", "entry", "catcher boom", "finallizer"), trace);
  }

  @Test
  void checkArgumentsLetsGoodArgumentsThroughAndStopsBadOnes() throws Throwable {
    // Each row holds a checker, a value it accepts, a value it rejects, and the expected message.
    Object[][] cases = {
      {Decorators.isString(), "a", 42, "42 is not a java.lang.String"},
      {Decorators.isNumber(), 1.5, "x", "x is not a number"},
      {Decorators.isNotNull(), "a", null, "value must not be null"},
      {Decorators.isPositive(), 1, 0, "0 is not greater than 0"},
      {Decorators.isNegative(), -1, 0, "0 is not less than 0"},
      {Decorators.isOfType(Integer.class), 1, 1L, "1 is not a java.lang.Integer"},
      {Decorators.greaterThan(5), 6, 5, "5 is not greater than 5"},
      {Decorators.lessThan(5), 4, 5, "5 is not less than 5"},
      {Decorators.lengthIs(2), "ab", "abc", "length of abc is not 2"},
      {Decorators.lengthIs(3), List.of(1, 2, 3), List.of(1, 2), "length of [1, 2] is not 3"},
    };
    for (Object[] c : cases) {
      Object checked = decorate(Decorators.checkArguments(c[0]), "id", 1);
      assertEquals(c[1], call(checked, c[1]));
      // The rejected value must not reach id, which the trace at the end confirms.
      assertRejected((String) c[3], () -> call(checked, c[2]));
    }
    assertNull(call(decorate(Decorators.checkArguments(Decorators.any()), "id", 1), (Object) null));
    // One checker per argument position: any for 1, isPositive for 2.
    assertEquals(3, call(decorate(Decorators.checkArguments(Decorators.any(), Decorators.isPositive()), "add", 2), 1, 2));
    // Only the good arguments reached the function.
    assertEquals(Arrays.asList("a", 1.5, "a", 1, -1, 1, 6, 4, "ab", List.of(1, 2, 3), null, "add"), trace);
  }

  @Test
  void checkResultRejectsABadResult() throws Throwable {
    Object checked = decorate(Decorators.checkResult(Decorators.isPositive()), "add", 2);
    assertEquals(3, call(checked, 1, 2));
    // add still runs, and 1 + -2 = -1 fails isPositive on the result.
    assertRejected("-1 is not greater than 0", () -> call(checked, 1, -2));
  }

  @Test
  void asCheckerBuildsACheckWithItsMessage() throws Throwable {
    Object checked = decorate(Decorators.checkArguments(Decorators.asChecker(f("isEven", 1), "is odd")), "id", 1);
    assertEquals(4, call(checked, 4));
    // The asChecker message follows the value: "3 is odd".
    assertRejected("3 is odd", () -> call(checked, 3));
  }

  @Test
  void memoizerRunsAFunctionOncePerArguments() throws Throwable {
    Object memoizer = Decorators.memoizer();
    Object square = decorate(memoizer, "square", 1);
    Object cube = decorate(memoizer, "cube", 1);
    Object nothing = decorate(memoizer, "nothing", 1);
    assertEquals(4, call(square, 2));
    assertEquals(4, call(square, 2));
    assertEquals(9, call(square, 3));
    assertEquals(8, call(cube, 2));
    assertNull(call(nothing, 1));
    assertNull(call(nothing, 1));
    // One memoizer serves three functions, yet cube 2 still runs after square 2, so cached results
    // are kept per function. A null result is also reused: nothing 1 runs once.
    assertEquals(List.of("square 2", "square 3", "cube 2", "nothing 1"), trace);
  }

  @Test
  void loggersWriteBeforeAndAfterTheCall() throws Throwable {
    Object logger = call(Decorators.loggerDecorator(f("log", 1)), "before", "after");
    assertEquals(3, call(decorate(logger, "add", 2), 1, 2));
    assertThrows(IllegalStateException.class, () -> call(decorate(logger, "fail", 2), 1, 2));
    // "after" is missing for the failing call, so it is logged only when the function returns.
    assertEquals(List.of("before", "add", "after", "before"), trace);

    Object printer = call(Decorators.printLoggerDecorator("[", "]"), "start", "");
    String out = Functions.captured(System.out, System::setOut, () -> call(decorate(printer, "add", 2), 1, 2));
    // The expected output is one line, for the start message; the empty second message adds
    // nothing to it.
    assertEquals("[start]" + System.lineSeparator(), out);
  }
}
