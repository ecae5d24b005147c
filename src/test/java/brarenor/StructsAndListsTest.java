/*
 * Checks JSON conversion of structs and how far lazy lists read. A two-member struct is written to
 * JSON, including nested lists and structs, and then updated in place from JSON text. An iterator
 * that logs each element it yields shows how much a lazy list has pulled from its source.
 */
package brarenor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.simple.parser.ParseException;
import org.junit.jupiter.api.Test;

class StructsAndListsTest {

  /**
   * get and set treat any name other than "x" as "y", which covers the two names that members
   * lists.
   */
  static final class Point extends GoloStruct {
    Object x;
    Object y;

    @Override
    public Tuple members() {
      return new Tuple("x", "y");
    }

    @Override
    public Object get(String member) {
      return member.equals("x") ? x : y;
    }

    @Override
    public GoloStruct set(String member, Object value) {
      if (member.equals("x")) {
        x = value;
      } else {
        y = value;
      }
      return this;
    }
  }

  @Test
  void structsGoToAndFromJson() throws Throwable {
    Point point = new Point();
    point.set("x", 1).set("y", "a");
    assertEquals("{\"x\":1,\"y\":\"a\"}", JSON$brarenor$GoloStruct.toJSON(point));
    Point outer = new Point();
    outer.set("x", List.of(point)).set("y", point);
    assertEquals("{\"x\":[{\"x\":1,\"y\":\"a\"}],\"y\":{\"x\":1,\"y\":\"a\"}}", JSON$brarenor$GoloStruct.toJSON(outer));

    assertSame(point, JSON$brarenor$GoloStruct.updateFromJSON(point, "{\"y\":2,\"x\":\"b\"}"));
    assertEquals("b", point.x);
    // The JSON number comes back as a Long, 2L, not as an Integer.
    assertEquals(2L, point.y);
    assertThrows(ParseException.class, () -> JSON$brarenor$GoloStruct.updateFromJSON(point, "{\"x\""));
  }

  @Test
  void lazyListsReadNoFurtherThanWalked() {
    List<Object> read = new ArrayList<>();
    Iterator<Integer> numbers = List.of(1, 2, 3).iterator();
    Iterator<Object> source = new Iterator<Object>() {
      public boolean hasNext() {
        return numbers.hasNext();
      }

      public Object next() {
        read.add(numbers.next());
        return read.get(read.size() - 1);
      }
    };
    LazyList list = (LazyList) LazyLists$java$util$Iterator.asLazyList(source);
    // Nothing is read when the list is made; the first head and the head of the tail read exactly
    // 1 and 2.
    assertEquals(List.of(), read);
    assertEquals(1, list.head());
    assertEquals(2, list.tail().head());
    assertEquals(List.of(1, 2), read);
    // Three tails past the first element give an empty list whose head is null and whose tail is
    // again empty.
    LazyList end = list.tail().tail().tail();
    assertTrue(end.isEmpty());
    assertNull(end.head());
    assertTrue(end.tail().isEmpty());

    List<Object> walked = new ArrayList<>();
    ((LazyList) LazyLists$java$lang$Iterable.asLazyList(List.of("a", "b"))).forEach(walked::add);
    assertEquals(List.of("a", "b"), walked);
  }
}
