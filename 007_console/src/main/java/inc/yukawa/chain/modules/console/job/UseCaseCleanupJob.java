/*
 * Runs the use case cleanup on a cron schedule from chain.console.cleanup.cron in the zone from
 * chain.console.cleanup.cron.timeZone (default Europe/Berlin). The cron default "-" is Spring's
 * disabled value, so without the property the job never fires. Each run starts a new "Cleanup"
 * case on the case logger, then subscribes to the cleanup publisher.
 */
package inc.yukawa.chain.modules.console.job;

import inc.yukawa.chain.modules.console.client.CaseLogger;
import inc.yukawa.chain.modules.console.service.CleanupService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Profile;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Component
@Profile({"usecase-aspect", "all-aspects", "default"})
public class UseCaseCleanupJob {
  private static final Logger LOG = LoggerFactory.getLogger(UseCaseCleanupJob.class);
  private CaseLogger caseLogger;
  private CleanupService cleanupService;

  public UseCaseCleanupJob(final CaseLogger caseLogger,
                           final CleanupService cleanupService) {
    this.caseLogger = caseLogger;
    this.cleanupService = cleanupService;
  }


  @Scheduled(cron = "${chain.console.cleanup.cron:-}", zone = "${chain.console.cleanup.cron.timeZone:Europe/Berlin}")
  public void cleanupUseCases() {
    LOG.info("JOB: cleanUseCases triggered");
    // Done before subscribing, so the case logger is initialized before any cleanup work starts.
    caseLogger.initAsNew("Cleanup");
    // Nothing runs until subscribe; the method returns without waiting for the cleanup to finish.
    cleanupService.cleanupUseCases()
                  .subscribe();
  }

}
