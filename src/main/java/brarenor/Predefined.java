package brarenor;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The functions that every module imports.
 */
public final class Predefined {
  private Predefined() {
  }

  /**
   * A new empty mutable map.
   */
  public static Map<Object, Object> map() {
    return new LinkedHashMap<>();
  }

  public static Tuple tuple(Object... values) {
    return new Tuple(values);
  }

  public static Object[] array(Object... values) {
    return values;
  }

  /**
   * Throws an AssertionError with the message when the condition is false.
   */
  public static void require(Object condition, Object message) {
    if (!((Boolean) condition)) {
      throw new AssertionError(message);
    }
  }

  /**
   * Throws an AssertionError when the value is null.
   */
  public static void requireNotNull(Object value) {
    if (value == null) {
      throw new AssertionError("value must not be null");
    }
  }

  public static void println(Object value) {
    System.out.println(value);
  }

  public static boolean isClosure(Object value) {
    return value instanceof FunctionReference;
  }
}
