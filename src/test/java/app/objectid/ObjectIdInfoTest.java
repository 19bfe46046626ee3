/*
 * Checks ObjectIdInfo, a holder of object-id settings, and NopAnnotationIntrospector. The first
 * test pins what empty() holds and how withAlwaysAsId copies; the second serializes one bean with
 * a default mapper and with the no-op introspector to show that annotations stop counting.
 */
package app.objectid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.ObjectIdGenerators;
import com.fasterxml.jackson.annotation.SimpleObjectIdResolver;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.PropertyName;

import org.junit.Test;

public class ObjectIdInfoTest {

    /**
     * The annotation renames the field, so the written name shows whether annotations were read.
     */
    public static class Bean {
        @JsonProperty("renamed")
        public int value = 1;
    }

    @Test
    public void copiesWithTheFlagAndKeepsTheRest() {
        ObjectIdInfo empty = ObjectIdInfo.empty();
        assertSame(PropertyName.NO_NAME, empty.getPropertyName());
        assertSame(Object.class, empty.getScope());
        assertSame(SimpleObjectIdResolver.class, empty.resolverType);
        // Asking for the flag the instance already has returns the same instance, not a copy.
        assertSame(empty, empty.withAlwaysAsId(false));

        ObjectIdInfo info = new ObjectIdInfo(PropertyName.construct("id"), String.class,
                ObjectIdGenerators.IntSequenceGenerator.class, null);
        // Changing the flag yields a new object that keeps the name and generator type, as the
        // next asserts show.
        ObjectIdInfo always = info.withAlwaysAsId(true);
        assertNotSame(info, always);
        assertTrue(always.getAlwaysAsId());
        assertSame(info.getPropertyName(), always.getPropertyName());
        assertSame(ObjectIdGenerators.IntSequenceGenerator.class, always.getGeneratorType());
        assertEquals("ObjectIdInfo: propName=id, scope=`java.lang.String`, generatorType="
                + "`com.fasterxml.jackson.annotation.ObjectIdGenerators$IntSequenceGenerator`, alwaysAsId=true",
                always.toString());
    }

    @Test
    public void nopIntrospectorIgnoresAnnotations() throws Exception {
        // A plain ObjectMapper honours @JsonProperty and writes "renamed"; with the no-op
        // introspector the field's own name "value" is used.
        assertEquals("{\"renamed\":1}", new ObjectMapper().writeValueAsString(new Bean()));
        assertEquals("{\"value\":1}",
                new ObjectMapper().setAnnotationIntrospector(NopAnnotationIntrospector.instance).writeValueAsString(new Bean()));
    }
}
