/*
 * The charset of text sent over BLE.
 */
package text;

import java.nio.charset.Charset;

import kotlin.text.Charsets;

public final class Encodings {
    private Encodings() {}

    public static final Charset TEXT_CHARSET = Charsets.UTF_8;
}
