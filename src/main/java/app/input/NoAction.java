/*
 * Menu result: nothing more to do.
 */
package app.input;

public final class NoAction {
    public static final NoAction INSTANCE = new NoAction();

    private NoAction() {}
}
