package brarenor;

import java.util.HashMap;
import java.util.Map;

/**
 * An object whose properties are defined at run time. A property that holds a function is called
 * as a method of the object, with the object as its first argument.
 */
public final class DynamicObject {
  private final Map<String, Object> properties = new HashMap<>();

  public DynamicObject define(String name, Object value) {
    properties.put(name, value);
    return this;
  }

  public Object get(String name) {
    return properties.get(name);
  }
}
