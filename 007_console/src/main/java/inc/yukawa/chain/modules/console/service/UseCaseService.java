/*
 * Serves the console's use-case operations: loading and querying use cases, manually ending them,
 * deleting them, and reading or deleting the payload and error records kept per log entry. Nearly
 * every public method first resets the shared CaseLogger with initAsNew(null) and records a named
 * step before it delegates. Batch methods map each requested id to its own reactive call and
 * combine them with Flux.merge, so results arrive as each call completes rather than in request
 * order. Use cases come from UseCaseRepository, payloads and errors from two CompositeRepos keyed
 * by entry id, and delete markers go through the LogEntry write DAO.
 */
package inc.yukawa.chain.modules.console.service;

import inc.yukawa.chain.base.core.domain.result.QueryResult;
import inc.yukawa.chain.base.mono.dao.MonoWriteDao;
import inc.yukawa.chain.base.mono.repos.CompositeRepos;
import inc.yukawa.chain.modules.console.client.CaseLogger;
import inc.yukawa.chain.modules.console.core.aspect.UseCaseAspect;
import inc.yukawa.chain.modules.console.core.domain.LogData;
import inc.yukawa.chain.modules.console.core.domain.LogEntry;
import inc.yukawa.chain.modules.console.core.domain.LogEntryType;
import inc.yukawa.chain.modules.console.core.domain.LogError;
import inc.yukawa.chain.modules.console.core.domain.UseCase;
import inc.yukawa.chain.modules.console.core.filter.Id;
import inc.yukawa.chain.modules.console.core.filter.LogEntryFilter;
import inc.yukawa.chain.modules.console.core.filter.UseCaseFilter;
import inc.yukawa.chain.modules.console.repo.UseCaseRepository;

import java.util.Objects;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Profile;
import org.springframework.stereotype.Service;
import org.springframework.validation.annotation.Validated;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

/**
 * Method validation runs before each body, so a null argument or a filter failing its constraints
 * (including the Id group on batch methods) is rejected before anything is logged.
 */
@Service
@Validated
@Profile({"usecase-aspect", "all-aspects", "default"})
public class UseCaseService implements UseCaseAspect {

    private CaseLogger                              caseLogger;
    private UseCaseRepository                       repo;
    private MonoWriteDao<String, LogEntry>          logEntryDao;
    private CompositeRepos<String, LogData, LogData> payloadRepos;
    private CompositeRepos<String, LogError, LogError> errorRepo;

    public UseCaseService(final CaseLogger caseLogger,
                          final UseCaseRepository repo,
                          @Qualifier("console.LogEntryDao") final MonoWriteDao<String, LogEntry> logEntryDao,
                          final CompositeRepos<String, LogData, LogData> payloadRepos,
                          final CompositeRepos<String, LogError, LogError> errorRepo) {
        this.caseLogger = caseLogger;
        this.repo = repo;
        this.logEntryDao = logEntryDao;
        this.payloadRepos = payloadRepos;
        this.errorRepo = errorRepo;
    }

    @Override
    public Mono<UseCase> loadUseCase(@NotNull final String useCaseId) {
        // The logger is reset to a new case before the step is recorded, so the step is not
        // attached to an earlier request's case.
        caseLogger.initAsNew(null);
        caseLogger.step("Load UseCase", useCaseId);
        return repo.loadFromElastic(useCaseId);
    }

    @Override
    public Mono<QueryResult<UseCase>> queryUseCases(@NotNull @Valid final UseCaseFilter filter) {
        caseLogger.initAsNew(null);
        caseLogger.step("Query UseCases", filter);
        return repo.query(filter);
    }

    @Override
    public Flux<LogEntry> endUseCase(@NotNull @Valid @Validated(Id.class) final UseCaseFilter filter) {
        // The message is optional: without an entry filter it stays null and every MANUAL_END
        // entry is written with a null message.
        final var message = filter.getEntryFilter() != null ? filter.getEntryFilter().getMessage() : null;
        caseLogger.initAsNew(null);
        caseLogger.step("End UseCase", Objects.toString(filter.getUseCaseIds()), filter, message);
        // Each id yields one MANUAL_END entry logged on its own; ids [a, b] give two emitted
        // entries, and a repeated id gives a repeated entry.
        return Flux.merge(filter.getUseCaseIds().stream()
                .map(usecaseId -> {
                    final var logEntry = new LogEntry(usecaseId, LogEntryType.MANUAL_END);
                    logEntry.setMessage(message);
                    return logEntry;
                })
                .map(caseLogger::logAsync)
                .collect(Collectors.toList()));
    }

    @Override
    public Flux<Integer> deleteUseCases(@NotNull @Valid @Validated(Id.class) final UseCaseFilter filter) {
        caseLogger.initAsNew(null);
        caseLogger.step("Delete UseCases", filter);
        // Each id becomes its own deleteKey call, and the merged flux emits one Integer per id as
        // each deletion finishes.
        return Flux.merge(filter.getUseCaseIds().stream()
                .map(repo::deleteKey)
                .collect(Collectors.toList()));
    }

    @Override
    public Flux<UseCase> deleteLocalUseCases(@NotNull final Predicate<UseCase> predicate) {
        // Unlike the other methods this does not call initAsNew, so the step joins whatever case
        // the logger currently holds.
        caseLogger.step("Delete local UseCases");
        // For each matching use case, the payload and error record of every step with a non-null
        // id are deleted, two deletions per step, so three steps with one null id give four. Only
        // after all of them complete is a DELETE entry put under the use case id and the use case
        // emitted.
        return repo.find(predicate)
                .flatMap(useCase -> Flux.merge(
                        useCase.getSteps().stream()
                                .map(LogEntry::getId)
                                .filter(Objects::nonNull)
                                .flatMap(id -> Stream.of(payloadRepos.deleteKey(id), errorRepo.deleteKey(id)))
                                .collect(Collectors.toList()))
                        .then(logEntryDao.put(useCase.getUseCaseId(), new LogEntry(LogEntryType.DELETE))
                                .thenReturn(useCase)));
    }

    @Override
    public Flux<LogData> findEntryPayload(@NotNull @Valid @Validated(Id.class) final LogEntryFilter filter) {
        caseLogger.initAsNew(null);
        caseLogger.step("Find entry payload", filter);
        // loadEntryPayload itself calls initAsNew and logs its own step, so the case is reset
        // again for every id after the "Find entry payload" step.
        return Flux.merge(filter.getIds().stream()
                .map(this::loadEntryPayload)
                .collect(Collectors.toList()));
    }

    @Override
    public Flux<LogError> findEntryError(@NotNull @Valid @Validated(Id.class) final LogEntryFilter filter) {
        caseLogger.initAsNew(null);
        caseLogger.step("Find entry error", filter);
        // As in findEntryPayload, each id passes through loadEntryError, which starts a new logger
        // case per id.
        return Flux.merge(filter.getIds().stream()
                .map(this::loadEntryError)
                .collect(Collectors.toList()));
    }

    @Override
    public Mono<LogData> loadEntryPayload(@NotNull final String id) {
        caseLogger.initAsNew(null);
        caseLogger.step("Load entry payload", id);
        return payloadRepos.load(id);
    }

    @Override
    public Mono<LogError> loadEntryError(@NotNull final String id) {
        caseLogger.initAsNew(null);
        caseLogger.step("Load entry error", id);
        return errorRepo.load(id);
    }

    @Override
    public Mono<Integer> deleteEntryPayload(@NotNull final String id) {
        caseLogger.initAsNew(null);
        caseLogger.step("Delete entry payload", id);
        // This is the same repository whose records deleteLocalUseCases removes for each step id.
        return payloadRepos.deleteKey(id);
    }

    @Override
    public Mono<Integer> deleteEntryError(@NotNull final String id) {
        caseLogger.initAsNew(null);
        caseLogger.step("Delete entry error", id);
        return errorRepo.deleteKey(id);
    }

}
