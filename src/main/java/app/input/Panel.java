/*
 * Enumerates menu screens, each with the ordered item list it shows; CLOSED and EDIT show no
 * items.
 */
package app.input;

import java.util.List;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;

/** Menu panels and the items each one shows. */
public enum Panel {
    CLOSED(CollectionsKt.emptyList()),
    MAIN(ArraysKt.asList(new SettingItem[]{SettingItem.BRIGHTNESS, SettingItem.FONT, SettingItem.POSITION,
            SettingItem.MORE})),
    /**
     * The order here is the on-screen order, which puts VOLUME between EAR and ECO, unlike the
     * order declared in SettingItem.
     */
    MORE(ArraysKt.asList(new SettingItem[]{SettingItem.TILT, SettingItem.EAR, SettingItem.VOLUME, SettingItem.ECO,
            SettingItem.STAGE})),
    STAGE(ArraysKt.asList(new SettingItem[]{SettingItem.BLANK, SettingItem.GOTO})),
    EDIT(CollectionsKt.emptyList());

    public final List items;

    Panel(List items) {
        this.items = items;
    }
}
