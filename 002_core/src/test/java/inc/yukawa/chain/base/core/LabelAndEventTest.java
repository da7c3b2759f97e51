/*
 * Checks the equality and string forms of Label and the string form of ChainEventBean.
 */
package inc.yukawa.chain.base.core;

import inc.yukawa.chain.base.core.domain.label.Label;
import inc.yukawa.chain.base.core.event.ChainEvent;
import inc.yukawa.chain.base.core.event.ChainEventBean;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

class LabelAndEventTest {

    @Test
    void labelEqualsByIdOnly() {
        Label red = new Label("a", "1");
        red.setColorCode("red");
        // Equality and hash code depend on the id alone, so a different name and colour code still
        // compare equal.
        assertEquals(red, new Label("b", "1"));
        assertEquals(red.hashCode(), new Label("b", "1").hashCode());
        assertNotEquals(red, new Label("a", "2"));
        // A String holding the same id is not equal to the label.
        assertNotEquals(red, "1");
    }

    @Test
    void toStrings() {
        Label label = new Label("n", "1");
        // Without a colour code the text after "Label{" starts with a space.
        assertEquals("Label{ name='n', id='1'}", label.toString());
        label.setColorCode("red");
        label.setDescription("d");
        // The colour code comes first, and the description is shown once it is set.
        assertEquals("Label{colorCode='red' , name='n', id='1', description='d'}", label.toString());
        // Fields appear in the order name, module, payload.
        assertEquals("ChainEventBean{name=COLLECTION_UPDATE, module=m, payload=p}",
                new ChainEventBean<>("m", ChainEvent.COLLECTION_UPDATE, "p").toString());
    }
}
