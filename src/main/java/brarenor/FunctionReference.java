package brarenor;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;

/**
 * A function value over a method handle. Closure references, decorators and the callers of the
 * library all pass functions around as instances of this class.
 */
public final class FunctionReference {
  private final MethodHandle handle;

  public FunctionReference(MethodHandle handle) {
    this.handle = handle;
  }

  public MethodHandle handle() {
    return handle;
  }

  /**
   * Calls the function with the arguments, throwing whatever it throws. A varargs function gathers
   * the trailing arguments.
   */
  public Object invoke(Object... args) throws Throwable {
    return handle.invokeWithArguments(args);
  }

  public FunctionReference insertArguments(int position, Object... values) {
    return new FunctionReference(MethodHandles.insertArguments(handle, position, values));
  }

  public FunctionReference asVarargsCollector(Class<?> arrayType) {
    return new FunctionReference(handle.asVarargsCollector(arrayType));
  }

  /**
   * True when the function can be called with n arguments.
   */
  public boolean acceptArity(int n) {
    int count = handle.type().parameterCount();
    return count == n || (handle.isVarargsCollector() && n >= count - 1);
  }
}
