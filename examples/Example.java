/*
 * Builds function values over this class's own static methods through a lookup and drives the
 * library with them. It wraps square in a memoizer and then in an argument check, calls the result
 * twice with 4 and once with a string, and catches the refusal. It then passes a map with a
 * two-argument predicate to the Map augmentation's filter, and 3 with a one-argument function to
 * the Number augmentation's times.
 */
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.LinkedHashMap;
import java.util.Map;

import brarenor.Decorators;
import brarenor.FunctionReference;
import brarenor.StandardAugmentations$java$lang$Number;
import brarenor.StandardAugmentations$java$util$Map;

/**
 * Uses the library as a Java caller would: a function of its own, decorated, then two augmentations.
 */
public class Example {

  static Object square(Object x) {
    // Printing before computing shows in the output each time the body really runs.
    System.out.println("computing square of " + x);
    return ((Number) x).intValue() * ((Number) x).intValue();
  }

  static Object isLarge(Object key, Object value) {
    // Values must be Integers; with the map below, 3 > 1 is true for "pears" and 1 > 1 is false
    // for "apples".
    return ((Integer) value) > 1;
  }

  static Object hello(Object i) {
    System.out.println("hello #" + i);
    return null;
  }

  static FunctionReference function(String name, int arity) throws ReflectiveOperationException {
    // genericMethodType(arity) is arity Object parameters returning Object, which matches these
    // methods; an unknown name or a wrong arity throws NoSuchMethodException.
    return new FunctionReference(MethodHandles.lookup().findStatic(Example.class, name, MethodType.genericMethodType(arity)));
  }

  public static void main(String[] args) throws Throwable {
    FunctionReference memoized = (FunctionReference) ((FunctionReference) Decorators.memoizer()).invoke(function("square", 1));
    // The check wraps the memoized function, so a call goes through the check before it reaches
    // the memo.
    FunctionReference square = (FunctionReference) ((FunctionReference) Decorators.checkArguments(Decorators.isNumber())).invoke(memoized);
    System.out.println("square(4) = " + square.invoke(4));
    System.out.println("square(4) again = " + square.invoke(4));
    try {
      square.invoke("four");
    } catch (AssertionError e) {
      System.out.println("square(\"four\") refused: " + e.getMessage());
    }

    Map<Object, Object> stock = new LinkedHashMap<>();
    stock.put("apples", 1);
    stock.put("pears", 3);
    stock.put("plums", 2);
    System.out.println("filter " + stock + " = " + StandardAugmentations$java$util$Map.filter(stock, function("isLarge", 2)));
    StandardAugmentations$java$lang$Number.times(3, function("hello", 1));
  }
}
