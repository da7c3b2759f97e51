/*
 * Runs the TypeScript generator's main with a temporary folder as its only argument, then reads
 * the generated core and rest files back and checks them for the console's domain interfaces, the
 * import from the base library, and the UseCaseService methods with their HTTP calls and doc
 * comments.
 */
package inc.yukawa.chain.console.generator.rest2ts;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertTrue;

class Rest2TsGenTest {

    @Test
    void writesConsoleClient(@TempDir Path folder) throws Exception {
        Rest2TsGen.main(new String[]{folder.toString()});
        String core = Files.readString(folder.resolve("chain-console-angular-core.ts"));
        assertTrue(core.contains("export interface UseCase {"));
        assertTrue(core.contains("export interface UseCaseFilter "));
        assertTrue(core.contains("from '@yukawa/chain-base-angular-core';"));
        // The imported base module is also written into the folder, with its scoped name becoming
        // a subfolder.
        assertTrue(Files.exists(folder.resolve("@yukawa/chain-base-angular-core.ts")));
        String rest = Files.readString(folder.resolve("chain-console-angular-rest.ts"));
        assertTrue(rest.contains("export class UseCaseService {"));
        assertTrue(rest.contains("loadUseCase(useCaseId: string): Observable<UseCase> "));
        assertTrue(rest.contains("findUseCases(filter: UseCaseFilter): Observable<UseCase[]> "));
        assertTrue(rest.contains("this.httpService.get('/usecase/', {params"));
        assertTrue(rest.contains("this.httpService.post('/usecase/query', JSON.stringify(filter)"));
        // Each doc comment line begins with an asterisk and a tab, and the method is emitted as
        // public.
        assertTrue(rest.contains("*\tLoad UseCase\n*\t@param useCaseId (required)\n*/\n public loadUseCase("));
    }
}
