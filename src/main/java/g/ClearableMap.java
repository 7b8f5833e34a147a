/*
 * A mutable map in insertion order.
 */
package g;

import java.util.LinkedHashMap;

public final class ClearableMap extends LinkedHashMap<Object, Object> {
}
