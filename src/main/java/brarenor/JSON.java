package brarenor;

import java.util.LinkedHashMap;
import java.util.Map;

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
    if (value instanceof GoloStruct) {
      GoloStruct struct = (GoloStruct) value;
      Map<Object, Object> members = new LinkedHashMap<>();
      for (Object member : struct.members()) {
        members.put(member, struct.get((String) member));
      }
      value = members;
    }
    return JSONValue.toJSONString(value);
  }

  /**
   * The value that the text holds, a JSON object as a map; text that is not JSON throws.
   */
  public static Object parse(String text) throws ParseException {
    return new JSONParser().parse(text);
  }
}
