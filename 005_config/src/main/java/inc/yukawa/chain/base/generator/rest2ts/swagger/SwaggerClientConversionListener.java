package inc.yukawa.chain.base.generator.rest2ts.swagger;

import com.blueveery.springrest2ts.converters.ConversionListener;
import com.blueveery.springrest2ts.tsmodel.TSMethod;
import com.blueveery.springrest2ts.tsmodel.TSScopedElement;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.lang.reflect.Method;
import java.lang.reflect.Parameter;

import static inc.yukawa.chain.base.generator.rest2ts.swagger.SwaggerModelConversionListener.comment;

/**
 * Writes the swagger texts of REST classes as comments on the generated service: {@link Api} on the class,
 * {@link ApiOperation} on its methods and {@link ApiParam} as their {@code @param} lines (the library has no comments
 * on parameters).
 */
public class SwaggerClientConversionListener implements ConversionListener {

    @Override
    public void tsScopedTypeCreated(Class javaType, TSScopedElement tsScopedElement) {
        final Api api = (Api) javaType.getAnnotation(Api.class);
        if (api != null) {
            comment(tsScopedElement, api.value(), api.description());
        }
    }

    @Override
    public void tsMethodCreated(Method method, TSMethod tsMethod) {
        final ApiOperation operation = method.getAnnotation(ApiOperation.class);
        if (operation != null) {
            comment(tsMethod, operation.value(), operation.notes());
        }
        for (Parameter parameter : method.getParameters()) {
            final ApiParam param = parameter.getAnnotation(ApiParam.class);
            if (param != null) {
                comment(tsMethod, ("@param " + parameter.getName() + " " + param.value()).trim()
                        + (param.required() ? " (required)" : ""));
            }
        }
    }
}
