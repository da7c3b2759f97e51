/*
 * Checks the Elasticsearch search request that the read DAO builds from a use case filter by
 * inspecting its source, without contacting a server.
 */
package inc.yukawa.chain.modules.console.dao;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import inc.yukawa.chain.modules.console.core.filter.LogEntryFilter;
import inc.yukawa.chain.modules.console.core.filter.UseCaseFilter;

import java.util.List;
import java.util.stream.Collectors;

import org.elasticsearch.search.sort.FieldSortBuilder;
import org.elasticsearch.search.sort.SortOrder;
import org.junit.jupiter.api.Test;

class UseCaseElasticReadDaoTest {
  /**
   * Built with nulls and an index name; the tests call only methods that build requests, and
   * nothing is sent.
   */
  private final UseCaseElasticReadDao dao = new UseCaseElasticReadDao(null, null, "usecases");

  /**
   * Renders the search source as JSON text so tests can check which fields it names.
   */
  private String search(UseCaseFilter filter) {
    return dao.searchRequestFor(dao.findQueryBuilder(filter), filter).source().toString();
  }

  @Test
  void searchStepsFalseLeavesStepsOut() {
    var filter = new UseCaseFilter();
    filter.setKeyword("word");
    var entryFilter = new LogEntryFilter();
    entryFilter.setMessage("text");
    filter.setEntryFilter(entryFilter);
    // By default, the entry message criterion is searched in steps.message.
    assertTrue(search(filter).contains("steps.message"));

    filter.setSearchSteps(false);
    var query = search(filter);
    // With step searching off, no steps field may appear, but parentUseCaseId still does.
    assertFalse(query.contains("steps."), query);
    assertTrue(query.contains("parentUseCaseId"), query);
  }

  @Test
  void loadStepsAndOrder() {
    var filter = new UseCaseFilter();
    filter.setOrderBy(List.of("useCaseId", "steps.message", "status"));
    filter.setOrderDir("DESC");
    var request = dao.searchRequestFor(dao.findQueryBuilder(filter), filter);
    // Without loadSteps, the steps are excluded from the returned source.
    assertArrayEquals(new String[] {"steps"}, request.source().fetchSource().excludes());
    // useCaseId sorts on _id and steps.message on its keyword subfield, while status is kept as
    // given.
    assertEquals(List.of("_id", "steps.message.keyword", "status"),
                 request.source().sorts().stream().map(sort -> ((FieldSortBuilder) sort).getFieldName()).collect(Collectors.toList()));
    assertEquals(SortOrder.DESC, request.source().sorts().get(0).order());

    filter.setLoadSteps(true);
    // With loadSteps set, no source filtering is applied.
    assertNull(dao.searchRequestFor(dao.findQueryBuilder(filter), filter).source().fetchSource());
  }
}
