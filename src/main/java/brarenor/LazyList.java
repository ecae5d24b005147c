package brarenor;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * A list over an iterator, which reads the iterator only as far as the list is walked.
 */
public final class LazyList implements Iterable<Object> {
  private final Iterator<?> source;
  private boolean read;
  private Object head;
  private LazyList tail;

  LazyList(Iterator<?> source) {
    this.source = source;
  }

  private void read() {
    if (!read) {
      read = true;
      if (source.hasNext()) {
        head = source.next();
        tail = new LazyList(source);
      }
    }
  }

  public boolean isEmpty() {
    read();
    return tail == null;
  }

  /**
   * The first element, or null when the list is empty.
   */
  public Object head() {
    read();
    return head;
  }

  /**
   * The list without its first element; an empty list for an empty list.
   */
  public LazyList tail() {
    read();
    return tail == null ? this : tail;
  }

  @Override
  public Iterator<Object> iterator() {
    return new Iterator<Object>() {
      private LazyList current = LazyList.this;

      @Override
      public boolean hasNext() {
        return !current.isEmpty();
      }

      @Override
      public Object next() {
        if (current.isEmpty()) {
          throw new NoSuchElementException();
        }
        Object value = current.head();
        current = current.tail();
        return value;
      }
    };
  }
}
