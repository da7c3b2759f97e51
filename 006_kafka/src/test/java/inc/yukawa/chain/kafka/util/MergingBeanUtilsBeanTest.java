/*
 * Sets one collection or array property of a bean, merges a source value into it with
 * MergingBeanUtilsBean under a given strategy, and compares the result, joined with spaces, to the
 * expected words.
 */
package inc.yukawa.chain.kafka.util;

import inc.yukawa.chain.base.core.domain.label.Label;
import inc.yukawa.chain.kafka.util.MergingBeanUtilsBean.Strategy;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Function;
import java.util.stream.Stream;

import org.apache.commons.beanutils.PropertyUtils;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import static org.junit.jupiter.api.Assertions.assertEquals;

class MergingBeanUtilsBeanTest {

    /**
     * Holds one property per container kind (list, set and Label array), read and written through
     * PropertyUtils.
     */
    public static class Bag {
        private List<String> list;
        private Set<String> set;
        private Label[] arr;

        public List<String> getList() { return list; }
        public void setList(List<String> list) { this.list = list; }
        public Set<String> getSet() { return set; }
        public void setSet(Set<String> set) { this.set = set; }
        public Label[] getArr() { return arr; }
        public void setArr(Label[] arr) { this.arr = arr; }
    }

    // The key of "b1" is 'b' (for arr, a Label named "b1" with the key "b"); an empty cell stands for null.
    @ParameterizedTest
    @CsvSource({
            "APPEND, list, a1 b1, b2 c2, a1 b1 b2 c2",
            "PUT,    list, a1 b1, b2 c2, a1 b2 c2",
            "UPDATE, list, b1 a1, b2 c2, b2 a1",
            "UPDATE, set,  a1 b1, b2 c2, a1 b2",
            "REMOVE, list, a1 b1, b2 c2, a1",
            "PUT,    arr,  a1 b1, b2 c2, a1 b2 c2",
            "APPEND, set,       , b2 c2, b2 c2",
            "UPDATE, list,      , b2 c2,",
    })
    void mergesByKey(Strategy strategy, String prop, String dest, String source, String expected) throws Exception {
        // Expected cases: APPEND keeps all elements. PUT replaces the dest element with a matching
        // key and adds the new ones (b1 gives way to b2, c2 is added). UPDATE replaces only
        // matching keys in place (c2 is dropped). REMOVE drops the dest elements whose key is in
        // the source. With a null dest, APPEND yields the source and UPDATE stays null.
        Bag bag = new Bag();
        PropertyUtils.setSimpleProperty(bag, prop, value(prop, dest));
        // The cast gives the lambda its target type as a map value.
        new MergingBeanUtilsBean(strategy, Map.of(String.class, (Function<String, Object>) s -> s.charAt(0)))
                .copyProperty(bag, prop, value(prop, source));
        Object merged = PropertyUtils.getSimpleProperty(bag, prop);
        assertEquals(expected, merged == null ? null
                : String.join(" ", merged instanceof Label[] a ? Stream.of(a).map(Label::getName).toList() : (Collection<String>) merged));
    }

    private static Object value(String prop, String words) {
        if (words == null) {
            return null;
        }
        // Copied into an ArrayList, since the list from List.of cannot be changed.
        List<String> list = new ArrayList<>(List.of(words.split(" ")));
        return switch (prop) {
            case "list" -> list;
            // A TreeSet keeps the set sorted, so its joined words come in a fixed order.
            case "set" -> new TreeSet<>(list);
            default -> list.stream().map(w -> new Label(w, w.substring(0, 1))).toArray(Label[]::new);
        };
    }
}
