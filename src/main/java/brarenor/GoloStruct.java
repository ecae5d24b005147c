package brarenor;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.simple.JSONAware;
import org.json.simple.JSONValue;

/**
 * The base of struct types: a fixed tuple of named members, each holding a value. As JSON, alone
 * or inside another value, a struct is the object of its members, in member order.
 */
public abstract class GoloStruct implements JSONAware {

  /**
   * The names of the members, in their order.
   */
  public abstract Tuple members();

  public abstract Object get(String member);

  /**
   * Sets a member and returns this struct.
   */
  public abstract GoloStruct set(String member, Object value);

  @Override
  public String toJSONString() {
    Map<Object, Object> object = new LinkedHashMap<>();
    for (Object member : members()) {
      object.put(member, get((String) member));
    }
    return JSONValue.toJSONString(object);
  }
}
