/*
 * A type known at run time.
 */
package reflect;

public interface Typed {
}
