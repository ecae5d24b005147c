package brarenor;

import java.lang.invoke.MethodHandles;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.SortedMap;

/**
 * The functions that the StandardAugmentations classes share.
 */
public final class StandardAugmentations {
  private StandardAugmentations() {
  }

  /**
   * The function itself when it takes the index; for a function of no argument, one that takes the
   * index and drops it.
   */
  public static FunctionReference _closureWithIndexArgument(FunctionReference func) {
    if (func.handle().type().parameterCount() != 0) {
      return func;
    }
    return new FunctionReference(MethodHandles.dropArguments(func.handle(), 0, Object.class));
  }

  /**
   * A new empty map of the map's own class, with the source's comparator when it is sorted; a new
   * LinkedHashMap when its class cannot be made so.
   */
  public static Object _newWithSameType(Object map) throws ReflectiveOperationException {
    Class<?> type = map.getClass();
    if (map instanceof SortedMap<?, ?> sorted) {
      try {
        return type.getConstructor(Comparator.class).newInstance(sorted.comparator());
      } catch (NoSuchMethodException | IllegalAccessException e) {
        // made below with no argument
      }
    }
    try {
      return type.getConstructor().newInstance();
    } catch (NoSuchMethodException | IllegalAccessException e) {
      return new LinkedHashMap<>();
    }
  }
}
