/*
 * Checks how the call-site runtime picks methods by the types it meets at run time, through
 * decorators and standard augmentations: comparisons and loops over Integer, Long, Double and
 * BigDecimal, augmentation lookup for a class that is a Map only through its superclass, and the
 * error when a receiver has no matching method.
 */
package brarenor;

import static brarenor.Functions.call;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.invoke.MethodHandles;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The rules of the call-site runtime that the jobs rest on, through the modules that use them.
 */
class RuntimeRulesTest {
  /**
   * Static, so it outlives a single test; it is cleared just before the loops that append to it.
   */
  static final List<Object> trace = new ArrayList<>();

  /**
   * Declares nothing, so the Map augmentations can reach it only through the interfaces of
   * HashMap.
   */
  public static class Scores extends HashMap<Object, Object> {
  }

  static Object id(Object value) {
    return value;
  }

  static Object record(Object value) {
    trace.add(value);
    return null;
  }

  static Object valueAboveOne(Object key, Object value) {
    return (Integer) value > 1;
  }

  static FunctionReference f(String name, int arity) throws ReflectiveOperationException {
    return Functions.of(MethodHandles.lookup(), name, arity);
  }

  @Test
  void operatorsCompareAndAddAcrossNumberTypes() throws Throwable {
    Object aboveFive = call(Decorators.checkArguments(Decorators.greaterThan(5)), f("id", 1));
    assertEquals(5.5, call(aboveFive, 5.5));
    assertEquals(new BigDecimal("5.5"), call(aboveFive, new BigDecimal("5.5")));
    // 5L equals the bound rather than exceeding it, so the decorator rejects it with an
    // AssertionError.
    assertEquals("5 is not greater than 5", assertThrows(AssertionError.class, () -> call(aboveFive, 5L)).getMessage());
    assertEquals("ab", call(call(Decorators.checkArguments(Decorators.lengthIs(2L)), f("id", 1)), "ab"));

    trace.clear();
    // Each loop keeps the number type of its start: 1L gives 1L, 2L, 3L; times on 1.5 records the
    // Integers 0 and 1; BigDecimal 0.5 steps by one to 1.5, the last value not above 2.
    StandardAugmentations$java$lang$Number.upTo(1L, 3, f("record", 1));
    StandardAugmentations$java$lang$Number.times(1.5, f("record", 1));
    StandardAugmentations$java$lang$Number.upTo(new BigDecimal("0.5"), 2, f("record", 1));
    assertEquals(List.of(1L, 2L, 3L, 0, 1, new BigDecimal("0.5"), new BigDecimal("1.5")), trace);
  }

  @Test
  void augmentationsAreFoundThroughTheInterfacesOfASuperclass() throws Throwable {
    Scores scores = new Scores();
    scores.put("a", 1);
    scores.put("b", 2);
    // Only "b" maps to a value above 1, so the count is 1.
    assertEquals(1, StandardAugmentations$java$util$Map.count(scores, f("valueAboveOne", 2)));
  }

  @Test
  void aMethodThatNoTypeOffersFailsWithNoSuchMethodError() {
    NoSuchMethodError error = assertThrows(NoSuchMethodError.class, () -> StandardAugmentations$java$lang$CharSequence.head(42));
    assertTrue(error.getMessage().contains("isEmpty"), error.getMessage());
  }
}
