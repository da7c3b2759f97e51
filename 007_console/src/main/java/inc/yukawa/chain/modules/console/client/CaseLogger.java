package inc.yukawa.chain.modules.console.client;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import inc.yukawa.chain.base.mono.dao.MonoWriteDao;
import inc.yukawa.chain.modules.console.core.domain.LogData;
import inc.yukawa.chain.modules.console.core.domain.LogEntry;
import inc.yukawa.chain.modules.console.core.domain.LogEntryType;

import java.time.Instant;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

import reactor.core.publisher.Mono;

/**
 * Logs the steps of the current thread's use case to the log-entry topic, as any other program
 * does.
 */
@Component
public class CaseLogger {
  private static final Logger LOG = LoggerFactory.getLogger(CaseLogger.class);

  private final ThreadLocal<LogEntry> current = new ThreadLocal<>();
  private final MonoWriteDao<String, LogEntry> logEntryDao;
  private final ObjectMapper mapper;
  private final String appName;

  public CaseLogger(@Qualifier("console.LogEntryDao") final MonoWriteDao<String, LogEntry> logEntryDao,
                    final ObjectMapper mapper,
                    @Value("${spring.application.name}") final String appName) {
    this.logEntryDao = logEntryDao;
    this.mapper = mapper;
    this.appName = appName;
  }

  /**
   * Begins a new use case, with a new id, for the calls of this thread that follow.
   */
  public void initAsNew(final String name) {
    final var useCase = new LogEntry(UUID.randomUUID().toString(), LogEntryType.STEP);
    useCase.setUseCase(name);
    current.set(useCase);
  }

  /**
   * Logs a STEP entry of the current use case, with the args as JSON data.
   */
  public void step(final String name, final Object... args) {
    if (current.get() == null) {
      initAsNew(null);
    }
    final var entry = new LogEntry(current.get().getUseCaseId(), LogEntryType.STEP);
    entry.setUseCase(current.get().getUseCase());
    entry.setName(name);
    entry.setThread(Thread.currentThread().getName());
    try {
      entry.setData(new LogData(mapper.writeValueAsString(args), "application/json"));
    } catch (JsonProcessingException e) {
      entry.setData(new LogData(String.valueOf(e.getMessage()), "text/plain"));
    }
    logAsync(entry).subscribe(null, e -> LOG.warn("step not logged: {}", entry, e));
  }

  /**
   * Completes the entry where unset (id, time, app name) and writes it under its use case id;
   * emits it once written.
   */
  public Mono<LogEntry> logAsync(final LogEntry entry) {
    if (entry.getId() == null) {
      entry.setId(UUID.randomUUID().toString());
    }
    if (entry.getTime() == null) {
      entry.setTime(Instant.now());
    }
    if (entry.getAppName() == null) {
      entry.setAppName(appName);
    }
    return logEntryDao.put(entry.getUseCaseId(), entry);
  }
}
