/*
 * A value that is walked as a kotlin Sequence, so SequencesKt and MapsKt.toMap accept it.
 */
package s;

import kotlin.sequences.Sequence;

public interface ParsedValue extends Sequence {
}
