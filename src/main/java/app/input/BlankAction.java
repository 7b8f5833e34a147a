/*
 * Menu result: toggle the PPT blank screen.
 */
package app.input;

public final class BlankAction {
    public static final BlankAction INSTANCE = new BlankAction();

    private BlankAction() {}
}
