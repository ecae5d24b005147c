package brarenor;

import org.json.simple.JSONAware;

/**
 * The base of struct types: a fixed tuple of named members, each holding a value. A struct inside
 * a value that is written as JSON is written as the object of its members.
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
    return JSON.stringify(this);
  }
}
