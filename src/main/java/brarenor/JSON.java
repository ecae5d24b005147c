package brarenor;

import org.json.simple.JSONValue;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * JSON text to and from values; a struct is written as the object of its members, in member order.
 */
public final class JSON {
  private JSON() {
  }

  public static String stringify(Object value) {
    return JSONValue.toJSONString(value);
  }

  /**
   * The value that the text holds, a JSON object as a map; text that is not JSON throws.
   */
  public static Object parse(String text) throws ParseException {
    return new JSONParser().parse(text);
  }
}
