package brarenor;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.function.Consumer;

import org.junit.jupiter.api.function.Executable;

/**
 * Function values over the static methods of a test class, as a Java caller of the library makes them.
 */
final class Functions {
  private Functions() {
  }

  static FunctionReference of(MethodHandles.Lookup lookup, String name, int arity) throws ReflectiveOperationException {
    return new FunctionReference(lookup.findStatic(lookup.lookupClass(), name, MethodType.genericMethodType(arity)));
  }

  static Object call(Object function, Object... args) throws Throwable {
    return ((FunctionReference) function).invoke(args);
  }

  /**
   * What the action writes to the stream that setter replaces, System.setOut or System.setErr.
   */
  static String captured(PrintStream original, Consumer<PrintStream> setter, Executable action) throws Throwable {
    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    setter.accept(new PrintStream(buffer, true));
    try {
      action.execute();
    } finally {
      setter.accept(original);
    }
    return buffer.toString();
  }
}
