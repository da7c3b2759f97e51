/*
 * Sets up the console module's REST-to-TypeScript generation on top of the shared base
 * configuration. Model conversion and REST client conversion each keep the setup the base class
 * gives them, plus one Swagger listener. A bean fills a map from Java packages to the TypeScript
 * modules that will hold the generated code.
 */
package inc.yukawa.chain.console.generator.rest2ts.config;

import com.blueveery.springrest2ts.converters.ModelClassesAbstractConverter;
import com.blueveery.springrest2ts.converters.RestClassConverter;
import com.blueveery.springrest2ts.implgens.ImplementationGenerator;
import com.blueveery.springrest2ts.naming.SubstringClassNameMapper;
import com.blueveery.springrest2ts.tsmodel.TSModule;

import inc.yukawa.chain.base.generator.rest2ts.swagger.AbstractRest2TsGenConfig;
import inc.yukawa.chain.base.generator.rest2ts.swagger.SwaggerClientConversionListener;
import inc.yukawa.chain.base.generator.rest2ts.swagger.SwaggerModelConversionListener;
import inc.yukawa.chain.modules.console.core.domain.UseCase;
import inc.yukawa.chain.modules.console.core.filter.UseCaseFilter;
import inc.yukawa.chain.modules.console.rest.UseCaseRest;

import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class Rest2TsGenConfig extends AbstractRest2TsGenConfig {

    @Override
    @Bean
    protected ModelClassesAbstractConverter modelClassesConverter() {
        final ModelClassesAbstractConverter converter = super.modelClassesConverter();
        // The Swagger listener joins the base converter's existing listeners instead of replacing
        // them.
        converter.getConversionListener().getConversionListenerSet().add(new SwaggerModelConversionListener());
        return converter;
    }

    @Override
    protected RestClassConverter restClassesConverter(ImplementationGenerator implementationGenerator) {
        final RestClassConverter converter = super.restClassesConverter(implementationGenerator);
        // Renames generated clients by swapping "Rest" for "Service", so UseCaseRest becomes
        // UseCaseService.
        converter.setClassNameMapper(new SubstringClassNameMapper("Rest", "Service"));
        converter.getConversionListener().getConversionListenerSet().add(new SwaggerClientConversionListener());
        return converter;
    }



    @Bean
    public Map<String, TSModule> packageMap() {
        HashMap<String, TSModule> packagesMap = new HashMap<>();
        // The shared base modules go into the same map first, so the console modules below are
        // added next to them.
        baseCoreModule(Paths.get("@yukawa"), true, packagesMap);

        tsModule("chain-console-angular-core", Paths.get("."), false, packagesMap,
                UseCase.class, UseCaseFilter.class);


        // REST classes get their own module, apart from the domain and filter classes in the core
        // module.
        tsModule("chain-console-angular-rest", Paths.get("."), false, packagesMap,
                UseCaseRest.class );

        return packagesMap;
    }
}
