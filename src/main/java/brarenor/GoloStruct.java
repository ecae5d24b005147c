package brarenor;

/**
 * The base of struct types: a fixed tuple of named members, each holding a value.
 */
public abstract class GoloStruct {

  /**
   * The names of the members, in their order.
   */
  public abstract Tuple members();

  public abstract Object get(String member);

  /**
   * Sets a member and returns this struct.
   */
  public abstract GoloStruct set(String member, Object value);
}
