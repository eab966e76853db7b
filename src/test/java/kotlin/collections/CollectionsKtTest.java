/*
 * Checks that the CollectionsKt forwarders match the stdlib's results, and that each $default mask
 * bit swaps its argument for the default.
 */
package kotlin.collections;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** This facade replaces the stdlib's own on the class path, so the stdlib parts call back into it. */
public class CollectionsKtTest {

    @Test
    public void forwardersRunAgainstTheStdlib() {
        List<Integer> list = new ArrayList<>(Arrays.asList(3, 1, 2));
        // A lambda Iterable is not a Collection, so toList and convertToListIfNotCollection have
        // to iterate it and copy.
        Iterable<Integer> notACollection = list::iterator;
        assertEquals(Integer.valueOf(1), CollectionsKt.minOrNull(list));
        assertEquals(Arrays.asList(3, 1, 2), CollectionsKt.toList(notACollection));
        assertEquals(Arrays.asList(3, 1, 2), CollectionsKt.convertToListIfNotCollection(notACollection));
        assertEquals(Arrays.asList(2), CollectionsKt.drop(list, 2));
        assertEquals(Integer.valueOf(7), CollectionsKt.single((Iterable<Integer>) Arrays.asList(7)));
        // removeLast takes 2 from the ArrayList and leaves [3, 1], which sort turns into [1, 3].
        assertEquals(Integer.valueOf(2), CollectionsKt.removeLast(list));
        CollectionsKt.sort(list);
        assertEquals(Arrays.asList(1, 3), list);
    }

    @Test
    public void joinMaskBitsPickTheDefaults() {
        List<Integer> list = Arrays.asList(3, 1, 2);
        // joinToString: separator 1, prefix 2, postfix 4, limit 8, truncated 16, transform 32.
        assertEquals("3, 1, 2", CollectionsKt.joinToString$default(list, null, null, null, 0, null, null, 63, null));
        // Only the transform takes its default here: limit 2 yields "3;1;", and then "~" and ">"
        // are added.
        assertEquals("<3;1;~>", CollectionsKt.joinToString$default(list, ";", "<", ">", 2, "~", null, 32, null));
        // Mask 53 keeps only the prefix "[" and limit 2, giving two items and then the default
        // "...", with no postfix.
        assertEquals("[3, 1, ...", CollectionsKt.joinToString$default(list, null, "[", null, 2, null, null, 1 | 4 | 16 | 32, null));
        // joinTo: the buffer is bit 1, so separator 2, prefix 4, postfix 8, limit 16, truncated 32, transform 64.
        assertEquals("x3-1-2", CollectionsKt.joinTo$default(list, new StringBuilder("x"), "-", null, null, 0, null, null,
                4 | 8 | 16 | 32 | 64, null).toString());
    }
}
