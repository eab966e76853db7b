/*
 * Exposes static collection helpers as one entry point, each forwarding to a part class that holds
 * the implementation. Most methods pass their arguments straight through; the two $default bridges
 * first swap arguments for defaults according to a bit mask, then forward. Overloads that differ
 * only in List versus Iterable or Collection are chosen by Java from the argument's static type.
 */
package kotlin.collections;

import java.util.Collection;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import kotlin.ExperimentalStdlibApi;
import kotlin.PublishedApi;
import kotlin.SinceKotlin;
import kotlin.WasExperimental;
import kotlin.jvm.functions.Function1;
import kotlin.ranges.IntRange;
import kotlin.sequences.Sequence;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// Facade that forwards to the individual collection function parts.
public final class CollectionsKt {
    /**
     * The private constructor stops instantiation, since every member is static.
     */
    private CollectionsKt() {}

    public static <T> boolean addAll(@NotNull Collection<? super T> collection, @NotNull Iterable<? extends T> elements) {
        return CollectionsKt__MutableCollectionsKt.addAll(collection, elements);
    }

    public static <T> boolean addAll(@NotNull Collection<? super T> collection, @NotNull Sequence<? extends T> elements) {
        return CollectionsKt__MutableCollectionsKt.addAll(collection, elements);
    }

    @NotNull
    public static <T> Sequence<T> asSequence(@NotNull Iterable<? extends T> iterable) {
        return CollectionsKt___CollectionsKt.asSequence(iterable);
    }

    @PublishedApi
    @SinceKotlin(version = "1.3")
    @NotNull
    public static <E> List<E> build(@NotNull List<E> builder) {
        return CollectionsKt__CollectionsJVMKt.build(builder);
    }

    @PublishedApi
    public static <T> int collectionSizeOrDefault(@NotNull Iterable<? extends T> iterable, int defaultSize) {
        return CollectionsKt__IterablesKt.collectionSizeOrDefault(iterable, defaultSize);
    }

    @NotNull
    public static <T> Collection<T> convertToListIfNotCollection(@NotNull Iterable<? extends T> iterable) {
        return CollectionsKt__MutableCollectionsKt.convertToListIfNotCollection(iterable);
    }

    @PublishedApi
    @SinceKotlin(version = "1.3")
    @NotNull
    public static <E> List<E> createListBuilder(int capacity) {
        return CollectionsKt__CollectionsJVMKt.createListBuilder(capacity);
    }

    @NotNull
    public static <T> List<T> drop(@NotNull Iterable<? extends T> iterable, int n) {
        // A negative n is rejected with IllegalArgumentException; an n larger than the size yields
        // an empty list.
        return CollectionsKt___CollectionsKt.drop(iterable, n);
    }

    @NotNull
    public static <T> List<T> emptyList() {
        return CollectionsKt__CollectionsKt.emptyList();
    }

    @NotNull
    public static IntRange getIndices(@NotNull Collection<?> collection) {
        // The range runs from 0 to size - 1, so a collection of 3 gives 0..2 and an empty one
        // gives the empty range 0..-1.
        return CollectionsKt__CollectionsKt.getIndices(collection);
    }

    public static <T> int getLastIndex(@NotNull List<? extends T> list) {
        // Returns size - 1, so an empty list gives -1 rather than throwing.
        return CollectionsKt__CollectionsKt.getLastIndex(list);
    }

    @NotNull
    public static <T> Iterator<T> iterator(@NotNull Enumeration<T> enumeration) {
        return CollectionsKt__IteratorsJVMKt.iterator(enumeration);
    }

    public static Appendable joinTo$default(Iterable iterable, Appendable buffer, CharSequence separator,
            CharSequence prefix, CharSequence postfix, int limit, CharSequence truncated, Function1 transform,
            int mask, Object handler) {
        // Each set mask bit swaps one argument for its default: 2 separator to ", ", 4 prefix and
        // 8 postfix to "", 16 limit to -1, 32 truncated to "...", 64 transform to null; buffer is
        // always taken as given. Example: mask 6 replaces separator and prefix but keeps the
        // passed postfix.
        return CollectionsKt___CollectionsKt.joinTo(iterable, buffer, (mask & 2) != 0 ? ", " : separator,
                (mask & 4) != 0 ? "" : prefix, (mask & 8) != 0 ? "" : postfix, (mask & 16) != 0 ? -1 : limit,
                (mask & 32) != 0 ? "..." : truncated, (mask & 64) != 0 ? null : transform);
    }

    // The parts call back into this facade for joinTo, last(Iterable), optimizeReadOnlyList, single(List),
    // toCollection and toMutableList(Iterable).
    @NotNull
    public static <T, A extends Appendable> A joinTo(@NotNull Iterable<? extends T> iterable, @NotNull A buffer,
            @NotNull CharSequence separator, @NotNull CharSequence prefix, @NotNull CharSequence postfix, int limit,
            @NotNull CharSequence truncated, @Nullable Function1<? super T, ? extends CharSequence> transform) {
        // A negative limit, such as the -1 the bridges default to, appends every element; with a
        // limit of 2 over five elements only two are appended, followed by truncated and then
        // postfix.
        return CollectionsKt___CollectionsKt.joinTo(iterable, buffer, separator, prefix, postfix, limit, truncated, transform);
    }

    public static String joinToString$default(Iterable iterable, CharSequence separator, CharSequence prefix,
            CharSequence postfix, int limit, CharSequence truncated, Function1 transform, int mask, Object handler) {
        // Same defaults with bits one position lower, as there is no buffer: 1 separator, 2
        // prefix, 4 postfix, 8 limit, 16 truncated, 32 transform; mask 9 therefore uses ", " and
        // -1 and keeps every other argument.
        return CollectionsKt___CollectionsKt.joinToString(iterable, (mask & 1) != 0 ? ", " : separator,
                (mask & 2) != 0 ? "" : prefix, (mask & 4) != 0 ? "" : postfix, (mask & 8) != 0 ? -1 : limit,
                (mask & 16) != 0 ? "..." : truncated, (mask & 32) != 0 ? null : transform);
    }

    public static <T> T last(@NotNull List<? extends T> list) {
        return CollectionsKt___CollectionsKt.last(list);
    }

    /**
     * Java binds here only when the argument's static type is not List, so a List held in an
     * Iterable variable takes this overload.
     */
    public static <T> T last(@NotNull Iterable<? extends T> iterable) {
        return CollectionsKt___CollectionsKt.last(iterable);
    }

    @NotNull
    public static <T> List<T> listOf(T element) {
        // A single argument binds to this overload rather than the varargs one, because Java tries
        // non-varargs methods first.
        return CollectionsKt__CollectionsJVMKt.listOf(element);
    }

    @NotNull
    public static <T> List<T> listOf(@NotNull T... elements) {
        return CollectionsKt__CollectionsKt.listOf(elements);
    }

    @SinceKotlin(version = "1.4")
    @Nullable
    public static <T extends Comparable<? super T>> T minOrNull(@NotNull Iterable<? extends T> iterable) {
        // An empty iterable yields null instead of throwing.
        return CollectionsKt___CollectionsKt.minOrNull(iterable);
    }

    @NotNull
    public static <T> List<T> optimizeReadOnlyList(@NotNull List<? extends T> list) {
        // An empty list becomes the shared empty list and a one-element list a single-element
        // list; a list of two or more is returned as it is.
        return CollectionsKt__CollectionsKt.optimizeReadOnlyList(list);
    }

    @SinceKotlin(version = "1.4")
    @WasExperimental(markerClass = ExperimentalStdlibApi.class)
    public static <T> T removeLast(@NotNull List<T> list) {
        // An empty list throws NoSuchElementException.
        return CollectionsKt__MutableCollectionsKt.removeLast(list);
    }

    public static <T> boolean retainAll(@NotNull Iterable<? extends T> iterable,
            @NotNull Function1<? super T, Boolean> predicate) {
        return CollectionsKt__MutableCollectionsKt.retainAll(iterable, predicate);
    }

    public static <T> void reverse(@NotNull List<T> list) {
        CollectionsKt___CollectionsJvmKt.reverse(list);
    }

    public static <T> T single(@NotNull Iterable<? extends T> iterable) {
        return CollectionsKt___CollectionsKt.single(iterable);
    }

    public static <T> T single(@NotNull List<? extends T> list) {
        // Throws NoSuchElementException when empty and IllegalArgumentException for two or more
        // elements; singleOrNull returns null in both cases instead.
        return CollectionsKt___CollectionsKt.single(list);
    }

    @Nullable
    public static <T> T singleOrNull(@NotNull List<? extends T> list) {
        return CollectionsKt___CollectionsKt.singleOrNull(list);
    }

    public static <T extends Comparable<? super T>> void sort(@NotNull List<T> list) {
        CollectionsKt__MutableCollectionsJVMKt.sort(list);
    }

    public static <T> void sortWith(@NotNull List<T> list, @NotNull Comparator<? super T> comparator) {
        CollectionsKt__MutableCollectionsJVMKt.sortWith(list, comparator);
    }

    @NotNull
    public static <T> T[] terminateCollectionToArray(int collectionSize, @NotNull T[] array) {
        // Following the Collection.toArray contract, when the array is longer than collectionSize
        // the slot at index collectionSize is set to null; a size of 2 into a length-5 array nulls
        // index 2.
        return CollectionsKt__CollectionsJVMKt.terminateCollectionToArray(collectionSize, array);
    }

    @PublishedApi
    @SinceKotlin(version = "1.3")
    public static void throwCountOverflow() {
        CollectionsKt__CollectionsKt.throwCountOverflow();
    }

    @PublishedApi
    @SinceKotlin(version = "1.3")
    public static void throwIndexOverflow() {
        CollectionsKt__CollectionsKt.throwIndexOverflow();
    }

    @NotNull
    public static <T> List<T> toList(@NotNull Iterable<? extends T> iterable) {
        return CollectionsKt___CollectionsKt.toList(iterable);
    }

    @NotNull
    public static <T, C extends Collection<? super T>> C toCollection(@NotNull Iterable<? extends T> iterable,
            @NotNull C destination) {
        return CollectionsKt___CollectionsKt.toCollection(iterable, destination);
    }

    @NotNull
    public static <T> List<T> toMutableList(@NotNull Iterable<? extends T> iterable) {
        return CollectionsKt___CollectionsKt.toMutableList(iterable);
    }

    @NotNull
    public static <T> List<T> toMutableList(@NotNull Collection<? extends T> collection) {
        return CollectionsKt___CollectionsKt.toMutableList(collection);
    }
}
