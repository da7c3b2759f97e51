/*
 * Reads use case documents from the Elasticsearch index named by the
 * chain.console.usecase.data.topic property, by overriding three hooks of the generic read DAO.
 * findQueryBuilder turns a UseCaseFilter into one bool query. searchRequestFor trims the response
 * source. mapOrderBy rewrites sort fields. Step criteria and step fields in keyword search apply
 * unless the filter's searchSteps is explicitly false. The steps array is returned only when
 * loadSteps is explicitly true, so the two flags default in opposite directions.
 */
package inc.yukawa.chain.modules.console.dao;

import com.fasterxml.jackson.databind.ObjectMapper;

import inc.yukawa.chain.base.elastic.dao.ElasticReadDao;
import inc.yukawa.chain.modules.console.core.domain.UseCase;
import inc.yukawa.chain.modules.console.core.filter.LogEntryFilter;
import inc.yukawa.chain.modules.console.core.filter.LogErrorFilter;
import inc.yukawa.chain.modules.console.core.filter.UseCaseFilter;

import java.util.Arrays;
import java.util.List;

import org.elasticsearch.action.search.SearchRequest;
import org.elasticsearch.client.RestHighLevelClient;
import org.elasticsearch.index.query.BoolQueryBuilder;
import org.elasticsearch.index.query.QueryBuilder;
import org.elasticsearch.index.query.QueryBuilders;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Repository;

@Repository
public class UseCaseElasticReadDao extends ElasticReadDao<String, UseCase, UseCaseFilter> {

  /**
   * Fields that mapOrderBy sorts on through their ".keyword" subfield instead of the field itself,
   * for example "steps.message" becomes "steps.message.keyword".
   */
  private static final List<String> FULL_TEXT_FIELDS = Arrays.asList("name",
                                                                     "transaction",
                                                                     "requestUri",
                                                                     "steps.name",
                                                                     "steps.useCase",
                                                                     "steps.transaction",
                                                                     "steps.message",
                                                                     "steps.endpoint",
                                                                     "steps.data.text",
                                                                     "steps.data.contentType",
                                                                     "steps.error.message",
                                                                     "steps.error.stack");

  /**
   * Fields searched by the free-text keyword only when searchSteps is explicitly false.
   */
  public static final String[] KEYWORD_FIELDS = {"_id",
                                                 "name",
                                                 "parentUseCaseId",
                                                 "status"};

  /**
   * Fields searched by the keyword when searchSteps is null or true: the plain fields plus step
   * and step-error paths.
   */
  public static final String[] KEYWORD_FIELDS_WITH_STEPS = {"_id",
                                                            "name",
                                                            "parentUseCaseId",
                                                            "status",
                                                            "steps.name",
                                                            "steps.transaction",
                                                            "steps.message",
                                                            "steps.endpoint",
                                                            "steps.requestUri",
                                                            "steps.username",
                                                            "steps.data.text",
                                                            "steps.thread",
                                                            "steps.error.clazz",
                                                            "steps.error.message",
                                                            "steps.error.stack"};

  /**
   * The index name is injected from the property and passed with the client, mapper and UseCase
   * type to the base DAO.
   */
  @Autowired
  public UseCaseElasticReadDao(RestHighLevelClient restClient,
                               ObjectMapper mapper,
                               @Value("${chain.console.usecase.data.topic}") String index) {
    super(index,
          restClient,
          mapper,
          UseCase.class);
  }

  @Override
  protected BoolQueryBuilder findQueryBuilder(UseCaseFilter filter) {
    // Each helper receives the shared builder, a getter as a method reference and the target
    // field, so the helper reads the filter value itself and adds its clause to the same bool
    // query.
    var builder = QueryBuilders.boolQuery();
    multiTermsQueryOn(builder, filter::getUseCaseIds, "_id");
    termsQueryOn(builder, filter::getParentUseCaseId, "parentUseCaseId");
    matchQueryOn(builder, filter::getName, "name");
    multiTermsQueryOn(builder, filter::getStatuses, "status");
    rangeQueryOn(builder, filter::getStart, "start");
    rangeQueryOn(builder, filter::getEnd, "end");
    // The field set searched depends on searchSteps; see keywordFields.
    multiMatchQueryOn(builder, filter::getKeyword, keywordFields(filter));

    // steps 
    var entryFilter = filter.getEntryFilter();
    // A null searchSteps counts as on, so step criteria apply unless it is explicitly false. With
    // false, the whole entry filter is ignored, including its error filter, even when it is set.
    if (entryFilter != null && !Boolean.FALSE.equals(filter.getSearchSteps())) {
      // Step clauses go on the same top-level builder against dotted paths into the steps array;
      // no nested query is built here.
      matchQueryOn(builder, entryFilter::getName, "steps.name");
      matchQueryOn(builder, entryFilter::getTransaction, "steps.transaction");
      matchQueryOn(builder, entryFilter::getMessage, "steps.message");
      matchQueryOn(builder, entryFilter::getEndpoint, "steps.endpoint");
      multiTermsQueryOn(builder, entryFilter::getLevels, "steps.level");
      multiTermsQueryOn(builder, entryFilter::getTypes, "steps.type");
      matchQueryOn(builder, entryFilter::getRequestUri, "steps.requestUri");
      termsQueryOn(builder, entryFilter::getThread, "steps.thread");
      termsQueryOn(builder, entryFilter::getUsername, "steps.username");
      termsQueryOn(builder, entryFilter::getAppId, "steps.appId");
      termsQueryOn(builder, entryFilter::getAppName, "steps.appName");
      matchQueryOn(builder, entryFilter::getData, "steps.data.text");

      // steps.error
      var errorFilter = entryFilter.getErrorFilter();
      // Error criteria are reachable only inside the step block, so they also need a non-null
      // entry filter and searchSteps not false.
      if (errorFilter != null) {
        termsQueryOn(builder, errorFilter::getClazz, "steps.error.clazz");
        matchQueryOn(builder, errorFilter::getMessage, "steps.error.message");
        matchQueryOn(builder, errorFilter::getStack, "steps.error.stack");
      }
    }
    return builder;
  }

  /**
   * Only Boolean.FALSE selects the plain set; null and true both select the set with steps.
   */
  private String[] keywordFields(UseCaseFilter filter) {
    if (!Boolean.FALSE.equals(filter.getSearchSteps())) {
      return KEYWORD_FIELDS_WITH_STEPS;
    }
    return KEYWORD_FIELDS;
  }

  @Override
  protected SearchRequest searchRequestFor(final QueryBuilder query, final UseCaseFilter filter) {
    // Starts from the request the base DAO builds for this query and filter, then only narrows its
    // source.
    final var searchRequest = super.searchRequestFor(query, filter);
    // Unless loadSteps is explicitly true (null counts as false), "steps" is excluded from
    // _source, so the UseCases come back without steps. A null filter leaves the request
    // unchanged.
    if (filter != null && !Boolean.TRUE.equals(filter.getLoadSteps())) {
      searchRequest.source().fetchSource(null, "steps");
    }
    return searchRequest;
  }

  @Override
  protected String mapOrderBy(String field) {
    // useCaseId maps to the document _id, the same field findQueryBuilder uses for getUseCaseIds.
    if ("useCaseId".equals(field)) {
      return "_id";
    }
    // For example "name" sorts on "name.keyword"; fields not listed, such as "start", go to the
    // base mapping.
    if (FULL_TEXT_FIELDS.contains(field)) {
      return field + ".keyword";
    }
    return super.mapOrderBy(field);
  }
}
