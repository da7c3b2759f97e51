/*
 * Folds the log entries that share a key into one UseCase for a Kafka Streams aggregation. The
 * passed-in UseCase is mutated in place and returned. For each entry the steps run in a fixed
 * order: set identity on the first entry, fill missing app name and request URI, move the status,
 * then append the entry to steps. A DELETE entry short-circuits and returns null instead.
 */
package inc.yukawa.chain.modules.console.repo;

import inc.yukawa.chain.modules.console.core.domain.LogEntry;
import inc.yukawa.chain.modules.console.core.domain.LogEntryType;
import inc.yukawa.chain.modules.console.core.domain.UseCase;
import inc.yukawa.chain.modules.console.core.domain.UseCaseStatus;

import java.util.LinkedList;

import org.apache.kafka.streams.kstream.Aggregator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class UseCaseAggregator implements Aggregator<String, LogEntry, UseCase> {
  private static final Logger LOG = LoggerFactory.getLogger(UseCaseAggregator.class);

  @Override
  public UseCase apply(String key, LogEntry entry, UseCase usecase) {
    LOG.trace("aggregate {} {}", key, entry);

    // The type is compared ignoring case; a DELETE entry is not added to steps and the aggregate
    // is not touched.
    if (LogEntryType.DELETE.name().equalsIgnoreCase(entry.getType())) {
      return null;
    }

    // Must run first: it creates the steps list that populateUseCase appends to.
    initializeUseCase(entry, usecase);
    populateUseCaseProps(entry, usecase);

    updateUseCaseStatus(entry, usecase);

    populateUseCase(entry, usecase);

    return usecase;
  }

  private void initializeUseCase(LogEntry entry, UseCase usecase) {
    // A null useCaseId marks an empty aggregate, so identity, start time and transaction come from
    // its first entry; later entries can only fill a missing name, preferring the entry's useCase
    // over its name.
    if (usecase.getUseCaseId() == null) {
      usecase.setName((entry.getUseCase() != null) ? entry.getUseCase() : entry.getName());
      usecase.setUseCaseId(entry.getUseCaseId());
      usecase.setStart(entry.getTime());
      usecase.setParentUseCaseId(entry.getParentUseCaseId());
      usecase.setTransaction(entry.getTransaction());
      usecase.setSteps(new LinkedList<>());
    } else if (usecase.getName() == null) {
      usecase.setName((entry.getUseCase() != null) ? entry.getUseCase() : entry.getName());
    }
  }

  private void populateUseCaseProps(LogEntry entry, UseCase usecase) {
    // First non-null value wins; later entries never overwrite it.
    if (usecase.getAppName() == null) {
      usecase.setAppName(entry.getAppName());
    }

    if (usecase.getRequestUri() == null) {
      usecase.setRequestUri(entry.getRequestUri());
    }
  }

  private void updateUseCaseStatus(LogEntry entry, UseCase usecase) {
    if (entry.getType() != null) {
      // valueOf needs the exact constant name and throws IllegalArgumentException for any other
      // string.
      LogEntryType type = LogEntryType.valueOf(entry.getType());
      switch (type) {
        case STEP:
          usecase.setStatus(UseCaseStatus.STARTED);
          break;
        // END only turns STARTED into ENDED, so ERROR stays ERROR, but the end time is always
        // overwritten: ERROR at t1 then END at t2 leaves ERROR with end t2.
        case END:
          if (UseCaseStatus.STARTED == usecase.getStatus()) {
            usecase.setStatus(UseCaseStatus.ENDED);
          }
          usecase.setEnd(entry.getTime());
          break;
        // Unlike END, this sets ENDED from any status, including ERROR.
        case MANUAL_END:
          // lets end the usecase
          usecase.setStatus(UseCaseStatus.ENDED);
          usecase.setEnd(entry.getTime());
          break;
        case ERROR:
          usecase.setStatus(UseCaseStatus.ERROR);
          usecase.setEnd(entry.getTime());
          break;
        default:
          break;
      }
    } else {
      // An entry without a type is treated like a step.
      usecase.setStatus(UseCaseStatus.STARTED);
    }
  }

  private void populateUseCase(LogEntry entry, UseCase usecase) {
    usecase.getSteps().add(entry);
  }
}
