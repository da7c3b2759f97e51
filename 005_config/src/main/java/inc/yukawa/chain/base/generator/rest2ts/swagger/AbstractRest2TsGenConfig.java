package inc.yukawa.chain.base.generator.rest2ts.swagger;

import com.blueveery.springrest2ts.Rest2tsGenerator;
import com.blueveery.springrest2ts.converters.ConfigurableTsModulesConverter;
import com.blueveery.springrest2ts.converters.JacksonObjectMapper;
import com.blueveery.springrest2ts.converters.ModelClassesAbstractConverter;
import com.blueveery.springrest2ts.converters.ModelClassesToTsInterfacesConverter;
import com.blueveery.springrest2ts.converters.RestClassConverter;
import com.blueveery.springrest2ts.converters.SpringRestToTsConverter;
import com.blueveery.springrest2ts.converters.TypeMapper;
import com.blueveery.springrest2ts.filters.HasAnnotationJavaTypeFilter;
import com.blueveery.springrest2ts.filters.NotJavaTypeFilter;
import com.blueveery.springrest2ts.implgens.Angular4ImplementationGenerator;
import com.blueveery.springrest2ts.implgens.ImplementationGenerator;
import com.blueveery.springrest2ts.tsmodel.TSArray;
import com.blueveery.springrest2ts.tsmodel.TSModule;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.nio.file.Path;
import java.util.Map;

import org.springframework.context.annotation.Bean;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.core.type.classreading.SimpleMetadataReaderFactory;
import org.springframework.util.ClassUtils;
import org.springframework.web.bind.annotation.RestController;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

/**
 * Spring configuration of the spring-rest2ts generator: the classes of the packages in {@link #packageMap()} become
 * TypeScript interfaces, {@link RestController} classes among them Angular services, each written into the TS module
 * its package is mapped to. {@link Mono} answers come out as their element type, {@link Flux} answers as its array.
 */
public abstract class AbstractRest2TsGenConfig {

    /**
     * The TS module of each java package to convert.
     */
    public abstract Map<String, TSModule> packageMap();

    @Bean
    protected ModelClassesAbstractConverter modelClassesConverter() {
        return new ModelClassesToTsInterfacesConverter(new JacksonObjectMapper());
    }

    protected RestClassConverter restClassesConverter(ImplementationGenerator implementationGenerator) {
        return new SpringRestToTsConverter(implementationGenerator);
    }

    /**
     * Maps the base core packages, inc.yukawa.chain.base.core and its subpackages, to the module
     * chain-base-angular-core.
     */
    protected void baseCoreModule(Path path, boolean external, Map<String, TSModule> packageMap) {
        final TSModule module = new TSModule("chain-base-angular-core", path, external);
        final SimpleMetadataReaderFactory readers = new SimpleMetadataReaderFactory();
        try {
            for (Resource resource : new PathMatchingResourcePatternResolver()
                    .getResources("classpath*:inc/yukawa/chain/base/core/**/*.class")) {
                String className = readers.getMetadataReader(resource).getClassMetadata().getClassName();
                packageMap.put(ClassUtils.getPackageName(className), module);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Maps the packages of the given classes to one module.
     */
    protected void tsModule(String name, Path path, boolean external, Map<String, TSModule> packageMap,
                            Class<?>... classes) {
        final TSModule module = new TSModule(name, path, external);
        for (Class<?> type : classes) {
            packageMap.put(type.getPackage().getName(), module);
        }
    }

    /**
     * Writes the modules of {@link #packageMap()} into the folder.
     */
    public void generate(Path folder) throws IOException {
        final Rest2tsGenerator generator = new Rest2tsGenerator();
        final HasAnnotationJavaTypeFilter restController = new HasAnnotationJavaTypeFilter(RestController.class);
        generator.setModelClassesCondition(new NotJavaTypeFilter(restController));
        generator.setRestClassesCondition(restController);
        generator.setJavaPackageToTsModuleConverter(new ConfigurableTsModulesConverter(packageMap()));
        generator.setModelClassesConverter(modelClassesConverter());
        generator.setRestClassesConverter(restClassesConverter(new Angular4ImplementationGenerator()));
        Rest2tsGenerator.getCustomTypeMappingActions().put(Mono.class, type -> TypeMapper.map(argument(type)));
        Rest2tsGenerator.getCustomTypeMappingActions()
                .put(Flux.class, type -> new TSArray(TypeMapper.map(argument(type))));
        generator.generate(packageMap().keySet(), folder);
    }

    private static Type argument(Type type) {
        return ((ParameterizedType) type).getActualTypeArguments()[0];
    }
}
