package inc.yukawa.chain.modules.console.core.aspect;

import inc.yukawa.chain.base.core.anno.ChainRequest;
import inc.yukawa.chain.base.core.domain.result.QueryResult;
import inc.yukawa.chain.modules.console.core.domain.LogData;
import inc.yukawa.chain.modules.console.core.domain.LogEntry;
import inc.yukawa.chain.modules.console.core.domain.LogError;
import inc.yukawa.chain.modules.console.core.domain.UseCase;
import inc.yukawa.chain.modules.console.core.filter.LogEntryFilter;
import inc.yukawa.chain.modules.console.core.filter.UseCaseFilter;

import java.util.function.Predicate;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

/**
 * <p>UseCaseAspect interface.</p>
 *
 */
public interface UseCaseAspect {

    /**
     * <p>loadUseCase.</p>
     *
     * @param useCaseId a {@link java.lang.String} object.
     * @return a {@link reactor.core.publisher.Mono} object.
     */
    @ChainRequest
    Mono<UseCase> loadUseCase(@NotNull String useCaseId);

    /**
     * <p>queryUseCases.</p>
     *
     * @param filter a {@link inc.yukawa.chain.modules.console.core.filter.UseCaseFilter} object.
     * @return a {@link reactor.core.publisher.Mono} object.
     */
    @ChainRequest
    Mono<QueryResult<UseCase>> queryUseCases(@Valid @NotNull UseCaseFilter filter);

    /**
     * <p>endUseCase.</p>
     *
     * @param filter a {@link inc.yukawa.chain.modules.console.core.filter.UseCaseFilter} object.
     * @return a {@link reactor.core.publisher.Flux} object.
     */
    @ChainRequest
    Flux<LogEntry> endUseCase(@Valid @NotNull UseCaseFilter filter);

    /**
     * <p>deleteUseCases.</p>
     *
     * @param filter a {@link inc.yukawa.chain.modules.console.core.filter.UseCaseFilter} object.
     * @return a {@link reactor.core.publisher.Flux} object.
     */
    @ChainRequest
    Flux<Integer> deleteUseCases(@Valid @NotNull UseCaseFilter filter);

    /**
     * <p>deleteLocalUseCases.</p>
     *
     * @param predicate selects the use cases of the local store to delete.
     * @return a {@link reactor.core.publisher.Flux} object.
     */
    Flux<UseCase> deleteLocalUseCases(@NotNull Predicate<UseCase> predicate);

    /**
     * <p>findEntryPayload.</p>
     *
     * @param filter a {@link inc.yukawa.chain.modules.console.core.filter.LogEntryFilter} object.
     * @return a {@link reactor.core.publisher.Flux} object.
     */
    @ChainRequest
    Flux<LogData> findEntryPayload(@Valid @NotNull LogEntryFilter filter);

    /**
     * <p>loadEntryPayload.</p>
     *
     * @param entryId a {@link java.lang.String} object.
     * @return a {@link reactor.core.publisher.Mono} object.
     */
    @ChainRequest
    Mono<LogData> loadEntryPayload(@NotNull String entryId);

    /**
     * <p>deleteEntryPayload.</p>
     *
     * @param entryId a {@link java.lang.String} object.
     * @return a {@link reactor.core.publisher.Mono} object.
     */
    @ChainRequest
    Mono<Integer> deleteEntryPayload(@NotNull String entryId);

    /**
     * <p>findEntryError.</p>
     *
     * @param filter a {@link inc.yukawa.chain.modules.console.core.filter.LogEntryFilter} object.
     * @return a {@link reactor.core.publisher.Flux} object.
     */
    @ChainRequest
    Flux<LogError> findEntryError(@Valid @NotNull LogEntryFilter filter);

    /**
     * <p>loadEntryError.</p>
     *
     * @param entryId a {@link java.lang.String} object.
     * @return a {@link reactor.core.publisher.Mono} object.
     */
    @ChainRequest
    Mono<LogError> loadEntryError(@NotNull String entryId);

    /**
     * <p>deleteEntryError.</p>
     *
     * @param entryId a {@link java.lang.String} object.
     * @return a {@link reactor.core.publisher.Mono} object.
     */
    @ChainRequest
    Mono<Integer> deleteEntryError(@NotNull String entryId);

}
