/*
 * Exposes use cases and their log entry payloads and errors over REST under /usecase, answering
 * JSON or XML, under the same profiles as the cleanup job. Each handler logs its input and
 * delegates to UseCaseService. findUseCases reuses queryUseCases, so both run the same query. The
 * finish and delete handlers turn the service output into an EditResult whose detail is a count or
 * list text.
 */
package inc.yukawa.chain.modules.console.rest;

import inc.yukawa.chain.base.core.domain.result.EditResult;
import inc.yukawa.chain.base.core.domain.result.QueryResult;
import inc.yukawa.chain.base.core.domain.result.ResultDetail;
import inc.yukawa.chain.modules.console.core.domain.LogData;
import inc.yukawa.chain.modules.console.core.domain.LogEntry;
import inc.yukawa.chain.modules.console.core.domain.LogError;
import inc.yukawa.chain.modules.console.core.domain.UseCase;
import inc.yukawa.chain.modules.console.core.filter.LogEntryFilter;
import inc.yukawa.chain.modules.console.core.filter.UseCaseFilter;
import inc.yukawa.chain.modules.console.service.UseCaseService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Profile;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

@Api(value = "UseCase", tags = {"UseCase"})
@RestController
@RequestMapping(value = "/usecase", produces = {"application/json",
                                                "text/xml"})
@Validated
@Profile({"usecase-aspect", "all-aspects", "default"})
public class UseCaseRest {
  private static final Logger LOG = LoggerFactory.getLogger(UseCaseRest.class);
  private final UseCaseService service;

  public UseCaseRest(final UseCaseService service) {
    this.service = service;
  }

  // Mapped to "/usecase/", with the trailing slash.
  @GetMapping(value = "/")
  @ApiOperation(value = "Load UseCase", response = UseCase.class)
  public Mono<UseCase> loadUseCase(@NotNull @RequestParam(name = "useCaseId") @ApiParam(required = true) String useCaseId) {
    LOG.info("loadUseCase: {}", useCaseId);
    return service.loadUseCase(useCaseId);
  }

  @PostMapping(value = "/find")
  @ApiOperation(value = "Find UseCases", response = UseCase.class, responseContainer = "List")
  public Flux<UseCase> findUseCases(@NotNull @Valid @RequestBody UseCaseFilter filter) {
    LOG.info("findUseCases: {}", filter);
    // Runs the same query as queryUseCases and streams only its items, one UseCase per element.
    return queryUseCases(filter).flatMapIterable(QueryResult::getItems);
  }

  @PostMapping(value = "/query")
  @ApiOperation(value = "Query UseCases")
  public Mono<QueryResult<UseCase>> queryUseCases(@NotNull @Valid @RequestBody UseCaseFilter filter) {
    LOG.info("queryUseCases: {}", filter);
    return service.queryUseCases(filter);
  }

  @PutMapping(value = "/finish")
  @ApiOperation(value = "Finish UseCase", response = EditResult.class)
  public Mono<EditResult> finishUseCase(@NotNull @Valid @RequestBody UseCaseFilter filter) {
    LOG.info("finishUseCase: {}", filter);
    // The service returns one LogEntry per ended use case; collectList waits for all of them, so
    // the result is built only after the whole stream completes.
    return service.endUseCase(filter)
                  .collectList()
                  .map(entries -> {
                    // The detail is the count as text, and each entry adds an ok detail with its
                    // useCaseId: two ended use cases give "2" and two ok messages. No entries give
                    // "0" and no messages.
                    var endUseCase = new EditResult("endUseCase", UseCase.class, "" + entries.size());
                    entries.stream()
                           .map(LogEntry::getUseCaseId)
                           .map(ResultDetail::ok)
                           .forEach(endUseCase::addMessage);
                    return endUseCase;
                  });
  }

  @DeleteMapping
  @ApiOperation(value = "Delete UseCases", response = EditResult.class)
  public Mono<EditResult> deleteUseCases(@NotNull @Valid @RequestBody UseCaseFilter filter) {
    LOG.info("deleteUseCases: {}", filter);
    // Collects every result and stores the list's toString as the detail, for example "[a, b]", or
    // "[]" when nothing was deleted.
    return service.deleteUseCases(filter)
                  .collectList()
                  .map(e -> new EditResult("deleteUseCases", UseCase.class, e.toString()));
  }

  @GetMapping(value = "/data")
  @ApiOperation(value = "Load Entry Payload", response = LogData.class)
  public Mono<LogData> loadEntryPayload(@NotNull @RequestParam(name = "id") @ApiParam(required = true) String id) {
    LOG.info("loadEntryPayload: {}", id);
    return service.loadEntryPayload(id);
  }

  // Filter-based counterpart of the GET by id; it can return several payloads.
  @PostMapping(value = "/data")
  @ApiOperation(value = "Find Entry Payload", response = LogData.class)
  public Flux<LogData> findEntryPayload(@NotNull @Valid @RequestBody LogEntryFilter filter) {
    LOG.info("findEntryPayload: {}", filter);
    return service.findEntryPayload(filter);
  }

  @DeleteMapping(value = "/data")
  @ApiOperation(value = "Delete Entry Payload", response = EditResult.class)
  public Mono<EditResult> deleteEntryPayload(@NotNull @RequestParam(name = "id") @ApiParam(required = true) String id) {
    LOG.info("deleteEntryPayload: {}", id);
    // The count is turned into text with "" + count and becomes the EditResult detail.
    return service.deleteEntryPayload(id)
                  .map(count -> new EditResult("deleteEntryPayload", LogEntry.class, "" + count));
  }

  @GetMapping(value = "/error")
  @ApiOperation(value = "Load Entry Error", response = LogError.class)
  public Mono<LogError> loadEntryError(@NotNull @RequestParam(name = "id") @ApiParam(required = true) String id) {
    LOG.info("loadEntryError: {}", id);
    return service.loadEntryError(id);
  }

  // Filter-based counterpart of loadEntryError, returning every matching error.
  @PostMapping(value = "/error")
  @ApiOperation(value = "Find Entry Errors", response = LogError.class)
  public Flux<LogError> findEntryErrors(@NotNull @Valid @RequestBody LogEntryFilter filter) {
    LOG.info("findEntryErrors: {}", filter);
    return service.findEntryError(filter);
  }

  @DeleteMapping(value = "/error")
  @ApiOperation(value = "Delete Entry Error", response = EditResult.class)
  public Mono<EditResult> deleteEntryError(@NotNull @RequestParam(name = "id") @ApiParam(required = true) String id) {
    LOG.info("deleteEntryError: {}", id);
    // Same shape as deleteEntryPayload: the count becomes the detail of an EditResult typed as
    // LogEntry.
    return service.deleteEntryError(id)
                  .map(count -> new EditResult("deleteEntryError", LogEntry.class, "" + count));
  }

}
