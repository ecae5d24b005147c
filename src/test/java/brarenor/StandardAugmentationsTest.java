/*
 * Exercises the standard augmentations one receiver type at a time: function references, character
 * sequences, numbers, map entries and maps. Each augmentation is called as a static method whose
 * first argument is the receiver, and the static helpers of this class are the functions it
 * applies. Helpers with side effects append to trace, which clearTrace empties before every test,
 * so each assertion on it sees only that test's calls.
 */
package brarenor;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.golo.runtime.InvalidDestructuringException;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class StandardAugmentationsTest {
  static final List<Object> trace = new ArrayList<>();

  static Object answer() {
    return 42;
  }

  static Object twice(Object x) {
    return 2 * (Integer) x;
  }

  static Object record(Object x) {
    trace.add(x);
    return null;
  }

  static Object tick() {
    trace.add("tick");
    return null;
  }

  static Object valueAboveOne(Object key, Object value) {
    return (Integer) value > 1;
  }

  static Object never(Object key, Object value) {
    return false;
  }

  static Object swap(Object key, Object value) {
    return Map.entry(value, key);
  }

  static Object sum(Object acc, Object key, Object value) {
    return (Integer) acc + (Integer) value;
  }

  static Object collect(Object key, Object value) {
    trace.add(key + "=" + value);
    return null;
  }

  static FunctionReference f(String name, int arity) throws ReflectiveOperationException {
    return Functions.of(MethodHandles.lookup(), name, arity);
  }

  @BeforeEach
  void clearTrace() {
    trace.clear();
  }

  @Test
  void functionReferencesGetApplyAndAccept() throws Throwable {
    assertEquals(42, StandardAugmentations$brarenor$FunctionReference.get(f("answer", 0)));
    assertEquals(4, StandardAugmentations$brarenor$FunctionReference.apply(f("twice", 1), 2));
    assertEquals(6, StandardAugmentations$brarenor$FunctionReference.accept(f("twice", 1), 3));
    // get is refused for a one-parameter function with UnsupportedOperationException, while apply
    // and accept both return the function's result, so accept of twice on 3 gives 6.
    Throwable refused = assertThrows(UnsupportedOperationException.class,
        () -> StandardAugmentations$brarenor$FunctionReference.get(f("twice", 1)));
    assertEquals("`get` must be called on function accepting 0 parameter", refused.getMessage());
  }

  @Test
  void charSequencesHaveHeadTailAndEmptiness() {
    assertEquals('a', StandardAugmentations$java$lang$CharSequence.head("abc"));
    assertEquals("bc", StandardAugmentations$java$lang$CharSequence.tail("abc"));
    assertEquals(false, StandardAugmentations$java$lang$CharSequence.isEmpty("abc"));
    // On an empty string head yields null rather than throwing, and tail yields the empty string.
    assertNull(StandardAugmentations$java$lang$CharSequence.head(""));
    assertEquals("", StandardAugmentations$java$lang$CharSequence.tail(""));
    assertEquals(true, StandardAugmentations$java$lang$CharSequence.isEmpty(""));
  }

  @Test
  void numbersLoopOverTheirRange() throws Throwable {
    // times passes indexes from 0, so 3 gives 0, 1, 2, and passes nothing to a zero-parameter
    // function such as tick; upTo and downTo include both ends, giving 5, 6, 7 and 2, 1.
    StandardAugmentations$java$lang$Number.times(3, f("record", 1));
    StandardAugmentations$java$lang$Number.times(2, f("tick", 0));
    StandardAugmentations$java$lang$Number.upTo(5, 7, f("record", 1));
    StandardAugmentations$java$lang$Number.downTo(2, 1, f("record", 1));
    assertEquals(List.of(0, 1, 2, "tick", "tick", 5, 6, 7, 2, 1), trace);
  }

  @Test
  void entriesDestructureToTheirKeyAndValue() throws Throwable {
    Map.Entry<String, Integer> entry = Map.entry("k", 1);
    // A one-slot array holds the result because the lambda cannot assign a local variable.
    Object[] tuple = new Object[1];
    // destruct writes a deprecation warning to System.err, so that stream is captured and compared
    // exactly, line separator included.
    String err = Functions.captured(System.err, System::setErr,
        () -> tuple[0] = StandardAugmentations$java$util$Map$Entry.destruct(entry));
    assertEquals(new Tuple("k", 1), tuple[0]);
    assertEquals("[warning] destruct in brarenor.StandardAugmentations.Map.Entry is deprecated" + System.lineSeparator(), err);
    // Asking for two parts gives key and value; asking for three throws
    // InvalidDestructuringException.
    assertArrayEquals(new Object[] {"k", 1}, (Object[]) StandardAugmentations$java$util$Map$Entry.__$$_destruct(entry, 2, false, false));
    assertThrows(InvalidDestructuringException.class,
        () -> StandardAugmentations$java$util$Map$Entry.__$$_destruct(entry, 3, false, false));
    assertArrayEquals(new Object[] {"k", 1}, (Object[]) StandardAugmentations$java$util$Map$Entry.toArray(entry));
  }

  @Test
  void mapsAreEditedInPlace() throws Throwable {
    Map<Object, Object> map = new HashMap<>();
    // add returns the same map and takes either a key and value, a 2-tuple or a Map.Entry; any
    // other single value, or a tuple of another size, is refused with IllegalArgumentException.
    assertSame(map, StandardAugmentations$java$util$Map.add(map, "a", 1));
    StandardAugmentations$java$util$Map.add(map, new Tuple("b", 2));
    StandardAugmentations$java$util$Map.add(map, Map.entry("c", 3));
    Throwable refused = assertThrows(IllegalArgumentException.class, () -> StandardAugmentations$java$util$Map.add(map, 4));
    assertEquals("expected a 2-tuple or a Map.Entry, got a class java.lang.Integer", refused.getMessage());
    assertThrows(IllegalArgumentException.class, () -> StandardAugmentations$java$util$Map.add(map, new Tuple(1, 2, 3)));
    StandardAugmentations$java$util$Map.delete(map, "c");
    StandardAugmentations$java$util$Map.addIfAbsent(map, "d", 4);
    // A function given to addIfAbsent is called and its result, 42, is stored; an existing key, as
    // "a" with 9, keeps its value 1.
    StandardAugmentations$java$util$Map.addIfAbsent(map, "e", f("answer", 0));
    StandardAugmentations$java$util$Map.addIfAbsent(map, "a", 9);
    assertEquals(Map.of("a", 1, "b", 2, "d", 4, "e", 42), map);

    // A key mapped to null counts as absent for getOrElse, which then returns the default 0.
    map.put("n", null);
    assertEquals(1, StandardAugmentations$java$util$Map.getOrElse(map, "a", 0));
    assertEquals(42, StandardAugmentations$java$util$Map.getOrElse(map, "z", f("answer", 0)));
    assertEquals(0, StandardAugmentations$java$util$Map.getOrElse(map, "n", 0));
  }

  @Test
  void mapsGiveViewsAndEmptyCopies() {
    Map<Object, Object> map = new TreeMap<>(Map.of("a", 1));
    @SuppressWarnings("unchecked")
    Map<Object, Object> view = (Map<Object, Object>) StandardAugmentations$java$util$Map.unmodifiableView(map);
    // The view reads through to later changes in the map but refuses writes; newWithSameType gives
    // an empty map of the same class, TreeMap here.
    map.put("b", 2);
    assertEquals(2, view.get("b"));
    assertThrows(UnsupportedOperationException.class, () -> view.put("c", 3));
    Object copy = StandardAugmentations$java$util$Map.newWithSameType(map);
    assertEquals(TreeMap.class, copy.getClass());
    assertEquals(Map.of(), copy);
  }

  @Test
  void mapsAnswerQueriesOverTheirEntries() throws Throwable {
    Map<Object, Object> map = new LinkedHashMap<>();
    map.put("a", 1);
    map.put("b", 2);
    map.put("c", 3);
    FunctionReference aboveOne = f("valueAboveOne", 2);
    // find returns the first matching entry in iteration order, so with the LinkedHashMap it stops
    // at "b" rather than "c", and it returns null when none match.
    assertEquals(Map.entry("b", 2), StandardAugmentations$java$util$Map.find(map, aboveOne));
    assertNull(StandardAugmentations$java$util$Map.find(map, f("never", 2)));
    Object filtered = StandardAugmentations$java$util$Map.filter(map, aboveOne);
    assertEquals(Map.of("b", 2, "c", 3), filtered);
    // filter keeps the map's class and, for the reverse-ordered TreeMap below, its comparator
    // order, giving c before b.
    assertEquals(LinkedHashMap.class, filtered.getClass());
    assertEquals(Map.of(1, "a", 2, "b", 3, "c"), StandardAugmentations$java$util$Map.map(map, f("swap", 2)));
    assertEquals(6, StandardAugmentations$java$util$Map.reduce(map, 0, f("sum", 3)));
    // each returns the map itself and visits entries in insertion order.
    assertSame(map, StandardAugmentations$java$util$Map.each(map, f("collect", 2)));
    assertEquals(List.of("a=1", "b=2", "c=3"), trace);
    assertEquals(2, StandardAugmentations$java$util$Map.count(map, aboveOne));
    // count works on an immutable Map.of as well as on a mutable map.
    assertEquals(2, StandardAugmentations$java$util$Map.count(Map.of("a", 1, "b", 2, "c", 3), aboveOne));
    Map<String, Object> reversed = new TreeMap<>(Comparator.reverseOrder());
    reversed.putAll(Map.of("a", 1, "b", 2, "c", 3));
    Object reversedFiltered = StandardAugmentations$java$util$Map.filter(reversed, aboveOne);
    assertEquals(List.of("c", "b"), List.copyOf(((Map<?, ?>) reversedFiltered).keySet()));
    assertEquals(true, StandardAugmentations$java$util$Map.exists(map, aboveOne));
    assertEquals(false, StandardAugmentations$java$util$Map.exists(map, f("never", 2)));
  }
}
