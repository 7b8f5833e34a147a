/*
 * Enumerates menu screens, each with the ordered item list it shows; CLOSED and EDIT show no
 * items.
 */
package app.input;

import java.util.List;

import g.ArrayUtils;
import g.Constants;

/** Menu panels and the items each one shows. */
public enum Panel {
    CLOSED(Constants.EMPTY_LIST),
    MAIN(ArrayUtils.asList(new SettingItem[]{SettingItem.BRIGHTNESS, SettingItem.FONT, SettingItem.POSITION,
            SettingItem.MORE})),
    /**
     * The order here is the on-screen order, which puts VOLUME between EAR and ECO, unlike the
     * order declared in SettingItem.
     */
    MORE(ArrayUtils.asList(new SettingItem[]{SettingItem.TILT, SettingItem.EAR, SettingItem.VOLUME, SettingItem.ECO,
            SettingItem.STAGE})),
    STAGE(ArrayUtils.asList(new SettingItem[]{SettingItem.BLANK, SettingItem.GOTO})),
    EDIT(Constants.EMPTY_LIST);

    public final List items;

    Panel(List items) {
        this.items = items;
    }
}
