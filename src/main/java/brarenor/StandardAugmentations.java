package brarenor;

import java.lang.invoke.MethodHandles;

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
   * A new empty map of the map's own class.
   */
  public static Object _newWithSameType(Object map) throws ReflectiveOperationException {
    return map.getClass().getDeclaredConstructor().newInstance();
  }
}
