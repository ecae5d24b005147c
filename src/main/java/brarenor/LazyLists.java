package brarenor;

import java.util.Iterator;

/**
 * Lazy lists, read from their iterator as they are walked.
 */
public final class LazyLists {
  private LazyLists() {
  }

  public static LazyList iteratorToLazyList(Iterator<?> iterator) {
    return new LazyList(iterator);
  }
}
