/*
 * Runs SwaggerModelConversionListener on a hand-built interface and field and checks the comment
 * text the library writes for them.
 */
package inc.yukawa.chain.base.generator.rest2ts.swagger;

import com.blueveery.springrest2ts.converters.Property;
import com.blueveery.springrest2ts.converters.TypeMapper;
import com.blueveery.springrest2ts.tsmodel.TSField;
import com.blueveery.springrest2ts.tsmodel.TSInterface;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.BufferedWriter;
import java.io.StringWriter;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class SwaggerModelConversionListenerTest {

    /**
     * With no value set, only the description reaches the comment.
     */
    @ApiModel(description = "A step")
    static class Step {
        /**
         * Value and notes are both set, so the field comment gets two lines.
         */
        @ApiModelProperty(value = "Its name", notes = "unique")
        String name;
    }

    @Test
    void commentsModelAndProperty() throws Exception {
        TSInterface step = new TSInterface("Step", TypeMapper.systemModule);
        TSField name = new TSField("name", step, TypeMapper.tsString);
        SwaggerModelConversionListener listener = new SwaggerModelConversionListener();
        listener.tsScopedTypeCreated(Step.class, step);
        // The Property wraps the real declared field, so the listener can read its annotation.
        listener.tsFieldCreated(new Property("name", 0, Step.class.getDeclaredField("name")), name);
        StringWriter out = new StringWriter();
        try (BufferedWriter writer = new BufferedWriter(out)) {
            step.getTsComment().write(writer);
            name.getTsComment().write(writer);
        }
        // Each comment is written as its own block with one tab-indented line per text, the
        // interface's block first and then the field's.
        assertEquals("\n/**\n*\tA step\n*/\n\n/**\n*\tIts name\n*\tunique\n*/\n", out.toString());
    }
}
