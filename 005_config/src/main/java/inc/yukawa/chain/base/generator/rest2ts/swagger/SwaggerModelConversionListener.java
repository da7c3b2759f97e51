/*
 * Listener for spring-rest2ts that copies swagger texts of models into TypeScript comments. The
 * library calls it when it creates an interface and when it creates each field. comment is shared
 * with the client listener, and both write into the same "swagger" section of an element's
 * comment.
 */
package inc.yukawa.chain.base.generator.rest2ts.swagger;

import com.blueveery.springrest2ts.converters.ConversionListener;
import com.blueveery.springrest2ts.converters.Property;
import com.blueveery.springrest2ts.tsmodel.ICommentedElement;
import com.blueveery.springrest2ts.tsmodel.TSField;
import com.blueveery.springrest2ts.tsmodel.TSScopedElement;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

/**
 * Writes the swagger texts of models, {@link ApiModel} and {@link ApiModelProperty}, as comments on the generated
 * TypeScript interfaces and their fields.
 */
public class SwaggerModelConversionListener implements ConversionListener {

    @Override
    public void tsScopedTypeCreated(Class javaType, TSScopedElement tsScopedElement) {
        // The raw Class parameter makes getAnnotation return Annotation, hence the cast.
        final ApiModel model = (ApiModel) javaType.getAnnotation(ApiModel.class);
        if (model != null) {
            comment(tsScopedElement, model.value(), model.description());
        }
    }

    @Override
    public void tsFieldCreated(Property property, TSField tsField) {
        // Only an annotation declared on the property itself counts.
        final ApiModelProperty modelProperty = property.getDeclaredAnnotation(ApiModelProperty.class);
        if (modelProperty != null) {
            comment(tsField, modelProperty.value(), modelProperty.notes());
        }
    }

    /**
     * Appends the non-empty texts as lines of the element's comment.
     */
    static void comment(ICommentedElement element, String... texts) {
        for (String text : texts) {
            // Swagger annotation texts default to "", so unset values are skipped rather than
            // adding blank lines.
            if (!text.isEmpty()) {
                // Fetched anew for each text, so every text lands in the one "swagger" section.
                final StringBuilder comment = element.getTsComment().getTsCommentSection("swagger").getCommentText();
                // Texts are joined with newlines in argument order. For value "" and description
                // "A step" the section is just "A step"; for "Its name" and "unique" it is two
                // lines.
                comment.append(comment.length() > 0 ? "\n" : "").append(text);
            }
        }
    }
}
