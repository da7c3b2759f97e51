package inc.yukawa.chain.console.generator.rest2ts;

import inc.yukawa.chain.console.generator.rest2ts.config.Rest2TsGenConfig;

import java.io.IOException;
import java.nio.file.Paths;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * Writes the console's TypeScript client into the folder given as the first argument.
 */
public class Rest2TsGen {

    public static void main(String[] args) throws IOException {
        try (AnnotationConfigApplicationContext context =
                     new AnnotationConfigApplicationContext(Rest2TsGenConfig.class)) {
            context.getBean(Rest2TsGenConfig.class).generate(Paths.get(args[0]));
        }
    }
}
