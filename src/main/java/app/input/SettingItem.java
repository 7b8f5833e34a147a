/*
 * Enumerates the menu entries, each carrying the fixed label string shown for it.
 */
package app.input;

/** Menu items with their display labels. */
public enum SettingItem {
    BRIGHTNESS("亮度"),
    FONT("字号"),
    POSITION("位置"),
    MORE("更多"),
    TILT("低头隐稿"),
    EAR("小声提示"),
    ECO("单绿极省电"),
    STAGE("演示操作"),
    BLANK("切换 PPT 黑屏"),
    GOTO("跳到某页"),
    VOLUME("提示音量");

    public final String title;

    SettingItem(String label) {
        this.title = label;
    }
}
