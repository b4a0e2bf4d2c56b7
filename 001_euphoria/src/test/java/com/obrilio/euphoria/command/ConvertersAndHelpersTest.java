/*
 * Tests three helpers. CompositeParameterConverter turns a run of strings into values of the given
 * parameter types, and its constructor fails on types it cannot convert. TemplateRenderImpl
 * renders through the factory it is given. ProxyUtil.lazyLoader defers the supplier until the
 * first method call.
 */
package com.obrilio.euphoria.command;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.obrilio.euphoria.command.converter.CompositeParameterConverter;
import com.obrilio.euphoria.exception.EuphoriaException;
import com.obrilio.euphoria.template.TemplateRenderImpl;
import com.obrilio.euphoria.utils.ProxyUtil;

import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class ConvertersAndHelpersTest {

    /**
     * Bean parameter: after the plain values, its fields x and y take the strings "1" and "2",
     * giving 1 and Integer 2.
     */
    public static class Point {
        static final int DIMENSIONS = 2;
        int x;
        Integer y;
    }

    /**
     * Its Object field has no matching converter, so building a converter for Wrong throws
     * EuphoriaException (test at 366).
     */
    public static class Wrong {
        Object any;
    }

    /**
     * A non-final class with a public method, so lazyLoader can proxy it and the test can count
     * calls through value().
     */
    public static class Counter {
        public int value() {
            return 0;
        }
    }

    /**
     * Public so getField can read their generic types, List<Long> and Set<String>, for the
     * converters.
     */
    public List<Long> longs;
    public Set<String> names;

    @Test
    public void convertsStringsToTheParameterTypes() throws Exception {
        // Each type takes strings in order: "7" to int 7, "true" to Boolean, "x" to String, "c" to
        // char, and Point the last two.
        Object[] values = new CompositeParameterConverter(new Type[]{int.class, Boolean.class, String.class, char.class, Point.class})
                .convert(Arrays.asList("7", "true", "x", "c", "1", "2").iterator());
        assertEquals(7, values[0]);
        assertEquals(true, values[1]);
        assertEquals("x", values[2]);
        assertEquals('c', values[3]);
        assertEquals(1, ((Point) values[4]).x);
        assertEquals(Integer.valueOf(2), ((Point) values[4]).y);

        Type listOfLongs = getClass().getField("longs").getGenericType();
        // double takes "1.5" and the List takes every remaining string, "2" and "3", as Longs 2
        // and 3.
        Object[] rest = new CompositeParameterConverter(new Type[]{double.class, listOfLongs}).convert(Arrays.asList("1.5", "2", "3").iterator());
        assertEquals(1.5, rest[0]);
        assertEquals(Arrays.asList(2L, 3L), rest[1]);

        Type setOfNames = getClass().getField("names").getGenericType();
        // The Set gets "a" twice and keeps it once.
        assertEquals(Collections.singleton("a"), new CompositeParameterConverter(new Type[]{setOfNames}).convert(Arrays.asList("a", "a").iterator())[0]);
        assertArrayEquals(new int[]{4, 5}, (int[]) new CompositeParameterConverter(new Type[]{int[].class}).convert(Arrays.asList("4", "5").iterator())[0]);
        // With no strings left the slot stays null, even for int.
        assertNull(new CompositeParameterConverter(new Type[]{int.class}).convert(Collections.emptyIterator())[0]);
    }

    @Test(expected = EuphoriaException.class)
    public void refusesABeanWithAFieldOfAnotherType() {
        new CompositeParameterConverter(new Type[]{Wrong.class});
    }

    @Test
    public void rendersThroughTheCallersFactory() {
        // The lambda appends model.get("name"), or "" when the model is null. "plain" coming back
        // unchanged shows render(String) passes a null model.
        TemplateRenderImpl render = new TemplateRenderImpl((template, model) -> template + (model == null ? "" : model.get("name")));
        assertEquals("hi bob", render.render("hi ", Collections.singletonMap("name", "bob")));
        assertEquals("plain", render.render("plain"));
    }

    @Test
    public void lazyLoaderCallsTheSupplierOnceOnFirstUse() {
        AtomicInteger calls = new AtomicInteger();
        Counter counter = ProxyUtil.lazyLoader(Counter.class, () -> {
            calls.incrementAndGet();
            return new Counter() {
                @Override
                public int value() {
                    return 42;
                }
            };
        });
        // Creating the proxy alone does not call the supplier.
        assertEquals(0, calls.get());
        assertEquals(42, counter.value());
        assertEquals(42, counter.value());
        // Both value() calls use the one instance the supplier built.
        assertEquals(1, calls.get());
    }
}
