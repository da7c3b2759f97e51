/*
 * Checks how the aggregator folds log entries into a use case. The first entry sets id, name, app
 * name, start and STARTED; later entries move the status, each entry is kept as a step, and a
 * DELETE entry yields null.
 */
package inc.yukawa.chain.modules.console.repo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import inc.yukawa.chain.modules.console.core.domain.LogEntry;
import inc.yukawa.chain.modules.console.core.domain.LogEntryType;
import inc.yukawa.chain.modules.console.core.domain.UseCase;
import inc.yukawa.chain.modules.console.core.domain.UseCaseStatus;

import java.time.Instant;

import org.junit.jupiter.api.Test;

class UseCaseAggregatorTest {
  private final UseCaseAggregator aggregator = new UseCaseAggregator();

  /**
   * Sets the app name to the name so the test can see which entry the use case keeps it from;
   * times are whole epoch seconds.
   */
  private LogEntry entry(LogEntryType type, String name, long time) {
    var entry = new LogEntry("uc", type);
    entry.setName(name);
    entry.setTime(Instant.ofEpochSecond(time));
    entry.setAppName(name);
    return entry;
  }

  @Test
  void firstEntryStartsAndStatusMoves() {
    var useCase = aggregator.apply("uc", entry(LogEntryType.STEP, "first", 1), new UseCase());
    assertEquals("uc", useCase.getUseCaseId());
    assertEquals("first", useCase.getName());
    assertEquals(Instant.ofEpochSecond(1), useCase.getStart());
    assertEquals(UseCaseStatus.STARTED, useCase.getStatus());

    // The return value is ignored here, so apply must change the given use case in place.
    aggregator.apply("uc", entry(LogEntryType.ERROR, "second", 2), useCase);
    assertEquals(UseCaseStatus.ERROR, useCase.getStatus());
    // END leaves an ERROR as it is but takes the end time
    aggregator.apply("uc", entry(LogEntryType.END, "third", 3), useCase);
    assertEquals(UseCaseStatus.ERROR, useCase.getStatus());
    assertEquals(Instant.ofEpochSecond(3), useCase.getEnd());
    // MANUAL_END replaces the ERROR status with ENDED, where END did not.
    aggregator.apply("uc", entry(LogEntryType.MANUAL_END, "fourth", 4), useCase);
    assertEquals(UseCaseStatus.ENDED, useCase.getStatus());
    assertEquals("first", useCase.getName());
    assertEquals("first", useCase.getAppName());
    assertEquals(4, useCase.getSteps().size());

    // Without an earlier error, END does end the use case.
    var started = aggregator.apply("uc", entry(LogEntryType.STEP, "a", 1), new UseCase());
    assertEquals(UseCaseStatus.ENDED, aggregator.apply("uc", entry(LogEntryType.END, "b", 2), started).getStatus());
  }

  @Test
  void deleteRemovesTheUseCase() {
    var useCase = aggregator.apply("uc", entry(LogEntryType.STEP, "first", 1), new UseCase());
    // A DELETE entry makes apply return null.
    assertNull(aggregator.apply("uc", entry(LogEntryType.DELETE, null, 2), useCase));
  }
}
