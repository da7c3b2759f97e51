/*
 * Deletes use cases that started before now minus the configured retention by passing a start-time
 * predicate to the use case service.
 */
package inc.yukawa.chain.modules.console.service;

import inc.yukawa.chain.modules.console.core.domain.UseCase;

import java.time.Duration;
import java.time.Instant;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Profile;
import org.springframework.stereotype.Service;

import reactor.core.publisher.Flux;

/**
 * Removes the local use cases that started longer ago than the retention.
 */
@Service
@Profile({"usecase-aspect", "all-aspects", "default"})
public class CleanupService {
  private final UseCaseService useCaseService;
  private final Duration retention;

  public CleanupService(final UseCaseService useCaseService,
                        @Value("${chain.console.cleanup.retention}") final Duration retention) {
    this.useCaseService = useCaseService;
    this.retention = retention;
  }

  public Flux<UseCase> cleanupUseCases() {
    final var limit = Instant.now().minus(retention);
    // Use cases without a start never match, and isBefore is strict, so a start exactly at the
    // limit is kept; with P1D, a call at noon removes starts before noon of the day before.
    return useCaseService.deleteLocalUseCases(useCase -> useCase.getStart() != null && useCase.getStart().isBefore(limit));
  }
}
