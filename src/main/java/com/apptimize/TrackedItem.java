/*
 * Represents one targeting condition read from JSON: a source that supplies an input, an operator,
 * and a comparison value, evaluated against an EvalContext with three-valued logic where null
 * means unknown. parse picks the source from the one source key present, maps the operator to a
 * ValueType through operatorTypes, and reads the value in the shape that type needs; toJson writes
 * the same pieces back. evaluate dispatches on ValueType to value, list, set, map, group or target
 * checks, and group conditions recurse into their child conditions. A separate path turns a
 * list-source condition into a URL by filling attribute placeholders and appending the version as
 * a query parameter. Log messages and JSON keys come from the strings table built when the class
 * loads.
 */
package com.apptimize;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import lombok.SneakyThrows;

public class TrackedItem {
  /**
   * Log tag passed to every Log2 call in this class.
   */
  static final String className = TrackedItem.class.getSimpleName();

  /**
   * Maps each supported Operator to the ValueType that decides how parse reads the value, which
   * evaluate branch runs and how toJson writes it; an operator missing from the table, UNKNOWN
   * included, gets ValueType.UNKNOWN from valueTypeOf, so such a condition always evaluates to
   * null.
   */
  private static final Map<Operator, ValueType> operatorTypes;

  static {
    // Filled once in this static block and only read afterwards.
    operatorTypes = new HashMap<Operator, ValueType>();

    // Value conditions
    operatorTypes.put(Operator.EQUALS, ValueType.VALUE);
    operatorTypes.put(Operator.NOT_EQUALS, ValueType.VALUE);
    operatorTypes.put(Operator.MATCHES_REGEX, ValueType.VALUE);
    operatorTypes.put(Operator.NOT_MATCHES_REGEX, ValueType.VALUE);
    operatorTypes.put(Operator.GREATER_THAN, ValueType.VALUE);
    operatorTypes.put(Operator.GREATER_THAN_OR_EQUAL, ValueType.VALUE);
    operatorTypes.put(Operator.LESS_THAN, ValueType.VALUE);
    operatorTypes.put(Operator.LESS_THAN_OR_EQUAL, ValueType.VALUE);
    // IS goes through compareValues, which gives it a result only for a Boolean input with no
    // comparison value; string and number inputs under IS yield null.
    operatorTypes.put(Operator.IS, ValueType.VALUE);

    // Map conditions
    operatorTypes.put(Operator.MAP_CONTAINS, ValueType.MAP);
    
    // List conditions
    operatorTypes.put(Operator.IN, ValueType.LIST);
    operatorTypes.put(Operator.NOT_IN, ValueType.LIST);

    // Set conditions
    operatorTypes.put(Operator.INTERSECTS, ValueType.SET);

    // Group conditions
    operatorTypes.put(Operator.AND, ValueType.GROUP);
    operatorTypes.put(Operator.OR, ValueType.GROUP);
    operatorTypes.put(Operator.NOT, ValueType.GROUP);
    // ABSENT and PRESENT are group operators that expect exactly one child condition.
    operatorTypes.put(Operator.ABSENT, ValueType.GROUP);
    operatorTypes.put(Operator.PRESENT, ValueType.GROUP);

    // Target conditions
    operatorTypes.put(Operator.IS_NULL, ValueType.TARGET);
    // Target operators take their value as a key name to look up and need no source.
    operatorTypes.put(Operator.IS_NOT_NULL, ValueType.TARGET);
    operatorTypes.put(Operator.HAS_KEY, ValueType.TARGET);
    operatorTypes.put(Operator.NOT_HAS_KEY, ValueType.TARGET);
    operatorTypes.put(Operator.IS_KNOWN_TYPE, ValueType.TARGET);
    operatorTypes.put(Operator.IS_UNKNOWN_TYPE, ValueType.TARGET);
  }

  // Pattern whose matches are parsed as numbers by compareVersions.
  private static final Pattern componentPattern = Pattern.compile(decode(""));

  /**
   * The type of value being compared; identifies valid Operators.
   */
  private ValueType valueType;

  /**
   * Supplies the input at evaluation time; null when the JSON had no source key, in which case
   * value, list, map and set evaluation returns null.
   */
  private ConditionSource source;

  /**
   * The comparison operator to use on input arguments.
   */
  private Operator operator;

  /** The value that input arguments are compared with. */
  private Object value;

  /**
   * The AppContext given to parse, which is also handed to a ContextSource when that key is
   * present.
   */
  private AppContext context;

  /**
   * Only parse calls this constructor, so every instance's fields come from one parsed JSON
   * object.
   */
  private TrackedItem(final ValueType valueType, final ConditionSource source,
      final Operator operator, final Object value, AppContext context) {
    this.valueType = valueType;
    this.source = source;
    this.operator = operator;
    this.value = value;
    this.context = context;
  }

  /**
   * Any failure, including JSONException from json.get or from the multi-source check, is rethrown
   * through sneakyThrow, so callers receive the original exception type without a throws clause.
   */
  public static TrackedItem parse(final JSONObject json, AppContext context) {
    try {
      // Each source key is checked in turn and a later non-null one replaces the earlier source;
      // the count further down rejects JSON with more than one, so at most one survives.
      final String gvar = json.optString(strings[57], null);
      ConditionSource source = null;
      if (gvar != null) {
        source = new StringSource(gvar);
      }
      final String gnum = json.optString(strings[66], null);
      if (gnum != null) {
        source = new NumberSource(gnum);
      }
      final String gbool = json.optString(strings[65], null);
      if (gbool != null) {
        source = new BooleanSource(gbool);
      }
      final String gcontext = json.optString(strings[63], null);
      if (gcontext != null) {
        // Only this source type receives the AppContext.
        source = new ContextSource(gcontext, context);
      }
      final String glist = json.optString(strings[70], null);
      if (glist != null) {
          // A StringProperty source is the one resolveValue needs to build a list URL.
          source = new StringProperty(glist);
      }
        
      int nonNullCount;
      Object value = null;
      // If Operator.fromString reports UNKNOWN, parseOperator logs it, valueTypeOf returns
      // ValueType.UNKNOWN and the final else branch below keeps the raw value.
      final String operatorString = json.optString(strings[68]);
      final Operator operator = parseOperator(operatorString);
      final ValueType valueType = valueTypeOf(operator);

      if (valueType == ValueType.GROUP) {
        // We expect an array of JSON objects, each of which we parse into a
        // TrackedItem.
        final JSONArray jsonArray = json.optJSONArray(strings[60]);
        // A missing child array leaves value null, which evaluateGroup reports as unknown.
        if (jsonArray == null) {
          value = null;
        } else {
          List<TrackedItem> list = new ArrayList<TrackedItem>();
          for (int i = 0; i != jsonArray.length(); ++i) {
            // A child that fails to parse is kept as a null slot instead of being dropped, so the
            // group operators still count it and treat it as unknown or absent, and toJson writes
            // JSON null in the same position.
            try {
              list.add(parse(jsonArray.getJSONObject(i), context));
            } catch (Exception exn) {
              list.add(null);
            }
          }
          value = Collections.unmodifiableList(list);
        }
      } else if (valueType == ValueType.LIST) {
        final JSONArray jsonArray = json.optJSONArray(strings[61]);
        if (jsonArray == null) {
          value = null;
        } else {
          List<Object> list;
            list = new ArrayList<Object>();
            for (int i = 0; i != jsonArray.length(); ++i) {
              // Only strings and numbers are kept; JSON null and any other element such as a
              // boolean or nested object become null placeholders, which make evaluateList return
              // unknown unless some entry matches.
              if (jsonArray.isNull(i)) {
                  list.add(null);
              } else {
                final Object obj = jsonArray.get(i);
                if (obj instanceof String || obj instanceof Number) {
                    list.add(jsonArray.get(i));
                } else {
                    list.add(null);
                }
              }
            }
          
          value = Collections.unmodifiableList(list);
        }
      } else if (valueType == ValueType.SET && operator == Operator.INTERSECTS) {
          final JSONArray jsonArray = json.optJSONArray(strings[62]);
          if (jsonArray == null) {
            value = null;
          } else {
            // Elements are stored as text: numbers go through toString, so 3 is stored as "3" and
            // 2.5 as "2.5", and evaluateSet then compares by string equality, so the fetched set
            // must hold the same text.
            Set <String> set = new HashSet<String>();
            for (int i = 0; i != jsonArray.length(); ++i) {
              if (jsonArray.isNull(i)) {
                  set.add(null);
              } else {
                  final Object obj = jsonArray.get(i);
                  if (obj instanceof String) {
                      set.add(((String)jsonArray.get(i)));
                  } else if (obj instanceof Integer) {
                      set.add(jsonArray.get(i).toString());
                  } else if (obj instanceof Number) {
                      set.add(jsonArray.get(i).toString());
                  } else {
                      set.add(null);
              }
              }
            }
            value = Collections.unmodifiableSet(set);
          }
              
      } else if (valueType == ValueType.MAP && operator == Operator.MAP_CONTAINS) {
          final JSONObject jsonMap = json.optJSONObject(strings[58]);
          if (jsonMap == null) {
            value = null;
          } else {
            // The JSON object is converted to a map and wrapped read-only, which is why evaluation
            // copies rather than mutates it.
            value = Collections.unmodifiableMap(JsonUtils.toTypedMap(jsonMap, String.class));
          }
      } else if (valueType == ValueType.VALUE || valueType == ValueType.TARGET) {
        // Only a String or Number survives; anything else becomes null, which evaluateTarget
        // treats as having no key name and compareValues treats as a missing comparison value.
        if (json.isNull(strings[56])) {
          value = null;
        } else {
          value = json.get(strings[67]);
          if (!(value instanceof String) && !(value instanceof Number)) {
            value = null;
          }
        }
      } else {
        // Unknown-type conditions keep whatever raw value is present so toJson can still write it
        // out; evaluate returns null for them.
        Log2.verbose(className, strings[64]);
        value = json.opt(strings[59]);
      }

      // All five source keys are counted, including the context and list keys.
      nonNullCount =
          MapUtils.countNonNull(((Object) gvar), ((Object) gnum), ((Object) gcontext),
              ((Object) gbool), ((Object) glist));
      // Two source keys, for example both a string key and a number key, make parse throw, even
      // though source already holds the later one.
      if (nonNullCount > 1) {
        throw new JSONException(strings[69]);
      }

      return new TrackedItem(valueType, source, operator, value, context);
    } catch (Throwable t) {
      // sneakyThrow never returns; the throw only satisfies the compiler.
      throw sneakyThrow(t);
    }
  }

  @SneakyThrows
  public JSONObject toJson() {
    JSONObject json = new JSONObject();
    // Write the appropriate source, if present.
    if (source != null) {
        // Store the source in json.
      source.writeToJson(json);
    }

    // Store the operator in json.
    json.put(strings[51], operatorName(operator));

    // Store the value in json.
    if (value == null) {
      // With no value only the source and operator are written, so an item parsed without its
      // value array is written back without it.
      return json;
    } else if (valueType == ValueType.GROUP) {

        List<TrackedItem> items = (List<TrackedItem>) value;
        JSONArray valueArray = new JSONArray();
        for (final TrackedItem item : items) {
          if (item == null) {
            // Null child slots become JSON null, which parse turns back into null slots because
            // getJSONObject fails on them.
            valueArray.put(JSONObject.NULL);
          } else {
            valueArray.put(item.toJson());
          }
        }
        json.put(strings[55], valueArray);
    } else if (valueType == ValueType.LIST) {
        List<Object> items = (List<Object>) value;
        JSONArray valueArray = new JSONArray();
        for (final Object item : items) {
          valueArray.put(item);
        }
        json.put(strings[53], valueArray);
    } else if (valueType == ValueType.SET) {
        // Iteration follows HashSet order, so the array order can differ from the order parse
        // read.
        Set<Object> items = (Set<Object>) value;
        JSONArray valueArray = new JSONArray();
        for (final Object item : items) {
          valueArray.put(item);
        }
        json.put(strings[52], valueArray);
    } else if (valueType == ValueType.MAP && operator == Operator.MAP_CONTAINS) {
        Map<String, Object> map = (Map<String, Object>) value;
        JSONObject valueMap = new JSONObject(map);
        json.put(strings[54], valueMap);
    } else {
        // VALUE, TARGET and UNKNOWN items write their scalar or raw value directly under one key.
        json.put(strings[50], value);
    }

    return json;
  }

  // Encoding TrackedItem only allowed for value and list value sources
  @SneakyThrows
  public JSONObject toJsonFor(EvalContext context) {
    // Only value and list conditions are encoded with their current input; every other type
    // returns null, which toJsonArrayFor skips.
    if (valueType != ValueType.VALUE && valueType != ValueType.LIST) {
      return null;
    }

    JSONObject json = toJson();
    // fetchValue is called on source without a null check, and a null fetch resets the source;
    // org.json's put with a null value leaves no entry for the key.
    json.put(strings[85], fetchValue(context));
    return json;
  }

  /**
   * Every element must be non-null, since each is written with toJson.
   */
  public static JSONArray toJsonArray(List<TrackedItem> items) {
    JSONArray array = new JSONArray();
    for (final TrackedItem item : items) {
      array.put(item.toJson());
    }
    return array;
  }

  /**
   * An unknown (null) result counts as not matching, so only conditions that evaluate to true are
   * returned.
   */
  public static Set<TrackedItem> matchingConditions(List<TrackedItem> conditions,
      EvalContext context) {
    Set<TrackedItem> matchingConditions = new HashSet<TrackedItem>();
    for (final TrackedItem condition : conditions) {
      Boolean isTrue = condition.evaluate(context);
      if (isTrue != null && isTrue) {
        matchingConditions.add(condition);
      }
    }
    return matchingConditions;
  }

  /**
   * Built as all conditions minus the matching ones, so it holds both false and unknown results;
   * each condition is evaluated once, inside matchingConditions.
   */
  public static Set<TrackedItem> nonMatchingConditions(List<TrackedItem> conditions,
      EvalContext context) {
    Set<TrackedItem> nonMatching = new HashSet<TrackedItem>(conditions);
    nonMatching.removeAll(matchingConditions(conditions, context));
    return nonMatching;
  }

  /**
   * Items whose toJsonFor returns null, that is every type other than value and list, are left out
   * of the array.
   */
  public static JSONArray toJsonArrayFor(Collection<TrackedItem> items, EvalContext context) {
    JSONArray array = new JSONArray();
    for (final TrackedItem item : items) {
      JSONObject itemJson = item.toJsonFor(context);
      if (itemJson != null) {
        array.put(itemJson);
      }
    }
    return array;
  }

  /**
   * Calculates a result based on the provided context.
   */
  public Boolean evaluate(EvalContext context) {
    // Short-circuit if we were created from unparseable data.
    if (valueType == ValueType.UNKNOWN) {
      Log2.verbose(className, strings[30]);
      return null;
    }

    // Value, list, map and set conditions all need an input fetched from source; group and target
    // conditions do not.
    if (valueType == ValueType.VALUE || valueType == ValueType.LIST
        || valueType == ValueType.MAP || valueType == ValueType.SET) {
    // Without a source there is nothing to compare, so the result is unknown.
    if (source == null) {
      Log2.info(className, strings[29]);
      return null;
    }

    // The source is asked before fetching whether to compare as versions; the flag only changes
    // string comparisons.
    boolean asVersion = source.comparesAsVersion(context);
    final Object trackedItemValue = fetchValue(context);
    // A null input is unknown; fetchValue has already reset the source in that case.
    if (trackedItemValue == null) {
      return null;
    }
    if (valueType == ValueType.VALUE) {
      return evaluateValue(trackedItemValue, asVersion);
    } else if (valueType == ValueType.LIST) {
        return evaluateList(trackedItemValue, asVersion);
    } else if (valueType == ValueType.SET) {
        return evaluateSet(trackedItemValue);
    } else {
        return evaluateMapList(trackedItemValue);
      }
    } else if (valueType == ValueType.GROUP) {
        return evaluateGroup(context);
    } else if (valueType == ValueType.TARGET) {
        // Target conditions query the context's Lookup for the key named by value instead of
        // fetching an input.
        return evaluateTarget(context.getLookup());
    } else {
        Log2.error(className, strings[28] + valueType);
        return null;
    }
  }

  private Boolean evaluateValue(final Object rawValue, final boolean asVersion) {
    // Throws if called on a non-VALUE item, because only that type stores a scalar comparison
    // value.
    if (valueType != ValueType.VALUE) {
      throw new IllegalStateException();
    }

    if (rawValue == null) {
      Log2.verbose(className, strings[82]);
      return null;
    }

    return compareValues(rawValue, operator, value, asVersion);
  }

  // Since we're comparing arbitrary objects, we'll need to do some casting here.
  static private Boolean compareValues(Object lhs, Operator operator, Object rhs, boolean asVersion) {
    // Mixed number and string operands are coerced: input 3 against value "3.0" parses the value
    // to 3.0 and compares as doubles, and input "10" against value 5 parses the input to 10.0; if
    // parsing fails the types stay mismatched and the checks below return null.
    if (lhs == null) {
      return null;
    } else if (lhs instanceof Number && rhs instanceof String) {
      try {
        rhs = Double.parseDouble((String) rhs);
      } catch (NumberFormatException ignored) {}
    } else if (lhs instanceof String && rhs instanceof Number) {
      try {
        lhs = Double.parseDouble((String) lhs);
      } catch (NumberFormatException ignored) {}
    }

    // A string input needs a string value; a null or non-string value is unknown.
    if (lhs instanceof String) {
      if (rhs == null) {
        Log2.warn(className, strings[19]);
        return null;
      } else if (!(rhs instanceof String)) {
        Log2.warn(className, strings[18] + rhs + strings[9] + rhs.getClass() + strings[16]);
        return null;
      }
      return compareStrings((String) lhs, operator, (String) rhs, asVersion);
    } else if (lhs instanceof Number) {
      if (rhs == null) {
        Log2.warn(className, strings[15]);
        return null;
      } else if (!(rhs instanceof Number)) {
        Log2.warn(className, strings[13] + rhs + strings[14] + rhs.getClass() + strings[10]);
        return null;
      }

      // Both sides are widened to double, so integer and floating values compare by magnitude.
      return compareDoubles(((Number) lhs).doubleValue(), operator, ((Number) rhs).doubleValue());
    } else if (lhs instanceof Boolean && rhs == null && operator == Operator.IS) {
      return ((Boolean) lhs).booleanValue();
    } else if (lhs instanceof Boolean && rhs instanceof String) {
      final Boolean result;
      // A Boolean input is compared only with one of two accepted strings from the table; any
      // other string is unknown.
      if (rhs.equals(strings[17])) {
        result = true;
      } else if (rhs.equals(strings[12])) {
        result = false;
      } else {
        Log2.warn(className, strings[11] + rhs);
        return null;
      }
      return compareBooleans(((Boolean) lhs).booleanValue(), operator, result.booleanValue());
    } else {
      // Any other combination, such as a Boolean input against a number, is unknown.
      return null;
    }
  }

  static private Boolean compareBooleans(final boolean lhs, final Operator operator,
      final boolean rhs) {
    Log2.debug(className, strings[2] + operatorName(operator) + strings[4] + lhs + strings[1]
        + rhs);

    // Booleans support only EQUALS; every other operator gives unknown.
    if (operator != Operator.EQUALS) {
      Log2.warn(className, strings[3] + operator);
      return null;
    }

    return lhs == rhs;
  }

  static private Boolean compareDoubles(final double lhs, final Operator operator, final double rhs) {
    Log2.debug(className, strings[33] + operatorName(operator) + strings[32] + lhs + strings[34]
        + rhs);

    // The difference is tested against 1e-8 instead of zero, so 0.1 + 0.2 against 0.3, a
    // difference of about 5.6e-17, counts as equal, and GREATER_THAN needs lhs to exceed rhs by
    // more than 1e-8.
    final double diff = lhs - rhs;
    final double EPSILON = 1.0e-8;
    switch (operator) {
      case EQUALS:
        return Math.abs(diff) < EPSILON;
      case NOT_EQUALS:
        return Math.abs(diff) > EPSILON;
      case GREATER_THAN:
        return diff > EPSILON;
      case GREATER_THAN_OR_EQUAL:
        return diff > -EPSILON;
      case LESS_THAN:
        return diff < -EPSILON;
      case LESS_THAN_OR_EQUAL:
        return diff < EPSILON;

      // IN, IS, the regex operators and every other non-ordering operator give unknown for
      // numbers.
      default:
        return null;
    }
  }

  static private Boolean compareStrings(final String lhs, final Operator operator, final String rhs, boolean asVersion) {
    Log2.debug(className, strings[47] + operatorName(operator) + strings[48] + lhs + strings[45]
        + rhs);

    // Attempt a regex match. If the regex is invalid, the result is unknown.
    if (operator == Operator.MATCHES_REGEX) {
      return matchesRegex(lhs, rhs);
    }
    if (operator == Operator.NOT_MATCHES_REGEX) {
      Boolean matches = matchesRegex(lhs, rhs);
      return matches == null ? null : !matches;
    }

    // Plain strings support only equality, compared case-insensitively through toLowerCase, so
    // "ABC" equals "abc"; ordering operators give unknown unless the source compares as versions.
    if (!asVersion) {
      if (operator == Operator.EQUALS) {
        return lhs.toLowerCase().equals(rhs.toLowerCase());
      } else if (operator == Operator.NOT_EQUALS) {
          return !lhs.toLowerCase().equals(rhs.toLowerCase());
      } else {
          return null;
      }
    }

    // Version comparison supports equality and all four orderings on the sign returned by
    // compareVersions.
    try {
      if (operator == Operator.EQUALS) {
        return compareVersions(lhs, rhs) == 0;
      } else if (operator == Operator.NOT_EQUALS) {
          return compareVersions(lhs, rhs) != 0;
      } else if (operator == Operator.GREATER_THAN) {
          return compareVersions(lhs, rhs) > 0;
      } else if (operator == Operator.GREATER_THAN_OR_EQUAL) {
          return compareVersions(lhs, rhs) >= 0;
      } else if (operator == Operator.LESS_THAN) {
          return compareVersions(lhs, rhs) < 0;
      } else if (operator == Operator.LESS_THAN_OR_EQUAL) {
        return compareVersions(lhs, rhs) <= 0;
      } else {
          return null;
      }
    } catch (NumberFormatException exn) {
      // Raised by Integer.parseInt in compareVersions when a matched component is not a valid int;
      // the comparison is then unknown.
      Log2.error(className, strings[46], exn);
      return null;
    }
  }

  static private Boolean matchesRegex(String str, String regex) {
    try {
      // matches() requires the whole input to match, so regex "ab" against "xaby" is false, while
      // CASE_INSENSITIVE lets "AB" match "ab"; the pattern is compiled anew on every call.
      final Pattern pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
      final Matcher matcher = pattern.matcher(str);
      return matcher.matches();
    } catch (PatternSyntaxException exn) {
      Log2.error(className, strings[39] + regex);
      return null;
    }
  }

  private String resolveValue(EvalContext context) {
    try {
      // Only a StringProperty source names a list; any other source gives null, which
      // resolveValues turns into an empty set.
      if (!(source instanceof StringProperty)) {
        return null;
      }
      
      String variableName = ((StringProperty) source).listName;
      String listVariable = null;
      if (variableName != null) {
          // The cast assumes the environment's list URL map holds strings.
          listVariable = (String) context.getEnvironment().getListUrls().get(variableName);
      }
      // A missing list name or a name with no URL throws ConditionException, rethrown unchecked,
      // instead of returning null.
      if (listVariable == null) {
        throw new ConditionException(strings[49]);
      }
      
      return buildUrl(listVariable, context.getAttributes(), context.getVersion());
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  /**
   * Returns null when any placeholder lacks an attribute; otherwise new URL validates the
   * substituted text, throwing MalformedURLException unchecked, and the version is appended as a
   * query parameter named by strings[0].
   */
  public static String buildUrl(String baseUrl, Map<String, Object> context, int version) {
    try {
      baseUrl = substitutePlaceholders(baseUrl, context);
      if (baseUrl == null) {
        return null;
      }

      URL url = new URL(baseUrl);
      url = appendQuery(url, strings[0], Integer.toString(version));

      return url.toString();
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  static String substitutePlaceholders(String baseUrl, Map<String, Object> context) {
    try {
      Pattern p = Pattern.compile(strings[81]);
      Matcher m = p.matcher(baseUrl);
      String result = baseUrl;
      while (m.find()) {
        // Group 1 of each match is the attribute name; one missing attribute aborts the whole
        // substitution with null.
        Object attributeValue = context.get(m.group(1));
        if (attributeValue == null) {
          return null;
        }
        // URLEncoder output contains only letters, digits, a few marks, '+' and %XX escapes, never
        // '$' or '\', so it is inert as a replaceFirst replacement; an attribute value "a b" is
        // inserted as "a+b".
        String encodedValue = URLEncoder.encode(attributeValue.toString(), strings[80]);
        // replaceFirst resets the matcher and replaces the first match in the whole string; since
        // earlier placeholders are already replaced, that is the one just found, provided no
        // inserted text matches the pattern.
        result = m.replaceFirst(encodedValue);
        // Continue searching after the inserted value.
        int end = m.start(0) + encodedValue.length();
        // A fresh matcher over the new string, limited to the region after the inserted value,
        // keeps find from rescanning text that was just substituted.
        m = p.matcher(result);
        m.region(end, result.length());
      }
      return result;
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  // Resolves a list path against the base URL and encodes it, as the key of the fetched list.
  static String buildKey(String path, String baseUrl, String encoding)
      throws MalformedURLException, UnsupportedEncodingException {
    // A malformed base or path throws MalformedURLException and an unknown encoding name throws
    // UnsupportedEncodingException; unlike the other helpers, both are declared rather than
    // rethrown unchecked.
    return URLEncoder.encode(new URL(new URL(baseUrl), path).toString(), encoding);
  }

  static URL appendQuery(URL url, String name, String value) {
    try {

      String query = url.getQuery();
      String connector = "";
      if (query == null || query.length() == 0) {
        connector = "";
      } else {
        connector = "";
      }
      // Name and value are URL-encoded with the charsets at strings[83] and strings[84], and the
      // concatenated text is parsed again as a URL, so a malformed result throws unchecked through
      // sneakyThrow.
      String encodedName = URLEncoder.encode(name, strings[83]);
      String encodedValue = URLEncoder.encode(value, strings[84]);
      return new URL(url.toString() + connector + encodedName + "" + encodedValue);
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  public Set<String> resolveValues(EvalContext context) {
    Set<String> result = new HashSet<String>();
    String value = resolveValue(context);
    // A null or empty URL gives an empty set and any other URL a one-element set; the exception
    // for an unknown list name still propagates from resolveValue.
    if (value == null || ("").compareTo(value) == 0) {
      return result;
    }
    result.add(value);
    return result;
  }

  /**
   * Components are compared pairwise in order while either string still yields one, and a side
   * that has run out contributes 0, so components 1,2 against 1,2,0 compare equal while 1,2
   * against 1,2,1 returns -1; the first differing pair decides, and only -1, 0 or 1 is returned.
   */
  static int compareVersions(final String lhs, final String rhs) {
    // Use a local pattern Matcher so this method is thread safe.
    Matcher lMatcher = componentPattern.matcher(lhs);
    Matcher rMatcher = componentPattern.matcher(rhs);
    boolean lFound, rFound;
    for (lFound = rFound = true; lFound || rFound;) {
      int lNumber = 0, rNumber = 0;
      if (lFound = lMatcher.find()) {
        lNumber = Integer.parseInt(lMatcher.group());
      }
      if (rFound = rMatcher.find()) {
        rNumber = Integer.parseInt(rMatcher.group());
      }
      if (lNumber < rNumber) {
        return -1;
      }
      if (lNumber > rNumber) {
        return 1;
      }
    }
    return 0;
  }

  private Boolean evaluateList(final Object rawValue, final boolean asVersion) {
    if (valueType != ValueType.LIST) {
      throw new IllegalStateException();
    }

    // No stored list means unknown.
    if (value == null) {
      return null;
    }
    List<Object> values = (List<Object>) value;
    if (rawValue == null) {
      Log2.verbose(className, strings[27]);
      return null;
    }

    Log2.debug(className, strings[25] + operatorName(operator) + strings[24] + rawValue
        + strings[23] + values);

    // Three-valued search: a null entry or an undecidable comparison makes the result unknown
    // unless another entry matches, and a match ends the loop. For input 3 against ["x", "3"], "x"
    // fails to parse so compareValues gives null, then "3" parses to 3.0 and matches, so IN
    // returns true.
    Boolean matchFound = false;
    for (Object v : values) {
      if (v == null) {
        matchFound = null;
        Log2.debug(className, strings[21] + rawValue + strings[22]);
      } else if (rawValue.equals(v)) {
        matchFound = true;
        Log2.debug(className, strings[20] + rawValue + strings[26] + v);
        break;
      } else {
        // Plain equals handles same-typed entries; this call covers mixed types such as a numeric
        // input against a string entry, using the coercions in compareValues.
        Boolean valueEquals = compareValues(rawValue, Operator.EQUALS, v, asVersion);
        if (valueEquals == null) {
          matchFound = null;
        } else if (valueEquals) {
          matchFound = true;
          break;
        }
      }
    }

    // Unknown stays unknown for both operators; NOT_IN inverts only a decided result.
    if (matchFound == null) {
      return null;
    } else if (operator == Operator.NOT_IN) {
      return !matchFound;
    } else if (operator == Operator.IN) {
      return matchFound;
    } else {
      return null;
    }
  }

  private Boolean evaluateSet(final Object rawValue) {
    if (valueType != ValueType.SET) {
      throw new IllegalStateException();
    }
    if (value == null) {
      return null;
    }
    Set<String> values = (Set<String>) value;
    if (rawValue == null) {
      Log2.verbose(className, strings[36]);
      return null;
    }

    Log2.debug(className, strings[35] + operatorName(operator) + strings[38] + rawValue
        + strings[37] + values);

    // The fetched input is cast to a set of strings; only INTERSECTS maps to SET in operatorTypes,
    // so no operator check is needed.
    Set<String> lval = (Set<String>) rawValue;
    Set<String> temp = new HashSet<String>(values);
    // Working on a copy leaves the stored read-only set untouched, since retainAll on it would
    // fail; an empty set on either side gives false.
    temp.retainAll(lval);
    return temp.isEmpty() ? false : true;
  }

  private Boolean evaluateMapList(final Object rawValue) {
    if (valueType != ValueType.MAP) {
      throw new IllegalStateException();
    }
    if (operator != Operator.MAP_CONTAINS) {
      Log2.info(className, strings[44] + operator);
      return null;
    }

    if (value == null) {
      return null;
    }

    Map<String, Object> values = (Map<String, Object>) value;
    // The fetched input is treated as a list of maps, and the null check follows the cast because
    // a null cast succeeds.
    List<Map<String, Object>> currentVersions = (List<Map<String, Object>>) rawValue;
    if (currentVersions == null) {
      Log2.verbose(className, strings[43]);
      return null;
    }

    Log2.debug(className, strings[40] + operatorName(operator) + strings[42] + rawValue
        + strings[41] + values);

    // The first entry whose comparison against the condition's map, with default
    // ComparisonOptions, is zero or more makes the result true; an empty list gives false.
    VersionComparator comparator = new VersionComparator(values);
    for (Map<String, Object> rValue : currentVersions) {
      if (comparator
          .compare(new VersionComparator(rValue), new ComparisonOptions()) >= 0) {
        return true;
      }
    }
    return false;
  }

  // This is a group value: treat value as a list of other targeting conditions.
  private Boolean evaluateGroup(EvalContext context) {
    if (valueType != ValueType.GROUP) {
      throw new IllegalStateException();
    }
    if (value == null) {
      return null;
    }

    List<TrackedItem> items = (List<TrackedItem>) value;

    // An empty group is unknown rather than vacuously true or false.
    if (items.size() < 1) {
      Log2.info(className, strings[89]);
      return null;
    }

    // A false child decides false at once; otherwise a null slot or an unknown child makes the
    // result unknown, so children [true, unknown] give null and [unknown, false] give false.
    if (operator == Operator.AND) {
      Boolean matchFound = true;
      for (TrackedItem item : items) {
        if (item == null) {
          matchFound = null;
          continue;
        }
        Boolean result = item.evaluate(context);
        if (result == null) {
          matchFound = null;
        } else if (result == false) {
          matchFound = false;
          break;
        }
      }
      return matchFound;
    } else if (operator == Operator.OR) {
      Boolean matchFound = false;
      for (TrackedItem item : items) {
        if (item == null) {
          matchFound = null;
          continue;
        }
        Boolean result = item.evaluate(context);
        if (result == null) {
          matchFound = null;
        } else if (result == true) {
          matchFound = true;
          break;
        }
      }
      return matchFound;
    } else if (operator == Operator.NOT) {
      // NOT needs exactly one child and stays unknown when that child is missing or unknown.
      if (items.size() != 1) {
        Log2.error(className, strings[88]);
        return null;
      }
      TrackedItem item = items.get(0);
      if (item == null) {
        return null;
      }
      Boolean result = item.evaluate(context);
      if (result == null) {
        return null;
      }
      return !result;
    } else if (operator == Operator.ABSENT || operator == Operator.PRESENT) {
      if (items.size() != 1) {
        Log2.error(className,
            strings[87] + operatorName(operator) + strings[86]);
        return null;
      }
      final TrackedItem item = items.get(0);
      final Boolean result;
      if (item == null) {
        return operator == Operator.ABSENT;
      } else {
        result = item.evaluate(context);
      }
      if (result == null) {
        return operator == Operator.ABSENT;
      } else {
        return operator != Operator.ABSENT;
      }
    } else {
      return null;
    }
  }

  private Boolean evaluateTarget(final Lookup context) {
    // value is the key name. A key present with a null value still counts as IS_NULL, while
    // HAS_KEY only asks whether the key exists; the type checks test whether the string itself
    // parses as an operator name, not the looked-up value.
    if (value != null && value instanceof String) {
    if (operator == Operator.IS_NULL) {
      return lookupValue((String) value, context) == null;
    } else if (operator == Operator.IS_NOT_NULL) {
      return lookupValue((String) value, context) != null;
    } else if (operator == Operator.HAS_KEY) {
      return hasKey((String) value, context);
    } else if (operator == Operator.NOT_HAS_KEY) {
      return !hasKey((String) value, context);
    } else if (operator == Operator.IS_KNOWN_TYPE) {
      return parseOperator((String) value) != Operator.UNKNOWN;
    } else if (operator == Operator.IS_UNKNOWN_TYPE) {
      return parseOperator((String) value) == Operator.UNKNOWN;
    } else {
      Log2.warn(className, strings[79] + operatorName(operator));
      return null;
    }
    } else if (operator == Operator.IS_NULL || operator == Operator.NOT_HAS_KEY
        || operator == Operator.IS_UNKNOWN_TYPE) {
      // Without a string key name the target is treated as missing, so the null, no-key and
      // unknown-type checks are true and their opposites false.
      return Boolean.TRUE;
    } else if (operator == Operator.IS_NOT_NULL || operator == Operator.HAS_KEY
        || operator == Operator.IS_KNOWN_TYPE) {
      return Boolean.FALSE;
    } else {
      Log2.warn(className, strings[78] + operatorName(operator));
    }
    return null;
  }

  private Object fetchValue(EvalContext context) {
    // Only types that read an input from source may fetch; callers must have checked source for
    // null, as evaluate does.
    if (valueType != ValueType.VALUE && valueType != ValueType.LIST
        && valueType != ValueType.MAP && valueType != ValueType.SET) {
      throw new IllegalStateException(strings[31]);
    }

    Object result = source.fetch(context);
    // A null fetch calls source.reset() before null is returned.
    if (result == null) {
        source.reset();
    }
    return result;
  }

  private static Object lookupValue(final String target, final Lookup lookup) {
    // Returns null in three cases the caller cannot tell apart: key absent, key mapped to null, or
    // a RuntimeException from lookup.get, each logged.
    if (!hasKey(target, lookup)) {
      return null;
    }
    try {
      Object result = lookup.get(target);
      if (result == null) {
        Log2.info(className, strings[73] + target);
      }
      return result;
    } catch (RuntimeException exn) {
      Log2.error(className, strings[72] + target, exn);
      Log2.info(className, strings[71] + target);
      return null;
    }
  }

  private static boolean hasKey(final String target, final Lookup lookup) {
    // A missing key is logged but is not an error.
    boolean hasValue = lookup.contains(target);
    if (!hasValue) {
      Log2.info(className, strings[8] + target + strings[7]);
    }
    return hasValue;
  }

  static Operator parseOperator(String operatorString) {
    // Used both for the operator field in parse and by evaluateTarget to test whether a looked-up
    // string names an operator.
    Operator operator = Operator.fromString(operatorString);
    if (operator == Operator.UNKNOWN) {
      Log2.info(className, strings[6] + operatorString + strings[5]);
    }
    return operator;
  }

  static String operatorName(Operator op) {
    // UNKNOWN is logged but still returns its toString, so logging and toJson continue.
    if (op == Operator.UNKNOWN) {
      Log2.warn(className, strings[76] + op + strings[77]);
    }
    return op.toString();
  }

  static ValueType valueTypeOf(Operator op) {
    // Operators missing from the table become ValueType.UNKNOWN, which makes evaluate return null.
    if (operatorTypes.containsKey(op)) {
      return operatorTypes.get(op);
    } else {
      Log2.warn(className, strings[75] + op + strings[74]);
      return ValueType.UNKNOWN;
    }
  }

  // Rethrows any throwable without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The cast to T is erased, so it checks nothing and the original throwable, checked or not,
    // propagates; the RuntimeException return type lets callers write throw sneakyThrow(t) so the
    // compiler sees the path end.
    throw (T) thrown;
  }

  // Reverses the XOR encoding of the constant strings.
  private static String decode(String encoded) {
    // Each char is XORed with a key chosen by its index modulo 5, so applying decode twice
    // restores the input; the result is interned, so equal constants share one String instance.
    char[] chars = encoded.toCharArray();
    for (int n = 0; n < chars.length; n++) {
      int key;
      switch (n % 5) {
        case 0:
          key = 121;
          break;
        case 1:
          key = 96;
          break;
        case 2:
          key = 52;
          break;
        case 3:
          key = 92;
          break;
        default:
          key = 67;
          break;
      }
      chars[n] = (char) (chars[n] ^ key);
    }
    return new String(chars).intern();
  }

  /**
   * Returns a new array of the same length, where element n is decode applied to input element n.
   */
  private static String[] decodeAll(String[] encoded) {
    String[] decoded = new String[encoded.length];
    for (int n = 0; n < encoded.length; n++) {
      decoded[n] = decode(encoded[n]);
    }
    return decoded;
  }

  /**
   * Indexes used in this class run from 0 to 89, so the table must keep at least 90 entries in
   * this order. Static initializers above this line must not reach code that indexes strings.
   */
  private static final String strings[] = decodeAll(new String[] {
      "", "", "", "", "", "", "", "", "", "",
      "", "", "", "", "", "", "", "", "", "",
      "", "", "", "", "", "", "", "", "", "",
      "", "", "", "", "", "", "", "", "", "",
      "", "", "", "", "", "", "", "", "", "",
      "", "", "", "", "", "", "", "", "", "",
      "", "", "", "", "", "", "", "", "", "",
      "", "", "", "", "", "", "", "", "", "",
      "", "", "", "", "", "", "", "", "", ""
  });

  public static int guard;
}
