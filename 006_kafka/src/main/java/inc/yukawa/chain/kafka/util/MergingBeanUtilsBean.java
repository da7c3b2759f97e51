package inc.yukawa.chain.kafka.util;

import inc.yukawa.chain.base.core.domain.entity.Keyed;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.beanutils.BeanUtilsBean;

/**
 * Copies bean properties but merges collection and array values into the destination's current
 * value according to strategy, instead of replacing it.
 */
public class MergingBeanUtilsBean extends BeanUtilsBean {

    public static enum Strategy {
        APPEND, UPDATE, REMOVE, PUT
    }

    private Strategy strategy = Strategy.UPDATE;
    private Map<Class<?>, Function> keyExtractors = new HashMap<>();

    public MergingBeanUtilsBean() {
    }

    public MergingBeanUtilsBean(Strategy strategy) {
        this.strategy = strategy;
    }

    public MergingBeanUtilsBean(Strategy strategy, Map<Class<?>, Function> keyExtractors) {
        this.strategy = strategy;
        this.keyExtractors = keyExtractors;
    }

    /**
     * Collections and arrays are merged with the value read through the destination's simple
     * getter. Other values are copied as usual.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    @Override
    public void copyProperty(Object dest, String name, Object value)
            throws IllegalAccessException, InvocationTargetException {

        // don't copy null
        if (value == null) {
            return;
        }

        // collections
        if (value instanceof Collection) {
            Collection destValue = (Collection) getValue(dest, name);
            // When the destination already holds a collection, that same collection is changed in
            // place, so it must be mutable.
            Collection merged = merge((Collection) value, destValue, this.strategy);
            super.copyProperty(dest, name, merged);
            return;
        }

        else if (value instanceof Object[]) {
            Object[] destValue = (Object[]) getValue(dest, name);
            Object[] merged = merge((Object[]) value, destValue, this.strategy);
            super.copyProperty(dest, name, merged);
            return;
        }

        super.copyProperty(dest, name, value);
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    private Collection merge(Collection source, Collection dest, Strategy strategy) {

        // Without a destination, APPEND and PUT take the source as it is. UPDATE and REMOVE have
        // nothing to apply to, so the property stays null.
        if (dest == null) {
            if (strategy == Strategy.REMOVE || strategy == Strategy.UPDATE) {
                return dest;
            } else {
                return source;
            }
        }

        switch (strategy) {
        case APPEND:
            dest.addAll(source);
            break;

        case PUT:
            // If letters stand for keys, dest [a1, b1] with source [b2, c2] gives [a1, b2, c2].
            Set toReplace = (Set) source.stream().map(this::keyOf).collect(Collectors.toSet());
            dest.removeIf((c) -> toReplace.contains(keyOf(c)));
            dest.addAll(source);
            break;

        case UPDATE:
            // toMap throws on duplicate keys or null elements in the source.
            Map toUpdate = (Map) source.stream().collect(Collectors.toMap(this::keyOf, Function.identity()));
            // Only keys already present in the destination are kept.
            toUpdate.keySet()
                    .retainAll((Set) dest.stream().map(this::keyOf).collect(Collectors.toSet()));
            // In a list, matching elements are replaced at their own positions, so the order does
            // not change.
            if (dest instanceof List) {
                ((List) dest).replaceAll((o) -> {
                    if (keyOf(o) != null && toUpdate.containsKey(keyOf(o))) {
                        return toUpdate.get(keyOf(o));
                    }
                    return o;
                });
            } else {
                dest.removeIf((c) -> toUpdate.containsKey(keyOf(c)));
                dest.addAll(toUpdate.values());
            }
            break;

        case REMOVE:
            // Removes every destination element whose key matches the key of any source element.
            Set toRemove = (Set) source.stream().map(this::keyOf).collect(Collectors.toSet());
            dest.removeIf((c) -> toRemove.contains(keyOf(c)));
            break;
        }

        return dest;
    }

    private Object[] merge(Object[] source, Object[] dest, Strategy strategy) {
        // copy into a resizable list so adding and removing elements works
        List<Object> destAsCollection = dest != null ? new ArrayList<>(Arrays.asList(dest)) : null;
        Collection merged = merge(Arrays.asList(source), destAsCollection, strategy);
        // typed like the property's array, since beanutils converts only a few element types
        return merged != null ? merged.toArray(Arrays.copyOf(dest != null ? dest : source, 0)) : null;
    }

    /**
     * Extract a key value for the given object.
     * <p>
     * By default this function will use a key extractor function registered for the object's class via
     * {@link #keyExtractors} or use the following resolution rules:
     * <ol>
     * <li>Objects implementing {@link Keyed} will use the result of their {@code key} method as key.
     * <li>The source object will be used as key if it has not already been matched by one of the previous rules.
     * </ol>
     * Inheriting classes may override this method with customized key extraction rules.
     *
     * @param obj the object for which a key should be extracted
     *
     * @return the extracted key
     */
    protected Object keyOf(Object obj) {
        if (obj == null) {
            return null;
        }
        // The lookup uses the exact runtime class, so an extractor is not applied to subclasses.
        if (keyExtractors.containsKey(obj.getClass())) {
            return keyExtractors.get(obj.getClass()).apply(obj);
        }
        if (obj instanceof Keyed) {
            return ((Keyed) obj).key();
        }
        return obj;
    }

    private Object getValue(Object dest, String name) throws InvocationTargetException, IllegalAccessException {
        try {
            return getPropertyUtils().getSimpleProperty(dest, name);
        } catch (NoSuchMethodException e) {
            // Wrapped so that a missing getter fits the exceptions declared by copyProperty.
            throw new InvocationTargetException(e);
        }
    }

}
