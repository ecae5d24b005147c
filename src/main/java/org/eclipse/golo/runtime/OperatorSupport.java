/*
 * Binds each operator site directly to the private static method named like the operator.
 * Arithmetic picks its result type by the wider operand. Comparisons compare numbers by value
 * across types and everything else as Comparable. Results come back as Objects, booleans boxed.
 */
package org.eclipse.golo.runtime;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodHandles.Lookup;
import java.lang.invoke.MethodType;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Objects;

/**
 * Links the operators, each to the method of this class that bears its name.
 */
public final class OperatorSupport {
  private OperatorSupport() {
  }

  public static CallSite bootstrap(Lookup caller, String name, MethodType type, int arity) {
    try {
      // The method must have exactly the site's type; arity is used only in the error message.
      // This class's own lookup is what reaches the private methods.
      return new ConstantCallSite(MethodHandles.lookup().findStatic(OperatorSupport.class, name, type));
    } catch (ReflectiveOperationException e) {
      throw (NoSuchMethodError) new NoSuchMethodError("no operator " + name + " of arity " + arity).initCause(e);
    }
  }

  /**
   * Text when either operand is a String, else the sum in the wider of the two number types.
   */
  private static Object plus(Object left, Object right) {
    if (left instanceof String || right instanceof String) {
      // "a" + 1 gives "a1", 1 + "a" gives "1a", and a null operand prints as "null".
      return String.valueOf(left) + right;
    }
    // Operands that are neither Strings nor Numbers throw ClassCastException here.
    return add((Number) left, (Number) right, 1);
  }

  private static Object minus(Object left, Object right) {
    return add((Number) left, (Number) right, -1);
  }

  private static Object add(Number left, Number right, int sign) {
    // The order of checks sets the precedence: Double, then Float, then BigDecimal or BigInteger,
    // then Long, then int. So Integer 1 + Float 2.5f gives Float 3.5, and Double plus BigDecimal
    // gives a double.
    if (left instanceof Double || right instanceof Double) {
      return left.doubleValue() + sign * right.doubleValue();
    }
    if (left instanceof Float || right instanceof Float) {
      return left.floatValue() + sign * right.floatValue();
    }
    if (isBig(left) || isBig(right)) {
      // BigInteger 10 minus Integer 3 is computed as BigDecimal 7, then returned as BigInteger 7
      // because neither operand is a BigDecimal.
      BigDecimal sum = big(left).add(big(right).multiply(BigDecimal.valueOf(sign)));
      return left instanceof BigDecimal || right instanceof BigDecimal ? sum : sum.toBigInteger();
    }
    if (left instanceof Long || right instanceof Long) {
      // Long and int sums wrap as Java arithmetic does; Integer.MAX_VALUE + 1 gives
      // Integer.MIN_VALUE.
      return left.longValue() + sign * right.longValue();
    }
    // Byte and Short operands land here and give an Integer.
    return left.intValue() + sign * right.intValue();
  }

  /**
   * Numbers of any types by value, other values as Comparables of one type.
   */
  @SuppressWarnings("unchecked")
  private static int compare(Object left, Object right) {
    if (left instanceof Number && right instanceof Number) {
      Number a = (Number) left;
      Number b = (Number) right;
      // Any float operand makes the comparison decimal, so BigDecimal 0.5 against Double 0.5 is
      // compared as doubles.
      boolean decimal = a instanceof Double || a instanceof Float || b instanceof Double || b instanceof Float;
      if (!decimal && (isBig(a) || isBig(b))) {
        return big(a).compareTo(big(b));
      }
      // Integer types compare as longs, so 1 and 1L are equal.
      return decimal ? Double.compare(a.doubleValue(), b.doubleValue()) : Long.compare(a.longValue(), b.longValue());
    }
    // Values of different non-number types may throw ClassCastException from compareTo.
    return ((Comparable<Object>) left).compareTo(right);
  }

  private static boolean isBig(Number number) {
    return number instanceof BigDecimal || number instanceof BigInteger;
  }

  private static BigDecimal big(Number number) {
    // Going through toString keeps BigInteger and integer values exact.
    return new BigDecimal(number.toString());
  }

  private static Object less(Object left, Object right) {
    return compare(left, right) < 0;
  }

  private static Object lessorequals(Object left, Object right) {
    return compare(left, right) <= 0;
  }

  private static Object more(Object left, Object right) {
    return compare(left, right) > 0;
  }

  private static Object moreorequals(Object left, Object right) {
    return compare(left, right) >= 0;
  }

  private static Object equals(Object left, Object right) {
    // Numbers go by value, so equals(1, 1L) is true where Objects.equals would be false.
    if (left instanceof Number && right instanceof Number) {
      return compare(left, right) == 0;
    }
    return Objects.equals(left, right);
  }

  private static Object notequals(Object left, Object right) {
    return !((Boolean) equals(left, right));
  }

  private static Object not(Object value) {
    return !((Boolean) value);
  }

  private static Object isnt(Object left, Object right) {
    // Identity, not equality: two equal but distinct strings are isnt.
    return left != right;
  }

  private static Object oftype(Object value, Object type) {
    // The right operand must be a Class or this throws ClassCastException.
    return ((Class<?>) type).isInstance(value);
  }
}
