package brarenor;

import java.util.Arrays;
import java.util.Iterator;

/**
 * An immutable sequence of values, equal to any tuple holding equal values in the same order.
 */
public final class Tuple implements Iterable<Object> {
  private final Object[] values;

  public Tuple(Object... values) {
    this.values = values.clone();
  }

  public int size() {
    return values.length;
  }

  public Object get(int index) {
    return values[index];
  }

  @Override
  public Iterator<Object> iterator() {
    return Arrays.asList(values).iterator();
  }

  @Override
  public boolean equals(Object other) {
    return other instanceof Tuple && Arrays.equals(values, ((Tuple) other).values);
  }

  @Override
  public int hashCode() {
    return Arrays.hashCode(values);
  }
}
