/*
 * Adds helper operations to maps. There are chained put and remove, pair insertion from 2-tuples
 * or Map.Entry objects, put-if-absent, get-with-default, and find, filter, map, reduce, each,
 * count and exists over the entries; each is a static method that takes the map as its first
 * argument. Every map call, operator, class lookup and closure call in them goes through a private
 * helper. On first use the helper links a dynamic CallSite through a runtime bootstrap method,
 * then calls its target with invokeExact. The nested Linkage class keeps one cell per helper in a
 * shared AtomicReferenceArray, so the first stored CallSite, handle or linking error in a cell is
 * reused by every later call. No setup call is needed before using any public method.
 */
package brarenor;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.eclipse.golo.runtime.ClassReferenceSupport;
import org.eclipse.golo.runtime.ClosureCallSupport;
import org.eclipse.golo.runtime.FunctionCallSupport;
import org.eclipse.golo.runtime.MethodInvocationSupport;
import org.eclipse.golo.runtime.OperatorSupport;

/**
 * Has no fields of its own; the only shared state is Linkage.cells, which every private helper
 * below reads and fills on demand.
 */
public class StandardAugmentations$java$util$Map {
  /**
   * Calls the map's own put through a dynamic call, ignores the previous value that put returns
   * and returns the same map, so several adds can be chained on one expression.
   */
  public static Object add(final Object map, final Object key, final Object value) {
    putEntry(map, key, value);
    return map;
  }

  /**
   * Accepts a pair in one of two shapes and returns the map for chaining. The tuple test runs
   * first, and && keeps size from being asked of anything that is not a tuple. Example: a 3-tuple
   * passes the type test, its size 3 fails the equality with 2, it then fails the Map.Entry test
   * and the method throws.
   */
  public static Object add(final Object map, final Object kv) throws Throwable {
    // Each operator result comes back as a plain Object and is cast to Boolean; a result of
    // another type would raise ClassCastException here rather than take either branch.
    if ((Boolean)isTuple(kv, tupleClass()) && (Boolean)sizeIsTwo(sizeOf(kv), 2)) {
      // Element 0 becomes the key and element 1 the value; the int literals are boxed to Integer
      // to fit the Object-typed get sites, and both are fetched before put runs.
      putTupleEntry(map, tupleKey(kv, 0), tupleValue(kv, 1));
    } else if ((Boolean)isEntry(kv, entryClass())) {
      // Only the key and value read from the entry are stored; the entry object itself is not kept
      // in the map.
      putPairEntry(map, entryKey(kv), entryValue(kv));
    } else {
      // The exception object is produced by calling a function named IllegalArgumentException
      // through a function-call site, then cast to Throwable and thrown; its message ends with the
      // class object that getClass returned for kv.
      throw (Throwable)illegalArgument(concat("expected a 2-tuple or a Map.Entry, got a ", classOf(kv)));
    }
    return map;
  }

  /**
   * Removes through the map's own remove, discards the removed value and returns the map for
   * chaining; an absent key leaves the map as it was and still returns it.
   */
  public static Object delete(final Object map, final Object key) {
    removeKey(map, key);
    return map;
  }

  /**
   * Writes only when the key is missing and always returns the map, whether or not anything was
   * stored.
   */
  public static Object addIfAbsent(final Object map, final Object key, final Object value) {
    // Uses containsKey instead of a null check, so a key already mapped to null counts as present
    // and its null mapping is kept.
    if ((Boolean)negate(containsKey(map, key))) {
      // A value that the isClosure function accepts is treated as a factory: it is called with no
      // arguments only when the key is missing, so a costly default is never computed for a key
      // that already exists.
      if ((Boolean)isClosureValue(value)) {
        // The closure's result is stored, not the closure; the cast to FunctionReference must hold
        // for any value isClosure accepted.
        putComputed(map, key, closureValue((FunctionReference)value));
      } else {
        // Any other value, null included, is stored exactly as given.
        putPlain(map, key, value);
      }
    }
    return map;
  }

  /**
   * Returns the stored value when it is not null, otherwise a fallback, and never writes to the
   * map.
   */
  public static Object getOrElse(final Object map, final Object key, final Object replacement) {
    // A single get is done and no containsKey, so a missing key and a key mapped to null both
    // yield null at this point.
    final Object value = lookupValue(map, key);
    // The isnt operator with null as the other operand tests for a non-null value; example: a key
    // mapped to null fails this test and the replacement path is taken as for a missing key.
    if ((Boolean)isNotNull(value, null)) {
      return value;
    } else if ((Boolean)isClosureReplacement(replacement)) {
      return closureReplacement((FunctionReference)replacement);
    }
    // A non-closure replacement, which may itself be null, is returned unchanged.
    return replacement;
  }

  /**
   * Calls java.util.Collections.unmodifiableMap through a function-call site; per that library
   * method the result is a read-only view backed by this map, so later writes to the map show
   * through it.
   */
  public static Object unmodifiableView(final Object map) {
    return unmodifiableMap(map);
  }

  /**
   * Calls the function named _newWithSameType with the map as its only argument and returns its
   * result unchanged.
   */
  public static Object newWithSameType(final Object map) {
    return emptyCopy(map);
  }

  /**
   * Walks the entry set in its iterator order, passes key and value to pred, and returns the first
   * matching entry object itself, not its value. An empty map or no match gives null.
   */
  public static Object find(final Object map, final Object pred) {
    // Iterating entrySet rather than keySet gives key and value together, so the predicate never
    // needs a second lookup per key.
    final Object entryIterator = findIterator(findEntries(map));
    while ((Boolean)findHasNext(entryIterator)) {
      final Object entry = findNext(entryIterator);
      final Object key = findKey(entry);
      final Object value = findValue(entry);
      // pred is cast to FunctionReference on every pass, so a predicate of another type fails with
      // ClassCastException on the first entry; an empty map never reaches this cast.
      if ((Boolean)findPred((FunctionReference)pred, key, value)) {
        // Returning here ends the scan, so entries after the first match are never passed to the
        // predicate.
        return entry;
      }
    }
    return null;
  }

  /**
   * Copies the key and value of each entry that passes pred into a fresh map and returns it; the
   * source map is only read. Example: {a:1, b:2} with a predicate that accepts values above 1
   * gives {b:2}.
   */
  public static Object filter(final Object map, final Object pred) {
    // The result map is made before the loop, so an empty source or no match still returns that
    // new map, never null.
    final Object filtered = filterNew(map);
    final Object entryIterator = filterIterator(filterEntries(map));
    while ((Boolean)filterHasNext(entryIterator)) {
      final Object entry = filterNext(entryIterator);
      final Object key = filterKey(entry);
      final Object value = filterValue(entry);
      if ((Boolean)filterPred((FunctionReference)pred, key, value)) {
        // Writes go to the new map only; putting into the map being iterated is avoided.
        filterPut(filtered, key, value);
      }
    }
    return filtered;
  }

  /**
   * func receives key and value and must return an object that answers getKey and getValue, such
   * as a Map.Entry. Each result pair is put into a new map, so when two results share a key the
   * later one in iteration order overwrites the earlier. Example: {a:1, b:2} mapped both to key x
   * yields one entry.
   */
  public static Object map(final Object map, final Object func) {
    final Object mapped = mapNew(map);
    final Object entryIterator = mapIterator(mapEntries(map));
    while ((Boolean)mapHasNext(entryIterator)) {
      final Object entry = mapNext(entryIterator);
      final Object key = mapKey(entry);
      final Object value = mapValue(entry);
      // The returned object is read twice, once for its key and once for its value, through
      // separate call sites.
      final Object result = mapFunc((FunctionReference)func, key, value);
      mapPut(mapped, mapResultKey(result), mapResultValue(result));
    }
    return mapped;
  }

  /**
   * Folds the entries into one value: func gets the accumulator, key and value, and what it
   * returns becomes the next accumulator. Example: {a:1, b:2, c:3}, initial 0 and a func returning
   * acc plus value gives 0, 1, 3, then 6. An empty map returns initialValue unchanged.
   */
  public static Object reduce(final Object map, final Object initialValue, final Object func) {
    Object acc = initialValue;
    final Object entryIterator = reduceIterator(reduceEntries(map));
    while ((Boolean)reduceHasNext(entryIterator)) {
      final Object entry = reduceNext(entryIterator);
      final Object key = reduceKey(entry);
      final Object value = reduceValue(entry);
      // The accumulator is passed first and the key before the value; the order of entries comes
      // from the map's entry-set iterator.
      acc = reduceFunc((FunctionReference)func, acc, key, value);
    }
    return acc;
  }

  /**
   * Calls func with each key and value only for its effects; results are dropped and the map
   * itself is returned for chaining.
   */
  public static Object each(final Object map, final Object func) {
    final Object entryIterator = eachIterator(eachEntries(map));
    while ((Boolean)eachHasNext(entryIterator)) {
      final Object entry = eachNext(entryIterator);
      eachFunc((FunctionReference)func, eachKey(entry), eachValue(entry));
    }
    return map;
  }

  /**
   * Counts matches by calling the receiver's filter method with pred and then taking the size of
   * the map it returns, so a full map of the matching entries is built just to be counted.
   */
  public static Object count(final Object map, final Object pred) {
    return countSize(countFilter(map, pred));
  }

  /**
   * Builds the filtered map as count does and compares its size with 0 using the more operator. It
   * scans every entry even after a match, unlike find. Example: two matching entries give size 2,
   * which is more than 0, so the result is true.
   */
  public static Object exists(final Object map, final Object pred) {
    return existsMore(existsSize(existsFilter(map, pred)), 0);
  }

  /**
   * Returns a new array on each call, so a caller that edits the result cannot change what a later
   * caller receives; the names come back in the order written.
   */
  public static String[] $imports() {
    return new String[] { "java.lang", "brarenor.Predefined", "brarenor.StandardAugmentations", "brarenor" };
  }

  /**
   * Calls put on the receiver through the call site in cell 0. Each call-site helper below follows
   * the same steps: read its cell; if it is empty, bootstrap a site and store it with keep; then
   * call the stored site's current target.
   */
  private static Object putEntry(Object receiver, Object key, Object value) {
    // A null cell means no linking attempt has been stored yet; once any Linkage is stored it is
    // never replaced.
    StandardAugmentations$java$util$Map.Linkage linked = StandardAugmentations$java$util$Map.Linkage.cells.get(0);
    if (linked == null) {
      try {
        // The arguments after the bootstrap handle are lookup, method name, call type and one
        // extra value. invocationHandle() runs inside this try, so a LinkageError it rethrows from
        // its own cell is caught below and stored here as well.
        linked = StandardAugmentations$java$util$Map.Linkage.keep(0, StandardAugmentations$java$util$Map.Linkage.site(invocationHandle(), MethodHandles.lookup(), "put", putType(), 0), null);
      } catch (LinkageError error) {
        // Keeping the error makes every later call rethrow the same LinkageError from get without
        // trying to link again. Errors that are not LinkageErrors are not caught, leave the cell
        // empty and let a later call retry.
        linked = StandardAugmentations$java$util$Map.Linkage.keep(0, null, error);
      }
    }
    try {
      // invokeExact needs the static call type to match the target type exactly: three Object
      // arguments and an Object result, the same as putType. Changing one without the other makes
      // each call fail with WrongMethodTypeException.
      return (Object)((CallSite)linked.get()).getTarget().invokeExact(receiver, key, value);
    } catch (Throwable thrown) {
      // pass rethrows whatever the target threw, checked exceptions included, as the same object;
      // the throw keyword is only there because pass is declared to return a value and never does.
      throw StandardAugmentations$java$util$Map.Linkage.pass(thrown);
    }
  }

  /**
   * Returns the handle to MethodInvocationSupport.bootstrap from cell 1; every method-call helper
   * shares it. Unlike the call-site helpers, this one returns the stored value itself, or throws
   * its stored error through get.
   */
  private static MethodHandle invocationHandle() {
    StandardAugmentations$java$util$Map.Linkage linked = StandardAugmentations$java$util$Map.Linkage.cells.get(1);
    if (linked == null) {
      try {
        // MethodHandles.lookup() carries this class's access rights; findStatic needs the
        // bootstrap's exact parameter and return types, given by bootstrapType.
        linked = StandardAugmentations$java$util$Map.Linkage.keep(1, MethodHandles.lookup().findStatic(MethodInvocationSupport.class, "bootstrap", bootstrapType()), null);
      } catch (ReflectiveOperationException failure) {
        // A NoSuchMethodException or IllegalAccessException from findStatic is turned into a
        // LinkageError by failure, so one error field can hold both kinds of failure.
        linked = StandardAugmentations$java$util$Map.Linkage.keep(1, null, StandardAugmentations$java$util$Map.Linkage.failure(failure));
      } catch (LinkageError error) {
        linked = StandardAugmentations$java$util$Map.Linkage.keep(1, null, error);
      }
    }
    return (MethodHandle)linked.get();
  }

  /**
   * The (Lookup, String, MethodType, Object[]) to CallSite shape is used to find the method-call,
   * function-call and closure-call bootstraps; if any of them is declared differently, findStatic
   * fails and the failure is stored for good.
   */
  private static MethodType bootstrapType() {
    return MethodType.methodType(CallSite.class, new Class<?>[] { MethodHandles.Lookup.class, String.class, MethodType.class, Object[].class });
  }

  /**
   * Used to link every put site; it must stay identical to the argument and result types written
   * in those helpers' invokeExact calls.
   */
  private static MethodType putType() {
    return MethodType.methodType(Object.class, new Class<?>[] { Object.class, Object.class, Object.class });
  }

  /**
   * Uses the oftype operator from cell 2 with the value and the Class from tupleClass as its two
   * operands; the caller casts the result to Boolean.
   */
  private static Object isTuple(Object receiver, Object type) {
    StandardAugmentations$java$util$Map.Linkage linked = StandardAugmentations$java$util$Map.Linkage.cells.get(2);
    if (linked == null) {
      try {
        // Operator sites pass the operand count as their extra int: 2 for each binary operator
        // here, and 1 for the not site in cell 21.
        linked = StandardAugmentations$java$util$Map.Linkage.keep(2, StandardAugmentations$java$util$Map.Linkage.site(operatorHandle(), MethodHandles.lookup(), "oftype", binaryType(), 2), null);
      } catch (LinkageError error) {
        linked = StandardAugmentations$java$util$Map.Linkage.keep(2, null, error);
      }
    }
    try {
      return (Object)((CallSite)linked.get()).getTarget().invokeExact(receiver, type);
    } catch (Throwable thrown) {
      throw StandardAugmentations$java$util$Map.Linkage.pass(thrown);
    }
  }

  /**
   * Returns the handle to OperatorSupport.bootstrap from cell 3; it is shared by the oftype,
   * equals, plus, not, isnt and more helpers.
   */
  private static MethodHandle operatorHandle() {
    StandardAugmentations$java$util$Map.Linkage linked = StandardAugmentations$java$util$Map.Linkage.cells.get(3);
    if (linked == null) {
      try {
        linked = StandardAugmentations$java$util$Map.Linkage.keep(3, MethodHandles.lookup().findStatic(OperatorSupport.class, "bootstrap", operatorBootstrapType()), null);
      } catch (ReflectiveOperationException failure) {
        linked = StandardAugmentations$java$util$Map.Linkage.keep(3, null, StandardAugmentations$java$util$Map.Linkage.failure(failure));
      } catch (LinkageError error) {
        linked = StandardAugmentations$java$util$Map.Linkage.keep(3, null, error);
      }
    }
    return (MethodHandle)linked.get();
  }

  /**
   * Differs from bootstrapType only in its last parameter, a plain int instead of Object[],
   * matching the operand count each operator site passes.
   */
  private static MethodType operatorBootstrapType() {
    return MethodType.methodType(CallSite.class, new Class<?>[] { MethodHandles.Lookup.class, String.class, MethodType.class, int.class });
  }

  /**
   * Two Object parameters and an Object result; it serves binary operators and also
   * single-argument method calls such as get, remove, containsKey and filter, where the receiver
   * is the first parameter.
   */
  private static MethodType binaryType() {
    return MethodType.methodType(Object.class, new Class<?>[] { Object.class, Object.class });
  }

  /**
   * Resolves the name Tuple through the class-reference bootstrap in cell 4; each call runs the
   * linked target with no arguments and casts what it returns to Class.
   */
  private static Class tupleClass() {
    StandardAugmentations$java$util$Map.Linkage linked = StandardAugmentations$java$util$Map.Linkage.cells.get(4);
    if (linked == null) {
      try {
        // Class-reference sites get no extra argument, so site receives lookup, name and type
        // only, and arguments[2] is still the MethodType it checks against.
        linked = StandardAugmentations$java$util$Map.Linkage.keep(4, StandardAugmentations$java$util$Map.Linkage.site(classReferenceHandle(), MethodHandles.lookup(), "Tuple", classSupplierType()), null);
      } catch (LinkageError error) {
        linked = StandardAugmentations$java$util$Map.Linkage.keep(4, null, error);
      }
    }
    try {
      return (Class)((CallSite)linked.get()).getTarget().invokeExact();
    } catch (Throwable thrown) {
      throw StandardAugmentations$java$util$Map.Linkage.pass(thrown);
    }
  }

  /**
   * Returns the handle to ClassReferenceSupport.bootstrap from cell 5, shared by tupleClass and
   * entryClass.
   */
  private static MethodHandle classReferenceHandle() {
    StandardAugmentations$java$util$Map.Linkage linked = StandardAugmentations$java$util$Map.Linkage.cells.get(5);
    if (linked == null) {
      try {
        linked = StandardAugmentations$java$util$Map.Linkage.keep(5, MethodHandles.lookup().findStatic(ClassReferenceSupport.class, "bootstrap", classReferenceBootstrapType()), null);
      } catch (ReflectiveOperationException failure) {
        linked = StandardAugmentations$java$util$Map.Linkage.keep(5, null, StandardAugmentations$java$util$Map.Linkage.failure(failure));
      } catch (LinkageError error) {
        linked = StandardAugmentations$java$util$Map.Linkage.keep(5, null, error);
      }
    }
    return (MethodHandle)linked.get();
  }

  /**
   * A three-parameter bootstrap shape with no trailing argument, unlike the method-call and
   * operator bootstraps.
   */
  private static MethodType classReferenceBootstrapType() {
    return MethodType.methodType(CallSite.class, new Class<?>[] { MethodHandles.Lookup.class, String.class, MethodType.class });
  }

  /**
   * No parameters and a Class result; the (Class) cast in tupleClass and entryClass is what makes
   * their invokeExact calls match this type.
   */
  private static MethodType classSupplierType() {
    return MethodType.methodType(Class.class, new Class<?>[] { });
  }

  /**
   * Applies the equals operator from cell 6; add passes the size result and the literal 2, boxed
   * to Integer, as its two operands.
   */
  private static Object sizeIsTwo(Object receiver, Object other) {
    StandardAugmentations$java$util$Map.Linkage linked = StandardAugmentations$java$util$Map.Linkage.cells.get(6);
    if (linked == null) {
      try {
        linked = StandardAugmentations$java$util$Map.Linkage.keep(6, StandardAugmentations$java$util$Map.Linkage.site(operatorHandle(), MethodHandles.lookup(), "equals", binaryType(), 2), null);
      } catch (LinkageError error) {
        linked = StandardAugmentations$java$util$Map.Linkage.keep(6, null, error);
      }
    }
    try {
      return (Object)((CallSite)linked.get()).getTarget().invokeExact(receiver, other);
    } catch (Throwable thrown) {
      throw StandardAugmentations$java$util$Map.Linkage.pass(thrown);
    }
  }

  /**
   * Calls size on the receiver through cell 7; the receiver is the only argument, so the site uses
   * unaryType.
   */
  private static Object sizeOf(Object receiver) {
    StandardAugmentations$java$util$Map.Linkage linked = StandardAugmentations$java$util$Map.Linkage.cells.get(7);
    if (linked == null) {
      try {
        linked = StandardAugmentations$java$util$Map.Linkage.keep(7, StandardAugmentations$java$util$Map.Linkage.site(invocationHandle(), MethodHandles.lookup(), "size", unaryType(), 0), null);
      } catch (LinkageError error) {
        linked = StandardAugmentations$java$util$Map.Linkage.keep(7, null, error);
      }
    }
    try {
      return (Object)((CallSite)linked.get()).getTarget().invokeExact(receiver);
    } catch (Throwable thrown) {
      throw StandardAugmentations$java$util$Map.Linkage.pass(thrown);
    }
  }

  /**
   * One Object parameter and an Object result; used both for zero-argument method calls, where the
   * receiver fills the one slot, and for one-argument function calls.
   */
  private static MethodType unaryType() {
    return MethodType.methodType(Object.class, new Class<?>[] { Object.class });
  }

  /**
   * Links its own put site in cell 8, separate from cell 0 and the other put cells, so each place
   * that calls put links and adapts on its own.
   */
  private static Object putTupleEntry(Object receiver, Object key, Object value) {
    StandardAugmentations$java$util$Map.Linkage linked = StandardAugmentations$java$util$Map.Linkage.cells.get(8);
    if (linked == null) {
      try {
        linked = StandardAugmentations$java$util$Map.Linkage.keep(8, StandardAugmentations$java$util$Map.Linkage.site(invocationHandle(), MethodHandles.lookup(), "put", putType(), 0), null);
      } catch (LinkageError error) {
        linked = StandardAugmentations$java$util$Map.Linkage.keep(8, null, error);
      }
    }
    try {
      return (Object)((CallSite)linked.get()).getTarget().invokeExact(receiver, key, value);
    } catch (Throwable thrown) {
      throw StandardAugmentations$java$util$Map.Linkage.pass(thrown);
    }
  }

  /**
   * Calls get on the tuple through cell 9 with the index its caller supplies, 0 for the key in
   * add.
   */
  private static Object tupleKey(Object receiver, Object index) {
    StandardAugmentations$java$util$Map.Linkage linked = StandardAugmentations$java$util$Map.Linkage.cells.get(9);
    if (linked == null) {
      try {
        linked = StandardAugmentations$java$util$Map.Linkage.keep(9, StandardAugmentations$java$util$Map.Linkage.site(invocationHandle(), MethodHandles.lookup(), "get", binaryType(), 0), null);
      } catch (LinkageError error) {
        linked = StandardAugmentations$java$util$Map.Linkage.keep(9, null, error);
      }
    }
    try {
      return (Object)((CallSite)linked.get()).getTarget().invokeExact(receiver, index);
    } catch (Throwable thrown) {
      throw StandardAugmentations$java$util$Map.Linkage.pass(thrown);
    }
  }

  /**
   * Same call shape as tupleKey but its own site in cell 10; add passes index 1 to read the value.
   */
  private static Object tupleValue(Object receiver, Object index) {
    StandardAugmentations$java$util$Map.Linkage linked = StandardAugmentations$java$util$Map.Linkage.cells.get(10);
    if (linked == null) {
      try {
        linked = StandardAugmentations$java$util$Map.Linkage.keep(10, StandardAugmentations$java$util$Map.Linkage.site(invocationHandle(), MethodHandles.lookup(), "get", binaryType(), 0), null);
      } catch (LinkageError error) {
        linked = StandardAugmentations$java$util$Map.Linkage.keep(10, null, error);
      }
    }
    try {
      return (Object)((CallSite)linked.get()).getTarget().invokeExact(receiver, index);
    } catch (Throwable thrown) {
      throw StandardAugmentations$java$util$Map.Linkage.pass(thrown);
    }
  }

  /**
   * Applies oftype through cell 11 with the Class from entryClass as the second operand; the
   * caller only reaches it when the tuple test failed.
   */
  private static Object isEntry(Object receiver, Object type) {
    StandardAugmentations$java$util$Map.Linkage linked = StandardAugmentations$java$util$Map.Linkage.cells.get(11);
    if (linked == null) {
      try {
        linked = StandardAugmentations$java$util$Map.Linkage.keep(11, StandardAugmentations$java$util$Map.Linkage.site(operatorHandle(), MethodHandles.lookup(), "oftype", binaryType(), 2), null);
      } catch (LinkageError error) {
        linked = StandardAugmentations$java$util$Map.Linkage.keep(11, null, error);
      }
    }
    try {
      return (Object)((CallSite)linked.get()).getTarget().invokeExact(receiver, type);
    } catch (Throwable thrown) {
      throw StandardAugmentations$java$util$Map.Linkage.pass(thrown);
    }
  }

  /**
   * Resolves the entry type through cell 12; the name given to the class-reference bootstrap uses
   * # between package parts and $ before the nested type name.
   */
  private static Class entryClass() {
    StandardAugmentations$java$util$Map.Linkage linked = StandardAugmentations$java$util$Map.Linkage.cells.get(12);
    if (linked == null) {
      try {
        linked = StandardAugmentations$java$util$Map.Linkage.keep(12, StandardAugmentations$java$util$Map.Linkage.site(classReferenceHandle(), MethodHandles.lookup(), "java#util#Map$Entry", classSupplierType()), null);
      } catch (LinkageError error) {
        linked = StandardAugmentations$java$util$Map.Linkage.keep(12, null, error);
      }
    }
    try {
      return (Class)((CallSite)linked.get()).getTarget().invokeExact();
    } catch (Throwable thrown) {
      throw StandardAugmentations$java$util$Map.Linkage.pass(thrown);
    }
  }

  /**
   * Calls the function named IllegalArgumentException with the message through the function-call
   * site in cell 13 and returns its result for add to cast and throw.
   */
  private static Object illegalArgument(Object message) {
    StandardAugmentations$java$util$Map.Linkage linked = StandardAugmentations$java$util$Map.Linkage.cells.get(13);
    if (linked == null) {
      try {
        linked = StandardAugmentations$java$util$Map.Linkage.keep(13, StandardAugmentations$java$util$Map.Linkage.site(functionHandle(), MethodHandles.lookup(), "IllegalArgumentException", unaryType(), 0), null);
      } catch (LinkageError error) {
        linked = StandardAugmentations$java$util$Map.Linkage.keep(13, null, error);
      }
    }
    try {
      return (Object)((CallSite)linked.get()).getTarget().invokeExact(message);
    } catch (Throwable thrown) {
      throw StandardAugmentations$java$util$Map.Linkage.pass(thrown);
    }
  }

  /**
   * Returns the handle to FunctionCallSupport.bootstrap from cell 14; the function-call helpers in
   * cells 13, 23, 30, 32 and 33 all share it.
   */
  private static MethodHandle functionHandle() {
    StandardAugmentations$java$util$Map.Linkage linked = StandardAugmentations$java$util$Map.Linkage.cells.get(14);
    if (linked == null) {
      try {
        linked = StandardAugmentations$java$util$Map.Linkage.keep(14, MethodHandles.lookup().findStatic(FunctionCallSupport.class, "bootstrap", bootstrapType()), null);
      } catch (ReflectiveOperationException failure) {
        linked = StandardAugmentations$java$util$Map.Linkage.keep(14, null, StandardAugmentations$java$util$Map.Linkage.failure(failure));
      } catch (LinkageError error) {
        linked = StandardAugmentations$java$util$Map.Linkage.keep(14, null, error);
      }
    }
    return (MethodHandle)linked.get();
  }

  /**
   * Applies the plus operator through cell 15 with the fixed message prefix as left operand and
   * the class object as right operand.
   */
  private static Object concat(Object left, Object right) {
    StandardAugmentations$java$util$Map.Linkage linked = StandardAugmentations$java$util$Map.Linkage.cells.get(15);
    if (linked == null) {
      try {
        linked = StandardAugmentations$java$util$Map.Linkage.keep(15, StandardAugmentations$java$util$Map.Linkage.site(operatorHandle(), MethodHandles.lookup(), "plus", binaryType(), 2), null);
      } catch (LinkageError error) {
        linked = StandardAugmentations$java$util$Map.Linkage.keep(15, null, error);
      }
    }
    try {
      return (Object)((CallSite)linked.get()).getTarget().invokeExact(left, right);
    } catch (Throwable thrown) {
      throw StandardAugmentations$java$util$Map.Linkage.pass(thrown);
    }
  }

  /**
   * Calls getClass on the receiver through cell 16 to name the rejected argument's type in the
   * error message.
   */
  private static Object classOf(Object receiver) {
    StandardAugmentations$java$util$Map.Linkage linked = StandardAugmentations$java$util$Map.Linkage.cells.get(16);
    if (linked == null) {
      try {
        linked = StandardAugmentations$java$util$Map.Linkage.keep(16, StandardAugmentations$java$util$Map.Linkage.site(invocationHandle(), MethodHandles.lookup(), "getClass", unaryType(), 0), null);
      } catch (LinkageError error) {
        linked = StandardAugmentations$java$util$Map.Linkage.keep(16, null, error);
      }
    }
    try {
      return (Object)((CallSite)linked.get()).getTarget().invokeExact(receiver);
    } catch (Throwable thrown) {
      throw StandardAugmentations$java$util$Map.Linkage.pass(thrown);
    }
  }

  /**
   * Links the put used for the Map.Entry branch in cell 17, apart from the tuple branch's cell 8.
   */
  private static Object putPairEntry(Object receiver, Object key, Object value) {
    StandardAugmentations$java$util$Map.Linkage linked = StandardAugmentations$java$util$Map.Linkage.cells.get(17);
    if (linked == null) {
      try {
        linked = StandardAugmentations$java$util$Map.Linkage.keep(17, StandardAugmentations$java$util$Map.Linkage.site(invocationHandle(), MethodHandles.lookup(), "put", putType(), 0), null);
      } catch (LinkageError error) {
        linked = StandardAugmentations$java$util$Map.Linkage.keep(17, null, error);
      }
    }
    try {
      return (Object)((CallSite)linked.get()).getTarget().invokeExact(receiver, key, value);
    } catch (Throwable thrown) {
      throw StandardAugmentations$java$util$Map.Linkage.pass(thrown);
    }
  }

  /**
   * Calls getKey on the entry through cell 18.
   */
  private static Object entryKey(Object receiver) {
    StandardAugmentations$java$util$Map.Linkage linked = StandardAugmentations$java$util$Map.Linkage.cells.get(18);
    if (linked == null) {
      try {
        linked = StandardAugmentations$java$util$Map.Linkage.keep(18, StandardAugmentations$java$util$Map.Linkage.site(invocationHandle(), MethodHandles.lookup(), "getKey", unaryType(), 0), null);
      } catch (LinkageError error) {
        linked = StandardAugmentations$java$util$Map.Linkage.keep(18, null, error);
      }
    }
    try {
      return (Object)((CallSite)linked.get()).getTarget().invokeExact(receiver);
    } catch (Throwable thrown) {
      throw StandardAugmentations$java$util$Map.Linkage.pass(thrown);
    }
  }

  /**
   * Calls getValue on the entry through cell 19; add reads it only after entryKey has run.
   */
  private static Object entryValue(Object receiver) {
    StandardAugmentations$java$util$Map.Linkage linked = StandardAugmentations$java$util$Map.Linkage.cells.get(19);
    if (linked == null) {
      try {
        linked = StandardAugmentations$java$util$Map.Linkage.keep(19, StandardAugmentations$java$util$Map.Linkage.site(invocationHandle(), MethodHandles.lookup(), "getValue", unaryType(), 0), null);
      } catch (LinkageError error) {
        linked = StandardAugmentations$java$util$Map.Linkage.keep(19, null, error);
      }
    }
    try {
      return (Object)((CallSite)linked.get()).getTarget().invokeExact(receiver);
    } catch (Throwable thrown) {
      throw StandardAugmentations$java$util$Map.Linkage.pass(thrown);
    }
  }

  /**
   * Calls remove through cell 20; it returns whatever remove returns, which delete discards.
   */
  private static Object removeKey(Object receiver, Object key) {
    StandardAugmentations$java$util$Map.Linkage linked = StandardAugmentations$java$util$Map.Linkage.cells.get(20);
    if (linked == null) {
      try {
        linked = StandardAugmentations$java$util$Map.Linkage.keep(20, StandardAugmentations$java$util$Map.Linkage.site(invocationHandle(), MethodHandles.lookup(), "remove", binaryType(), 0), null);
      } catch (LinkageError error) {
        linked = StandardAugmentations$java$util$Map.Linkage.keep(20, null, error);
      }
    }
    try {
      return (Object)((CallSite)linked.get()).getTarget().invokeExact(receiver, key);
    } catch (Throwable thrown) {
      throw StandardAugmentations$java$util$Map.Linkage.pass(thrown);
    }
  }

  /**
   * Applies the not operator through cell 21 with operand count 1; addIfAbsent casts its result to
   * Boolean.
   */
  private static Object negate(Object operand) {
    StandardAugmentations$java$util$Map.Linkage linked = StandardAugmentations$java$util$Map.Linkage.cells.get(21);
    if (linked == null) {
      try {
        linked = StandardAugmentations$java$util$Map.Linkage.keep(21, StandardAugmentations$java$util$Map.Linkage.site(operatorHandle(), MethodHandles.lookup(), "not", unaryType(), 1), null);
      } catch (LinkageError error) {
        linked = StandardAugmentations$java$util$Map.Linkage.keep(21, null, error);
      }
    }
    try {
      return (Object)((CallSite)linked.get()).getTarget().invokeExact(operand);
    } catch (Throwable thrown) {
      throw StandardAugmentations$java$util$Map.Linkage.pass(thrown);
    }
  }

  /**
   * Calls containsKey through cell 22; a key mapped to null still answers present, per the Map
   * interface.
   */
  private static Object containsKey(Object receiver, Object key) {
    StandardAugmentations$java$util$Map.Linkage linked = StandardAugmentations$java$util$Map.Linkage.cells.get(22);
    if (linked == null) {
      try {
        linked = StandardAugmentations$java$util$Map.Linkage.keep(22, StandardAugmentations$java$util$Map.Linkage.site(invocationHandle(), MethodHandles.lookup(), "containsKey", binaryType(), 0), null);
      } catch (LinkageError error) {
        linked = StandardAugmentations$java$util$Map.Linkage.keep(22, null, error);
      }
    }
    try {
      return (Object)((CallSite)linked.get()).getTarget().invokeExact(receiver, key);
    } catch (Throwable thrown) {
      throw StandardAugmentations$java$util$Map.Linkage.pass(thrown);
    }
  }

  /**
   * Calls the function named isClosure on the value through cell 23 to choose between lazy and
   * plain storage in addIfAbsent.
   */
  private static Object isClosureValue(Object value) {
    StandardAugmentations$java$util$Map.Linkage linked = StandardAugmentations$java$util$Map.Linkage.cells.get(23);
    if (linked == null) {
      try {
        linked = StandardAugmentations$java$util$Map.Linkage.keep(23, StandardAugmentations$java$util$Map.Linkage.site(functionHandle(), MethodHandles.lookup(), "isClosure", unaryType(), 0), null);
      } catch (LinkageError error) {
        linked = StandardAugmentations$java$util$Map.Linkage.keep(23, null, error);
      }
    }
    try {
      return (Object)((CallSite)linked.get()).getTarget().invokeExact(value);
    } catch (Throwable thrown) {
      throw StandardAugmentations$java$util$Map.Linkage.pass(thrown);
    }
  }

  /**
   * The put in cell 24 stores the closure's result; it is linked apart from the plain put in cell
   * 27.
   */
  private static Object putComputed(Object receiver, Object key, Object value) {
    StandardAugmentations$java$util$Map.Linkage linked = StandardAugmentations$java$util$Map.Linkage.cells.get(24);
    if (linked == null) {
      try {
        linked = StandardAugmentations$java$util$Map.Linkage.keep(24, StandardAugmentations$java$util$Map.Linkage.site(invocationHandle(), MethodHandles.lookup(), "put", putType(), 0), null);
      } catch (LinkageError error) {
        linked = StandardAugmentations$java$util$Map.Linkage.keep(24, null, error);
      }
    }
    try {
      return (Object)((CallSite)linked.get()).getTarget().invokeExact(receiver, key, value);
    } catch (Throwable thrown) {
      throw StandardAugmentations$java$util$Map.Linkage.pass(thrown);
    }
  }

  /**
   * Calls the closure with no arguments through the closure-call bootstrap, as site value in cell
   * 25; the FunctionReference itself is the only argument of the call type.
   */
  private static Object closureValue(FunctionReference function) {
    StandardAugmentations$java$util$Map.Linkage linked = StandardAugmentations$java$util$Map.Linkage.cells.get(25);
    if (linked == null) {
      try {
        linked = StandardAugmentations$java$util$Map.Linkage.keep(25, StandardAugmentations$java$util$Map.Linkage.site(closureHandle(), MethodHandles.lookup(), "value", closureValueType(), 0), null);
      } catch (LinkageError error) {
        linked = StandardAugmentations$java$util$Map.Linkage.keep(25, null, error);
      }
    }
    try {
      return (Object)((CallSite)linked.get()).getTarget().invokeExact(function);
    } catch (Throwable thrown) {
      throw StandardAugmentations$java$util$Map.Linkage.pass(thrown);
    }
  }

  /**
   * Returns the handle to ClosureCallSupport.bootstrap from cell 26; it is shared by the
   * closure-call helpers in cells 25, 31, 40, 48, 57, 67 and 72.
   */
  private static MethodHandle closureHandle() {
    StandardAugmentations$java$util$Map.Linkage linked = StandardAugmentations$java$util$Map.Linkage.cells.get(26);
    if (linked == null) {
      try {
        linked = StandardAugmentations$java$util$Map.Linkage.keep(26, MethodHandles.lookup().findStatic(ClosureCallSupport.class, "bootstrap", bootstrapType()), null);
      } catch (ReflectiveOperationException failure) {
        linked = StandardAugmentations$java$util$Map.Linkage.keep(26, null, StandardAugmentations$java$util$Map.Linkage.failure(failure));
      } catch (LinkageError error) {
        linked = StandardAugmentations$java$util$Map.Linkage.keep(26, null, error);
      }
    }
    return (MethodHandle)linked.get();
  }

  /**
   * A single FunctionReference parameter, the closure being called, so the closure itself receives
   * no arguments.
   */
  private static MethodType closureValueType() {
    return MethodType.methodType(Object.class, new Class<?>[] { FunctionReference.class });
  }

  /**
   * The put in cell 27 stores a non-closure value as given, null included.
   */
  private static Object putPlain(Object receiver, Object key, Object value) {
    StandardAugmentations$java$util$Map.Linkage linked = StandardAugmentations$java$util$Map.Linkage.cells.get(27);
    if (linked == null) {
      try {
        linked = StandardAugmentations$java$util$Map.Linkage.keep(27, StandardAugmentations$java$util$Map.Linkage.site(invocationHandle(), MethodHandles.lookup(), "put", putType(), 0), null);
      } catch (LinkageError error) {
        linked = StandardAugmentations$java$util$Map.Linkage.keep(27, null, error);
      }
    }
    try {
      return (Object)((CallSite)linked.get()).getTarget().invokeExact(receiver, key, value);
    } catch (Throwable thrown) {
      throw StandardAugmentations$java$util$Map.Linkage.pass(thrown);
    }
  }

  /**
   * Calls get through cell 28; its null result is what getOrElse tests.
   */
  private static Object lookupValue(Object receiver, Object key) {
    StandardAugmentations$java$util$Map.Linkage linked = StandardAugmentations$java$util$Map.Linkage.cells.get(28);
    if (linked == null) {
      try {
        linked = StandardAugmentations$java$util$Map.Linkage.keep(28, StandardAugmentations$java$util$Map.Linkage.site(invocationHandle(), MethodHandles.lookup(), "get", binaryType(), 0), null);
      } catch (LinkageError error) {
        linked = StandardAugmentations$java$util$Map.Linkage.keep(28, null, error);
      }
    }
    try {
      return (Object)((CallSite)linked.get()).getTarget().invokeExact(receiver, key);
    } catch (Throwable thrown) {
      throw StandardAugmentations$java$util$Map.Linkage.pass(thrown);
    }
  }

  /**
   * Applies the isnt operator through cell 29; getOrElse always passes null as the second operand.
   */
  private static Object isNotNull(Object value, Object other) {
    StandardAugmentations$java$util$Map.Linkage linked = StandardAugmentations$java$util$Map.Linkage.cells.get(29);
    if (linked == null) {
      try {
        linked = StandardAugmentations$java$util$Map.Linkage.keep(29, StandardAugmentations$java$util$Map.Linkage.site(operatorHandle(), MethodHandles.lookup(), "isnt", binaryType(), 2), null);
      } catch (LinkageError error) {
        linked = StandardAugmentations$java$util$Map.Linkage.keep(29, null, error);
      }
    }
    try {
      return (Object)((CallSite)linked.get()).getTarget().invokeExact(value, other);
    } catch (Throwable thrown) {
      throw StandardAugmentations$java$util$Map.Linkage.pass(thrown);
    }
  }

  /**
   * Calls isClosure through cell 30, its own site apart from cell 23 although the function name is
   * the same.
   */
  private static Object isClosureReplacement(Object replacement) {
    StandardAugmentations$java$util$Map.Linkage linked = StandardAugmentations$java$util$Map.Linkage.cells.get(30);
    if (linked == null) {
      try {
        linked = StandardAugmentations$java$util$Map.Linkage.keep(30, StandardAugmentations$java$util$Map.Linkage.site(functionHandle(), MethodHandles.lookup(), "isClosure", unaryType(), 0), null);
      } catch (LinkageError error) {
        linked = StandardAugmentations$java$util$Map.Linkage.keep(30, null, error);
      }
    }
    try {
      return (Object)((CallSite)linked.get()).getTarget().invokeExact(replacement);
    } catch (Throwable thrown) {
      throw StandardAugmentations$java$util$Map.Linkage.pass(thrown);
    }
  }

  /**
   * Calls the replacement closure with no arguments through site replacement in cell 31 and
   * returns its result to getOrElse.
   */
  private static Object closureReplacement(FunctionReference replacement) {
    StandardAugmentations$java$util$Map.Linkage linked = StandardAugmentations$java$util$Map.Linkage.cells.get(31);
    if (linked == null) {
      try {
        linked = StandardAugmentations$java$util$Map.Linkage.keep(31, StandardAugmentations$java$util$Map.Linkage.site(closureHandle(), MethodHandles.lookup(), "replacement", closureValueType(), 0), null);
      } catch (LinkageError error) {
        linked = StandardAugmentations$java$util$Map.Linkage.keep(31, null, error);
      }
    }
    try {
      return (Object)((CallSite)linked.get()).getTarget().invokeExact(replacement);
    } catch (Throwable thrown) {
      throw StandardAugmentations$java$util$Map.Linkage.pass(thrown);
    }
  }

  /**
   * Calls the function named by its full path with # separators through cell 32, passing the map
   * as the only argument.
   */
  private static Object unmodifiableMap(Object receiver) {
    StandardAugmentations$java$util$Map.Linkage linked = StandardAugmentations$java$util$Map.Linkage.cells.get(32);
    if (linked == null) {
      try {
        linked = StandardAugmentations$java$util$Map.Linkage.keep(32, StandardAugmentations$java$util$Map.Linkage.site(functionHandle(), MethodHandles.lookup(), "java#util#Collections#unmodifiableMap", unaryType(), 0), null);
      } catch (LinkageError error) {
        linked = StandardAugmentations$java$util$Map.Linkage.keep(32, null, error);
      }
    }
    try {
      return (Object)((CallSite)linked.get()).getTarget().invokeExact(receiver);
    } catch (Throwable thrown) {
      throw StandardAugmentations$java$util$Map.Linkage.pass(thrown);
    }
  }

  /**
   * Calls the function _newWithSameType through cell 33; newWithSameType returns its result
   * without change.
   */
  private static Object emptyCopy(Object receiver) {
    StandardAugmentations$java$util$Map.Linkage linked = StandardAugmentations$java$util$Map.Linkage.cells.get(33);
    if (linked == null) {
      try {
        linked = StandardAugmentations$java$util$Map.Linkage.keep(33, StandardAugmentations$java$util$Map.Linkage.site(functionHandle(), MethodHandles.lookup(), "_newWithSameType", unaryType(), 0), null);
      } catch (LinkageError error) {
        linked = StandardAugmentations$java$util$Map.Linkage.keep(33, null, error);
      }
    }
    try {
      return (Object)((CallSite)linked.get()).getTarget().invokeExact(receiver);
    } catch (Throwable thrown) {
      throw StandardAugmentations$java$util$Map.Linkage.pass(thrown);
    }
  }

  /**
   * Calls iterator on the entry set through cell 34; find creates one iterator per call.
   */
  private static Object findIterator(Object receiver) {
    StandardAugmentations$java$util$Map.Linkage linked = StandardAugmentations$java$util$Map.Linkage.cells.get(34);
    if (linked == null) {
      try {
        linked = StandardAugmentations$java$util$Map.Linkage.keep(34, StandardAugmentations$java$util$Map.Linkage.site(invocationHandle(), MethodHandles.lookup(), "iterator", unaryType(), 0), null);
      } catch (LinkageError error) {
        linked = StandardAugmentations$java$util$Map.Linkage.keep(34, null, error);
      }
    }
    try {
      return (Object)((CallSite)linked.get()).getTarget().invokeExact(receiver);
    } catch (Throwable thrown) {
      throw StandardAugmentations$java$util$Map.Linkage.pass(thrown);
    }
  }

  /**
   * Calls entrySet on the map through cell 35; the iterator from findIterator follows this set's
   * order.
   */
  private static Object findEntries(Object receiver) {
    StandardAugmentations$java$util$Map.Linkage linked = StandardAugmentations$java$util$Map.Linkage.cells.get(35);
    if (linked == null) {
      try {
        linked = StandardAugmentations$java$util$Map.Linkage.keep(35, StandardAugmentations$java$util$Map.Linkage.site(invocationHandle(), MethodHandles.lookup(), "entrySet", unaryType(), 0), null);
      } catch (LinkageError error) {
        linked = StandardAugmentations$java$util$Map.Linkage.keep(35, null, error);
      }
    }
    try {
      return (Object)((CallSite)linked.get()).getTarget().invokeExact(receiver);
    } catch (Throwable thrown) {
      throw StandardAugmentations$java$util$Map.Linkage.pass(thrown);
    }
  }

  /**
   * Calls hasNext through cell 36; find casts the result to Boolean to control its loop.
   */
  private static Object findHasNext(Object receiver) {
    StandardAugmentations$java$util$Map.Linkage linked = StandardAugmentations$java$util$Map.Linkage.cells.get(36);
    if (linked == null) {
      try {
        linked = StandardAugmentations$java$util$Map.Linkage.keep(36, StandardAugmentations$java$util$Map.Linkage.site(invocationHandle(), MethodHandles.lookup(), "hasNext", unaryType(), 0), null);
      } catch (LinkageError error) {
        linked = StandardAugmentations$java$util$Map.Linkage.keep(36, null, error);
      }
    }
    try {
      return (Object)((CallSite)linked.get()).getTarget().invokeExact(receiver);
    } catch (Throwable thrown) {
      throw StandardAugmentations$java$util$Map.Linkage.pass(thrown);
    }
  }

  /**
   * Calls next through cell 37 and only after hasNext was true, so an exhausted iterator is never
   * advanced.
   */
  private static Object findNext(Object receiver) {
    StandardAugmentations$java$util$Map.Linkage linked = StandardAugmentations$java$util$Map.Linkage.cells.get(37);
    if (linked == null) {
      try {
        linked = StandardAugmentations$java$util$Map.Linkage.keep(37, StandardAugmentations$java$util$Map.Linkage.site(invocationHandle(), MethodHandles.lookup(), "next", unaryType(), 0), null);
      } catch (LinkageError error) {
        linked = StandardAugmentations$java$util$Map.Linkage.keep(37, null, error);
      }
    }
    try {
      return (Object)((CallSite)linked.get()).getTarget().invokeExact(receiver);
    } catch (Throwable thrown) {
      throw StandardAugmentations$java$util$Map.Linkage.pass(thrown);
    }
  }

  /**
   * Calls getKey on the current entry through cell 38.
   */
  private static Object findKey(Object receiver) {
    StandardAugmentations$java$util$Map.Linkage linked = StandardAugmentations$java$util$Map.Linkage.cells.get(38);
    if (linked == null) {
      try {
        linked = StandardAugmentations$java$util$Map.Linkage.keep(38, StandardAugmentations$java$util$Map.Linkage.site(invocationHandle(), MethodHandles.lookup(), "getKey", unaryType(), 0), null);
      } catch (LinkageError error) {
        linked = StandardAugmentations$java$util$Map.Linkage.keep(38, null, error);
      }
    }
    try {
      return (Object)((CallSite)linked.get()).getTarget().invokeExact(receiver);
    } catch (Throwable thrown) {
      throw StandardAugmentations$java$util$Map.Linkage.pass(thrown);
    }
  }

  /**
   * Calls getValue on the current entry through cell 39.
   */
  private static Object findValue(Object receiver) {
    StandardAugmentations$java$util$Map.Linkage linked = StandardAugmentations$java$util$Map.Linkage.cells.get(39);
    if (linked == null) {
      try {
        linked = StandardAugmentations$java$util$Map.Linkage.keep(39, StandardAugmentations$java$util$Map.Linkage.site(invocationHandle(), MethodHandles.lookup(), "getValue", unaryType(), 0), null);
      } catch (LinkageError error) {
        linked = StandardAugmentations$java$util$Map.Linkage.keep(39, null, error);
      }
    }
    try {
      return (Object)((CallSite)linked.get()).getTarget().invokeExact(receiver);
    } catch (Throwable thrown) {
      throw StandardAugmentations$java$util$Map.Linkage.pass(thrown);
    }
  }

  /**
   * Calls the predicate closure with key and value through site pred in cell 40, using
   * closureCallType.
   */
  private static Object findPred(FunctionReference function, Object key, Object value) {
    StandardAugmentations$java$util$Map.Linkage linked = StandardAugmentations$java$util$Map.Linkage.cells.get(40);
    if (linked == null) {
      try {
        linked = StandardAugmentations$java$util$Map.Linkage.keep(40, StandardAugmentations$java$util$Map.Linkage.site(closureHandle(), MethodHandles.lookup(), "pred", closureCallType(), 0), null);
      } catch (LinkageError error) {
        linked = StandardAugmentations$java$util$Map.Linkage.keep(40, null, error);
      }
    }
    try {
      return (Object)((CallSite)linked.get()).getTarget().invokeExact(function, key, value);
    } catch (Throwable thrown) {
      throw StandardAugmentations$java$util$Map.Linkage.pass(thrown);
    }
  }

  /**
   * The closure plus two Object arguments; shared by the two-argument closure calls in find,
   * filter, map and each.
   */
  private static MethodType closureCallType() {
    return MethodType.methodType(Object.class, new Class<?>[] { FunctionReference.class, Object.class, Object.class });
  }

  /**
   * Calls a method named newWithSameType on the map through cell 41, a method-call site, whereas
   * the public newWithSameType goes through the function-call site named _newWithSameType.
   */
  private static Object filterNew(Object receiver) {
    StandardAugmentations$java$util$Map.Linkage linked = StandardAugmentations$java$util$Map.Linkage.cells.get(41);
    if (linked == null) {
      try {
        linked = StandardAugmentations$java$util$Map.Linkage.keep(41, StandardAugmentations$java$util$Map.Linkage.site(invocationHandle(), MethodHandles.lookup(), "newWithSameType", unaryType(), 0), null);
      } catch (LinkageError error) {
        linked = StandardAugmentations$java$util$Map.Linkage.keep(41, null, error);
      }
    }
    try {
      return (Object)((CallSite)linked.get()).getTarget().invokeExact(receiver);
    } catch (Throwable thrown) {
      throw StandardAugmentations$java$util$Map.Linkage.pass(thrown);
    }
  }

  /**
   * Calls iterator on filter's entry set through cell 42.
   */
  private static Object filterIterator(Object receiver) {
    StandardAugmentations$java$util$Map.Linkage linked = StandardAugmentations$java$util$Map.Linkage.cells.get(42);
    if (linked == null) {
      try {
        linked = StandardAugmentations$java$util$Map.Linkage.keep(42, StandardAugmentations$java$util$Map.Linkage.site(invocationHandle(), MethodHandles.lookup(), "iterator", unaryType(), 0), null);
      } catch (LinkageError error) {
        linked = StandardAugmentations$java$util$Map.Linkage.keep(42, null, error);
      }
    }
    try {
      return (Object)((CallSite)linked.get()).getTarget().invokeExact(receiver);
    } catch (Throwable thrown) {
      throw StandardAugmentations$java$util$Map.Linkage.pass(thrown);
    }
  }

  /**
   * Calls entrySet on the source map through cell 43; only the source is iterated, never the new
   * map.
   */
  private static Object filterEntries(Object receiver) {
    StandardAugmentations$java$util$Map.Linkage linked = StandardAugmentations$java$util$Map.Linkage.cells.get(43);
    if (linked == null) {
      try {
        linked = StandardAugmentations$java$util$Map.Linkage.keep(43, StandardAugmentations$java$util$Map.Linkage.site(invocationHandle(), MethodHandles.lookup(), "entrySet", unaryType(), 0), null);
      } catch (LinkageError error) {
        linked = StandardAugmentations$java$util$Map.Linkage.keep(43, null, error);
      }
    }
    try {
      return (Object)((CallSite)linked.get()).getTarget().invokeExact(receiver);
    } catch (Throwable thrown) {
      throw StandardAugmentations$java$util$Map.Linkage.pass(thrown);
    }
  }

  /**
   * Calls hasNext through cell 44 to drive filter's loop.
   */
  private static Object filterHasNext(Object receiver) {
    StandardAugmentations$java$util$Map.Linkage linked = StandardAugmentations$java$util$Map.Linkage.cells.get(44);
    if (linked == null) {
      try {
        linked = StandardAugmentations$java$util$Map.Linkage.keep(44, StandardAugmentations$java$util$Map.Linkage.site(invocationHandle(), MethodHandles.lookup(), "hasNext", unaryType(), 0), null);
      } catch (LinkageError error) {
        linked = StandardAugmentations$java$util$Map.Linkage.keep(44, null, error);
      }
    }
    try {
      return (Object)((CallSite)linked.get()).getTarget().invokeExact(receiver);
    } catch (Throwable thrown) {
      throw StandardAugmentations$java$util$Map.Linkage.pass(thrown);
    }
  }

  /**
   * Calls next through cell 45 for the entry to be tested.
   */
  private static Object filterNext(Object receiver) {
    StandardAugmentations$java$util$Map.Linkage linked = StandardAugmentations$java$util$Map.Linkage.cells.get(45);
    if (linked == null) {
      try {
        linked = StandardAugmentations$java$util$Map.Linkage.keep(45, StandardAugmentations$java$util$Map.Linkage.site(invocationHandle(), MethodHandles.lookup(), "next", unaryType(), 0), null);
      } catch (LinkageError error) {
        linked = StandardAugmentations$java$util$Map.Linkage.keep(45, null, error);
      }
    }
    try {
      return (Object)((CallSite)linked.get()).getTarget().invokeExact(receiver);
    } catch (Throwable thrown) {
      throw StandardAugmentations$java$util$Map.Linkage.pass(thrown);
    }
  }

  /**
   * Reads the key through cell 46; it is passed to the predicate and, if kept, to the put.
   */
  private static Object filterKey(Object receiver) {
    StandardAugmentations$java$util$Map.Linkage linked = StandardAugmentations$java$util$Map.Linkage.cells.get(46);
    if (linked == null) {
      try {
        linked = StandardAugmentations$java$util$Map.Linkage.keep(46, StandardAugmentations$java$util$Map.Linkage.site(invocationHandle(), MethodHandles.lookup(), "getKey", unaryType(), 0), null);
      } catch (LinkageError error) {
        linked = StandardAugmentations$java$util$Map.Linkage.keep(46, null, error);
      }
    }
    try {
      return (Object)((CallSite)linked.get()).getTarget().invokeExact(receiver);
    } catch (Throwable thrown) {
      throw StandardAugmentations$java$util$Map.Linkage.pass(thrown);
    }
  }

  /**
   * Reads the value through cell 47; the same object goes to the predicate and, if kept, into the
   * new map.
   */
  private static Object filterValue(Object receiver) {
    StandardAugmentations$java$util$Map.Linkage linked = StandardAugmentations$java$util$Map.Linkage.cells.get(47);
    if (linked == null) {
      try {
        linked = StandardAugmentations$java$util$Map.Linkage.keep(47, StandardAugmentations$java$util$Map.Linkage.site(invocationHandle(), MethodHandles.lookup(), "getValue", unaryType(), 0), null);
      } catch (LinkageError error) {
        linked = StandardAugmentations$java$util$Map.Linkage.keep(47, null, error);
      }
    }
    try {
      return (Object)((CallSite)linked.get()).getTarget().invokeExact(receiver);
    } catch (Throwable thrown) {
      throw StandardAugmentations$java$util$Map.Linkage.pass(thrown);
    }
  }

  /**
   * Calls filter's predicate through its own site named pred in cell 48, apart from find's cell
   * 40.
   */
  private static Object filterPred(FunctionReference function, Object key, Object value) {
    StandardAugmentations$java$util$Map.Linkage linked = StandardAugmentations$java$util$Map.Linkage.cells.get(48);
    if (linked == null) {
      try {
        linked = StandardAugmentations$java$util$Map.Linkage.keep(48, StandardAugmentations$java$util$Map.Linkage.site(closureHandle(), MethodHandles.lookup(), "pred", closureCallType(), 0), null);
      } catch (LinkageError error) {
        linked = StandardAugmentations$java$util$Map.Linkage.keep(48, null, error);
      }
    }
    try {
      return (Object)((CallSite)linked.get()).getTarget().invokeExact(function, key, value);
    } catch (Throwable thrown) {
      throw StandardAugmentations$java$util$Map.Linkage.pass(thrown);
    }
  }

  /**
   * Calls put on the new map through cell 49; the source map is never written to.
   */
  private static Object filterPut(Object receiver, Object key, Object value) {
    StandardAugmentations$java$util$Map.Linkage linked = StandardAugmentations$java$util$Map.Linkage.cells.get(49);
    if (linked == null) {
      try {
        linked = StandardAugmentations$java$util$Map.Linkage.keep(49, StandardAugmentations$java$util$Map.Linkage.site(invocationHandle(), MethodHandles.lookup(), "put", putType(), 0), null);
      } catch (LinkageError error) {
        linked = StandardAugmentations$java$util$Map.Linkage.keep(49, null, error);
      }
    }
    try {
      return (Object)((CallSite)linked.get()).getTarget().invokeExact(receiver, key, value);
    } catch (Throwable thrown) {
      throw StandardAugmentations$java$util$Map.Linkage.pass(thrown);
    }
  }

  /**
   * Calls the newWithSameType method on the source through cell 50 to get map's result container.
   */
  private static Object mapNew(Object receiver) {
    StandardAugmentations$java$util$Map.Linkage linked = StandardAugmentations$java$util$Map.Linkage.cells.get(50);
    if (linked == null) {
      try {
        linked = StandardAugmentations$java$util$Map.Linkage.keep(50, StandardAugmentations$java$util$Map.Linkage.site(invocationHandle(), MethodHandles.lookup(), "newWithSameType", unaryType(), 0), null);
      } catch (LinkageError error) {
        linked = StandardAugmentations$java$util$Map.Linkage.keep(50, null, error);
      }
    }
    try {
      return (Object)((CallSite)linked.get()).getTarget().invokeExact(receiver);
    } catch (Throwable thrown) {
      throw StandardAugmentations$java$util$Map.Linkage.pass(thrown);
    }
  }

  /**
   * Calls iterator on map's entry set through cell 51.
   */
  private static Object mapIterator(Object receiver) {
    StandardAugmentations$java$util$Map.Linkage linked = StandardAugmentations$java$util$Map.Linkage.cells.get(51);
    if (linked == null) {
      try {
        linked = StandardAugmentations$java$util$Map.Linkage.keep(51, StandardAugmentations$java$util$Map.Linkage.site(invocationHandle(), MethodHandles.lookup(), "iterator", unaryType(), 0), null);
      } catch (LinkageError error) {
        linked = StandardAugmentations$java$util$Map.Linkage.keep(51, null, error);
      }
    }
    try {
      return (Object)((CallSite)linked.get()).getTarget().invokeExact(receiver);
    } catch (Throwable thrown) {
      throw StandardAugmentations$java$util$Map.Linkage.pass(thrown);
    }
  }

  /**
   * Calls entrySet on the source through cell 52.
   */
  private static Object mapEntries(Object receiver) {
    StandardAugmentations$java$util$Map.Linkage linked = StandardAugmentations$java$util$Map.Linkage.cells.get(52);
    if (linked == null) {
      try {
        linked = StandardAugmentations$java$util$Map.Linkage.keep(52, StandardAugmentations$java$util$Map.Linkage.site(invocationHandle(), MethodHandles.lookup(), "entrySet", unaryType(), 0), null);
      } catch (LinkageError error) {
        linked = StandardAugmentations$java$util$Map.Linkage.keep(52, null, error);
      }
    }
    try {
      return (Object)((CallSite)linked.get()).getTarget().invokeExact(receiver);
    } catch (Throwable thrown) {
      throw StandardAugmentations$java$util$Map.Linkage.pass(thrown);
    }
  }

  /**
   * Calls hasNext through cell 53 to drive map's loop.
   */
  private static Object mapHasNext(Object receiver) {
    StandardAugmentations$java$util$Map.Linkage linked = StandardAugmentations$java$util$Map.Linkage.cells.get(53);
    if (linked == null) {
      try {
        linked = StandardAugmentations$java$util$Map.Linkage.keep(53, StandardAugmentations$java$util$Map.Linkage.site(invocationHandle(), MethodHandles.lookup(), "hasNext", unaryType(), 0), null);
      } catch (LinkageError error) {
        linked = StandardAugmentations$java$util$Map.Linkage.keep(53, null, error);
      }
    }
    try {
      return (Object)((CallSite)linked.get()).getTarget().invokeExact(receiver);
    } catch (Throwable thrown) {
      throw StandardAugmentations$java$util$Map.Linkage.pass(thrown);
    }
  }

  /**
   * Calls next through cell 54 for the entry to transform.
   */
  private static Object mapNext(Object receiver) {
    StandardAugmentations$java$util$Map.Linkage linked = StandardAugmentations$java$util$Map.Linkage.cells.get(54);
    if (linked == null) {
      try {
        linked = StandardAugmentations$java$util$Map.Linkage.keep(54, StandardAugmentations$java$util$Map.Linkage.site(invocationHandle(), MethodHandles.lookup(), "next", unaryType(), 0), null);
      } catch (LinkageError error) {
        linked = StandardAugmentations$java$util$Map.Linkage.keep(54, null, error);
      }
    }
    try {
      return (Object)((CallSite)linked.get()).getTarget().invokeExact(receiver);
    } catch (Throwable thrown) {
      throw StandardAugmentations$java$util$Map.Linkage.pass(thrown);
    }
  }

  /**
   * Reads the source key through cell 55 for passing to func.
   */
  private static Object mapKey(Object receiver) {
    StandardAugmentations$java$util$Map.Linkage linked = StandardAugmentations$java$util$Map.Linkage.cells.get(55);
    if (linked == null) {
      try {
        linked = StandardAugmentations$java$util$Map.Linkage.keep(55, StandardAugmentations$java$util$Map.Linkage.site(invocationHandle(), MethodHandles.lookup(), "getKey", unaryType(), 0), null);
      } catch (LinkageError error) {
        linked = StandardAugmentations$java$util$Map.Linkage.keep(55, null, error);
      }
    }
    try {
      return (Object)((CallSite)linked.get()).getTarget().invokeExact(receiver);
    } catch (Throwable thrown) {
      throw StandardAugmentations$java$util$Map.Linkage.pass(thrown);
    }
  }

  /**
   * Reads the source value through cell 56 for passing to func.
   */
  private static Object mapValue(Object receiver) {
    StandardAugmentations$java$util$Map.Linkage linked = StandardAugmentations$java$util$Map.Linkage.cells.get(56);
    if (linked == null) {
      try {
        linked = StandardAugmentations$java$util$Map.Linkage.keep(56, StandardAugmentations$java$util$Map.Linkage.site(invocationHandle(), MethodHandles.lookup(), "getValue", unaryType(), 0), null);
      } catch (LinkageError error) {
        linked = StandardAugmentations$java$util$Map.Linkage.keep(56, null, error);
      }
    }
    try {
      return (Object)((CallSite)linked.get()).getTarget().invokeExact(receiver);
    } catch (Throwable thrown) {
      throw StandardAugmentations$java$util$Map.Linkage.pass(thrown);
    }
  }

  /**
   * Calls the transform closure with key and value through site func in cell 57; its result must
   * offer getKey and getValue.
   */
  private static Object mapFunc(FunctionReference function, Object key, Object value) {
    StandardAugmentations$java$util$Map.Linkage linked = StandardAugmentations$java$util$Map.Linkage.cells.get(57);
    if (linked == null) {
      try {
        linked = StandardAugmentations$java$util$Map.Linkage.keep(57, StandardAugmentations$java$util$Map.Linkage.site(closureHandle(), MethodHandles.lookup(), "func", closureCallType(), 0), null);
      } catch (LinkageError error) {
        linked = StandardAugmentations$java$util$Map.Linkage.keep(57, null, error);
      }
    }
    try {
      return (Object)((CallSite)linked.get()).getTarget().invokeExact(function, key, value);
    } catch (Throwable thrown) {
      throw StandardAugmentations$java$util$Map.Linkage.pass(thrown);
    }
  }

  /**
   * Calls put on the result map through cell 58 with the pair taken from func's result.
   */
  private static Object mapPut(Object receiver, Object key, Object value) {
    StandardAugmentations$java$util$Map.Linkage linked = StandardAugmentations$java$util$Map.Linkage.cells.get(58);
    if (linked == null) {
      try {
        linked = StandardAugmentations$java$util$Map.Linkage.keep(58, StandardAugmentations$java$util$Map.Linkage.site(invocationHandle(), MethodHandles.lookup(), "put", putType(), 0), null);
      } catch (LinkageError error) {
        linked = StandardAugmentations$java$util$Map.Linkage.keep(58, null, error);
      }
    }
    try {
      return (Object)((CallSite)linked.get()).getTarget().invokeExact(receiver, key, value);
    } catch (Throwable thrown) {
      throw StandardAugmentations$java$util$Map.Linkage.pass(thrown);
    }
  }

  /**
   * Calls getKey on func's result through cell 59, not on the source entry, so func decides the
   * key in the new map.
   */
  private static Object mapResultKey(Object receiver) {
    StandardAugmentations$java$util$Map.Linkage linked = StandardAugmentations$java$util$Map.Linkage.cells.get(59);
    if (linked == null) {
      try {
        linked = StandardAugmentations$java$util$Map.Linkage.keep(59, StandardAugmentations$java$util$Map.Linkage.site(invocationHandle(), MethodHandles.lookup(), "getKey", unaryType(), 0), null);
      } catch (LinkageError error) {
        linked = StandardAugmentations$java$util$Map.Linkage.keep(59, null, error);
      }
    }
    try {
      return (Object)((CallSite)linked.get()).getTarget().invokeExact(receiver);
    } catch (Throwable thrown) {
      throw StandardAugmentations$java$util$Map.Linkage.pass(thrown);
    }
  }

  /**
   * Calls getValue on func's result through cell 60 for the stored value.
   */
  private static Object mapResultValue(Object receiver) {
    StandardAugmentations$java$util$Map.Linkage linked = StandardAugmentations$java$util$Map.Linkage.cells.get(60);
    if (linked == null) {
      try {
        linked = StandardAugmentations$java$util$Map.Linkage.keep(60, StandardAugmentations$java$util$Map.Linkage.site(invocationHandle(), MethodHandles.lookup(), "getValue", unaryType(), 0), null);
      } catch (LinkageError error) {
        linked = StandardAugmentations$java$util$Map.Linkage.keep(60, null, error);
      }
    }
    try {
      return (Object)((CallSite)linked.get()).getTarget().invokeExact(receiver);
    } catch (Throwable thrown) {
      throw StandardAugmentations$java$util$Map.Linkage.pass(thrown);
    }
  }

  /**
   * Calls iterator on reduce's entry set through cell 61.
   */
  private static Object reduceIterator(Object receiver) {
    StandardAugmentations$java$util$Map.Linkage linked = StandardAugmentations$java$util$Map.Linkage.cells.get(61);
    if (linked == null) {
      try {
        linked = StandardAugmentations$java$util$Map.Linkage.keep(61, StandardAugmentations$java$util$Map.Linkage.site(invocationHandle(), MethodHandles.lookup(), "iterator", unaryType(), 0), null);
      } catch (LinkageError error) {
        linked = StandardAugmentations$java$util$Map.Linkage.keep(61, null, error);
      }
    }
    try {
      return (Object)((CallSite)linked.get()).getTarget().invokeExact(receiver);
    } catch (Throwable thrown) {
      throw StandardAugmentations$java$util$Map.Linkage.pass(thrown);
    }
  }

  /**
   * Calls entrySet on the map through cell 62; an empty set means func is never called and
   * initialValue is returned.
   */
  private static Object reduceEntries(Object receiver) {
    StandardAugmentations$java$util$Map.Linkage linked = StandardAugmentations$java$util$Map.Linkage.cells.get(62);
    if (linked == null) {
      try {
        linked = StandardAugmentations$java$util$Map.Linkage.keep(62, StandardAugmentations$java$util$Map.Linkage.site(invocationHandle(), MethodHandles.lookup(), "entrySet", unaryType(), 0), null);
      } catch (LinkageError error) {
        linked = StandardAugmentations$java$util$Map.Linkage.keep(62, null, error);
      }
    }
    try {
      return (Object)((CallSite)linked.get()).getTarget().invokeExact(receiver);
    } catch (Throwable thrown) {
      throw StandardAugmentations$java$util$Map.Linkage.pass(thrown);
    }
  }

  /**
   * Calls hasNext through cell 63 to drive reduce's loop.
   */
  private static Object reduceHasNext(Object receiver) {
    StandardAugmentations$java$util$Map.Linkage linked = StandardAugmentations$java$util$Map.Linkage.cells.get(63);
    if (linked == null) {
      try {
        linked = StandardAugmentations$java$util$Map.Linkage.keep(63, StandardAugmentations$java$util$Map.Linkage.site(invocationHandle(), MethodHandles.lookup(), "hasNext", unaryType(), 0), null);
      } catch (LinkageError error) {
        linked = StandardAugmentations$java$util$Map.Linkage.keep(63, null, error);
      }
    }
    try {
      return (Object)((CallSite)linked.get()).getTarget().invokeExact(receiver);
    } catch (Throwable thrown) {
      throw StandardAugmentations$java$util$Map.Linkage.pass(thrown);
    }
  }

  /**
   * Calls next through cell 64 for the entry folded on this pass.
   */
  private static Object reduceNext(Object receiver) {
    StandardAugmentations$java$util$Map.Linkage linked = StandardAugmentations$java$util$Map.Linkage.cells.get(64);
    if (linked == null) {
      try {
        linked = StandardAugmentations$java$util$Map.Linkage.keep(64, StandardAugmentations$java$util$Map.Linkage.site(invocationHandle(), MethodHandles.lookup(), "next", unaryType(), 0), null);
      } catch (LinkageError error) {
        linked = StandardAugmentations$java$util$Map.Linkage.keep(64, null, error);
      }
    }
    try {
      return (Object)((CallSite)linked.get()).getTarget().invokeExact(receiver);
    } catch (Throwable thrown) {
      throw StandardAugmentations$java$util$Map.Linkage.pass(thrown);
    }
  }

  /**
   * Reads the key through cell 65; it is the second argument to func.
   */
  private static Object reduceKey(Object receiver) {
    StandardAugmentations$java$util$Map.Linkage linked = StandardAugmentations$java$util$Map.Linkage.cells.get(65);
    if (linked == null) {
      try {
        linked = StandardAugmentations$java$util$Map.Linkage.keep(65, StandardAugmentations$java$util$Map.Linkage.site(invocationHandle(), MethodHandles.lookup(), "getKey", unaryType(), 0), null);
      } catch (LinkageError error) {
        linked = StandardAugmentations$java$util$Map.Linkage.keep(65, null, error);
      }
    }
    try {
      return (Object)((CallSite)linked.get()).getTarget().invokeExact(receiver);
    } catch (Throwable thrown) {
      throw StandardAugmentations$java$util$Map.Linkage.pass(thrown);
    }
  }

  /**
   * Reads the value through cell 66; it is the third argument to func.
   */
  private static Object reduceValue(Object receiver) {
    StandardAugmentations$java$util$Map.Linkage linked = StandardAugmentations$java$util$Map.Linkage.cells.get(66);
    if (linked == null) {
      try {
        linked = StandardAugmentations$java$util$Map.Linkage.keep(66, StandardAugmentations$java$util$Map.Linkage.site(invocationHandle(), MethodHandles.lookup(), "getValue", unaryType(), 0), null);
      } catch (LinkageError error) {
        linked = StandardAugmentations$java$util$Map.Linkage.keep(66, null, error);
      }
    }
    try {
      return (Object)((CallSite)linked.get()).getTarget().invokeExact(receiver);
    } catch (Throwable thrown) {
      throw StandardAugmentations$java$util$Map.Linkage.pass(thrown);
    }
  }

  /**
   * Calls the fold closure with accumulator, key and value through site func in cell 67; the only
   * three-argument closure call, hence closureCall3Type.
   */
  private static Object reduceFunc(FunctionReference function, Object accumulator, Object key, Object value) {
    StandardAugmentations$java$util$Map.Linkage linked = StandardAugmentations$java$util$Map.Linkage.cells.get(67);
    if (linked == null) {
      try {
        linked = StandardAugmentations$java$util$Map.Linkage.keep(67, StandardAugmentations$java$util$Map.Linkage.site(closureHandle(), MethodHandles.lookup(), "func", closureCall3Type(), 0), null);
      } catch (LinkageError error) {
        linked = StandardAugmentations$java$util$Map.Linkage.keep(67, null, error);
      }
    }
    try {
      return (Object)((CallSite)linked.get()).getTarget().invokeExact(function, accumulator, key, value);
    } catch (Throwable thrown) {
      throw StandardAugmentations$java$util$Map.Linkage.pass(thrown);
    }
  }

  /**
   * The closure plus three Object arguments; if reduce ever passes another argument count, this
   * type and the invokeExact call in reduceFunc must change together.
   */
  private static MethodType closureCall3Type() {
    return MethodType.methodType(Object.class, new Class<?>[] { FunctionReference.class, Object.class, Object.class, Object.class });
  }

  /**
   * Calls iterator on each's entry set through cell 68.
   */
  private static Object eachIterator(Object receiver) {
    StandardAugmentations$java$util$Map.Linkage linked = StandardAugmentations$java$util$Map.Linkage.cells.get(68);
    if (linked == null) {
      try {
        linked = StandardAugmentations$java$util$Map.Linkage.keep(68, StandardAugmentations$java$util$Map.Linkage.site(invocationHandle(), MethodHandles.lookup(), "iterator", unaryType(), 0), null);
      } catch (LinkageError error) {
        linked = StandardAugmentations$java$util$Map.Linkage.keep(68, null, error);
      }
    }
    try {
      return (Object)((CallSite)linked.get()).getTarget().invokeExact(receiver);
    } catch (Throwable thrown) {
      throw StandardAugmentations$java$util$Map.Linkage.pass(thrown);
    }
  }

  /**
   * Calls entrySet on the map through cell 69.
   */
  private static Object eachEntries(Object receiver) {
    StandardAugmentations$java$util$Map.Linkage linked = StandardAugmentations$java$util$Map.Linkage.cells.get(69);
    if (linked == null) {
      try {
        linked = StandardAugmentations$java$util$Map.Linkage.keep(69, StandardAugmentations$java$util$Map.Linkage.site(invocationHandle(), MethodHandles.lookup(), "entrySet", unaryType(), 0), null);
      } catch (LinkageError error) {
        linked = StandardAugmentations$java$util$Map.Linkage.keep(69, null, error);
      }
    }
    try {
      return (Object)((CallSite)linked.get()).getTarget().invokeExact(receiver);
    } catch (Throwable thrown) {
      throw StandardAugmentations$java$util$Map.Linkage.pass(thrown);
    }
  }

  /**
   * Calls hasNext through cell 70 to drive each's loop.
   */
  private static Object eachHasNext(Object receiver) {
    StandardAugmentations$java$util$Map.Linkage linked = StandardAugmentations$java$util$Map.Linkage.cells.get(70);
    if (linked == null) {
      try {
        linked = StandardAugmentations$java$util$Map.Linkage.keep(70, StandardAugmentations$java$util$Map.Linkage.site(invocationHandle(), MethodHandles.lookup(), "hasNext", unaryType(), 0), null);
      } catch (LinkageError error) {
        linked = StandardAugmentations$java$util$Map.Linkage.keep(70, null, error);
      }
    }
    try {
      return (Object)((CallSite)linked.get()).getTarget().invokeExact(receiver);
    } catch (Throwable thrown) {
      throw StandardAugmentations$java$util$Map.Linkage.pass(thrown);
    }
  }

  /**
   * Calls next through cell 71 for the entry handed to func.
   */
  private static Object eachNext(Object receiver) {
    StandardAugmentations$java$util$Map.Linkage linked = StandardAugmentations$java$util$Map.Linkage.cells.get(71);
    if (linked == null) {
      try {
        linked = StandardAugmentations$java$util$Map.Linkage.keep(71, StandardAugmentations$java$util$Map.Linkage.site(invocationHandle(), MethodHandles.lookup(), "next", unaryType(), 0), null);
      } catch (LinkageError error) {
        linked = StandardAugmentations$java$util$Map.Linkage.keep(71, null, error);
      }
    }
    try {
      return (Object)((CallSite)linked.get()).getTarget().invokeExact(receiver);
    } catch (Throwable thrown) {
      throw StandardAugmentations$java$util$Map.Linkage.pass(thrown);
    }
  }

  /**
   * Calls the action closure with key and value through site func in cell 72; its result is
   * returned here and then ignored by each.
   */
  private static Object eachFunc(FunctionReference function, Object key, Object value) {
    StandardAugmentations$java$util$Map.Linkage linked = StandardAugmentations$java$util$Map.Linkage.cells.get(72);
    if (linked == null) {
      try {
        linked = StandardAugmentations$java$util$Map.Linkage.keep(72, StandardAugmentations$java$util$Map.Linkage.site(closureHandle(), MethodHandles.lookup(), "func", closureCallType(), 0), null);
      } catch (LinkageError error) {
        linked = StandardAugmentations$java$util$Map.Linkage.keep(72, null, error);
      }
    }
    try {
      return (Object)((CallSite)linked.get()).getTarget().invokeExact(function, key, value);
    } catch (Throwable thrown) {
      throw StandardAugmentations$java$util$Map.Linkage.pass(thrown);
    }
  }

  /**
   * Reads the key through cell 73; each evaluates it before eachValue, as Java evaluates arguments
   * left to right.
   */
  private static Object eachKey(Object receiver) {
    StandardAugmentations$java$util$Map.Linkage linked = StandardAugmentations$java$util$Map.Linkage.cells.get(73);
    if (linked == null) {
      try {
        linked = StandardAugmentations$java$util$Map.Linkage.keep(73, StandardAugmentations$java$util$Map.Linkage.site(invocationHandle(), MethodHandles.lookup(), "getKey", unaryType(), 0), null);
      } catch (LinkageError error) {
        linked = StandardAugmentations$java$util$Map.Linkage.keep(73, null, error);
      }
    }
    try {
      return (Object)((CallSite)linked.get()).getTarget().invokeExact(receiver);
    } catch (Throwable thrown) {
      throw StandardAugmentations$java$util$Map.Linkage.pass(thrown);
    }
  }

  /**
   * Reads the value through cell 74 as the third argument to the action.
   */
  private static Object eachValue(Object receiver) {
    StandardAugmentations$java$util$Map.Linkage linked = StandardAugmentations$java$util$Map.Linkage.cells.get(74);
    if (linked == null) {
      try {
        linked = StandardAugmentations$java$util$Map.Linkage.keep(74, StandardAugmentations$java$util$Map.Linkage.site(invocationHandle(), MethodHandles.lookup(), "getValue", unaryType(), 0), null);
      } catch (LinkageError error) {
        linked = StandardAugmentations$java$util$Map.Linkage.keep(74, null, error);
      }
    }
    try {
      return (Object)((CallSite)linked.get()).getTarget().invokeExact(receiver);
    } catch (Throwable thrown) {
      throw StandardAugmentations$java$util$Map.Linkage.pass(thrown);
    }
  }

  /**
   * Calls size on the filtered map through cell 75; count returns this result as it is.
   */
  private static Object countSize(Object receiver) {
    StandardAugmentations$java$util$Map.Linkage linked = StandardAugmentations$java$util$Map.Linkage.cells.get(75);
    if (linked == null) {
      try {
        linked = StandardAugmentations$java$util$Map.Linkage.keep(75, StandardAugmentations$java$util$Map.Linkage.site(invocationHandle(), MethodHandles.lookup(), "size", unaryType(), 0), null);
      } catch (LinkageError error) {
        linked = StandardAugmentations$java$util$Map.Linkage.keep(75, null, error);
      }
    }
    try {
      return (Object)((CallSite)linked.get()).getTarget().invokeExact(receiver);
    } catch (Throwable thrown) {
      throw StandardAugmentations$java$util$Map.Linkage.pass(thrown);
    }
  }

  /**
   * Calls a method named filter on the receiver with pred through cell 76, a method-call site
   * rather than a direct call to the static filter above.
   */
  private static Object countFilter(Object receiver, Object pred) {
    StandardAugmentations$java$util$Map.Linkage linked = StandardAugmentations$java$util$Map.Linkage.cells.get(76);
    if (linked == null) {
      try {
        linked = StandardAugmentations$java$util$Map.Linkage.keep(76, StandardAugmentations$java$util$Map.Linkage.site(invocationHandle(), MethodHandles.lookup(), "filter", binaryType(), 0), null);
      } catch (LinkageError error) {
        linked = StandardAugmentations$java$util$Map.Linkage.keep(76, null, error);
      }
    }
    try {
      return (Object)((CallSite)linked.get()).getTarget().invokeExact(receiver, pred);
    } catch (Throwable thrown) {
      throw StandardAugmentations$java$util$Map.Linkage.pass(thrown);
    }
  }

  /**
   * Applies the more operator through cell 77; exists passes the size and the literal 0 as its
   * operands.
   */
  private static Object existsMore(Object receiver, Object other) {
    StandardAugmentations$java$util$Map.Linkage linked = StandardAugmentations$java$util$Map.Linkage.cells.get(77);
    if (linked == null) {
      try {
        linked = StandardAugmentations$java$util$Map.Linkage.keep(77, StandardAugmentations$java$util$Map.Linkage.site(operatorHandle(), MethodHandles.lookup(), "more", binaryType(), 2), null);
      } catch (LinkageError error) {
        linked = StandardAugmentations$java$util$Map.Linkage.keep(77, null, error);
      }
    }
    try {
      return (Object)((CallSite)linked.get()).getTarget().invokeExact(receiver, other);
    } catch (Throwable thrown) {
      throw StandardAugmentations$java$util$Map.Linkage.pass(thrown);
    }
  }

  /**
   * Calls size on the filtered map through cell 78, its own site apart from count's cell 75.
   */
  private static Object existsSize(Object receiver) {
    StandardAugmentations$java$util$Map.Linkage linked = StandardAugmentations$java$util$Map.Linkage.cells.get(78);
    if (linked == null) {
      try {
        linked = StandardAugmentations$java$util$Map.Linkage.keep(78, StandardAugmentations$java$util$Map.Linkage.site(invocationHandle(), MethodHandles.lookup(), "size", unaryType(), 0), null);
      } catch (LinkageError error) {
        linked = StandardAugmentations$java$util$Map.Linkage.keep(78, null, error);
      }
    }
    try {
      return (Object)((CallSite)linked.get()).getTarget().invokeExact(receiver);
    } catch (Throwable thrown) {
      throw StandardAugmentations$java$util$Map.Linkage.pass(thrown);
    }
  }

  /**
   * Calls the filter method through cell 79, the highest index in use, which the length of cells
   * must cover.
   */
  private static Object existsFilter(Object receiver, Object pred) {
    StandardAugmentations$java$util$Map.Linkage linked = StandardAugmentations$java$util$Map.Linkage.cells.get(79);
    if (linked == null) {
      try {
        linked = StandardAugmentations$java$util$Map.Linkage.keep(79, StandardAugmentations$java$util$Map.Linkage.site(invocationHandle(), MethodHandles.lookup(), "filter", binaryType(), 0), null);
      } catch (LinkageError error) {
        linked = StandardAugmentations$java$util$Map.Linkage.keep(79, null, error);
      }
    }
    try {
      return (Object)((CallSite)linked.get()).getTarget().invokeExact(receiver, pred);
    } catch (Throwable thrown) {
      throw StandardAugmentations$java$util$Map.Linkage.pass(thrown);
    }
  }

  // Lazily linked call sites and bootstrap handles, one cell each; the first stored result (or error) wins.
  private static final class Linkage {
    /**
     * Eighty slots for indexes 0 to 79, all starting null. A new helper needs an unused index and
     * a larger length, or reading its slot throws IndexOutOfBoundsException.
     */
    static final AtomicReferenceArray<StandardAugmentations$java$util$Map.Linkage> cells = new AtomicReferenceArray<>(80);

    /**
     * Holds a CallSite in call-site cells and a MethodHandle in bootstrap cells; it is null
     * whenever error is set.
     */
    final Object value;

    /**
     * Non-null only for a failed link; get throws it instead of returning value.
     */
    final LinkageError error;

    Linkage(Object value, LinkageError error) {
      this.value = value;
      this.error = error;
    }

    /**
     * compareAndSet stores only into an empty slot, and the read after it returns whatever is
     * stored. When two threads bootstrap cell 0 at once, both end up with the first thread's
     * CallSite and the second one is thrown away.
     */
    static StandardAugmentations$java$util$Map.Linkage keep(int cell, Object value, LinkageError error) {
      StandardAugmentations$java$util$Map.Linkage.cells.compareAndSet(cell, null, new StandardAugmentations$java$util$Map.Linkage(value, error));
      return StandardAugmentations$java$util$Map.Linkage.cells.get(cell);
    }

    /**
     * Throws the same stored error object each time, so its stack trace records the first failed
     * attempt, not the current call.
     */
    Object get() {
      if (error != null) {
        throw error;
      }
      return value;
    }

    /**
     * Runs a bootstrap and checks what it made before the caller stores it. arguments[2] is always
     * the requested MethodType, because every caller passes lookup, name and type first.
     */
    static Object site(MethodHandle bootstrap, Object... arguments) {
      try {
        // invokeWithArguments spreads the array over the bootstrap's parameters, so the extra int
        // or Object values follow the MethodType.
        final Object made = bootstrap.invokeWithArguments(arguments);
        if (!(made instanceof CallSite)) {
          // A bootstrap that returns something other than a CallSite is rejected here, so every
          // stored site value can be cast to CallSite.
          throw new ClassCastException();
        }
        // Comparing the target type with the requested one up front means a mismatched bootstrap
        // fails at link time and is stored, instead of making every invokeExact fail.
        if (!((CallSite)made).getTarget().type().equals(arguments[2])) {
          throw new WrongMethodTypeException();
        }
        return made;
      } catch (Error error) {
        // Errors, LinkageErrors included, pass through unchanged and the calling helper stores any
        // LinkageError in its cell.
        throw error;
      } catch (Throwable thrown) {
        // Everything else, including the ClassCastException and WrongMethodTypeException raised
        // above, is wrapped in BootstrapMethodError, a LinkageError, so the helpers' catch blocks
        // store it too.
        throw new BootstrapMethodError(thrown);
      }
    }

    static Object constant(MethodHandle bootstrap, Object... arguments) {
      try {
        if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
          throw new BootstrapMethodError();
        }
        return MethodHandles.identity((Class<?>)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
      } catch (Error error) {
        throw error;
      } catch (Throwable thrown) {
        throw new BootstrapMethodError(thrown);
      }
    }

    /**
     * Turns a reflective lookup failure into a LinkageError so it fits the error field. A cause
     * that is already a LinkageError is returned as it is.
     */
    static LinkageError failure(ReflectiveOperationException thrown) {
      if (thrown.getCause() instanceof LinkageError) {
        return (LinkageError)thrown.getCause();
      }
      // IncompatibleClassChangeError is the default; the type checks below replace it with a more
      // specific error, and only one of them can match a given exception.
      LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
      if (thrown instanceof IllegalAccessException) {
        error = new IllegalAccessError(thrown.getMessage());
      }
      if (thrown instanceof NoSuchMethodException) {
        // Example: a NoSuchMethodException without a cause becomes a NoSuchMethodError with the
        // same message and the exception itself as its cause.
        error = new NoSuchMethodError(thrown.getMessage());
      }
      if (thrown instanceof NoSuchFieldException) {
        error = new NoSuchFieldError(thrown.getMessage());
      }
      // The new error never has a cause yet, so initCause may be called here; the underlying cause
      // is preferred over the wrapper when one exists.
      error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
      return error;
    }

    // Rethrows any throwable unchanged without declaring it as checked.
    static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
      // The unchecked cast lets a checked Throwable leave through a method that declares no
      // checked exception. Declaring a RuntimeException return lets callers write throw pass(x) so
      // the compiler sees that the path ends.
      throw (T)thrown;
    }
  }
}
