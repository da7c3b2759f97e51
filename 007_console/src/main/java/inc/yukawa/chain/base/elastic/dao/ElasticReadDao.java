/*
 * Turns the Elasticsearch client's asynchronous callbacks into Reactor Monos and maps each hit's
 * source JSON to valueClass with the given ObjectMapper. A subclass builds the bool query for a
 * filter, mostly with the helper methods here, each of which adds its clause only when the filter
 * value is present. query then wraps that query in a search request with the filter's paging and
 * sort.
 */
package inc.yukawa.chain.base.elastic.dao;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import inc.yukawa.chain.base.core.domain.range.DateRange;
import inc.yukawa.chain.base.core.domain.result.QueryResult;
import inc.yukawa.chain.base.core.filter.TableFilter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Supplier;

import org.elasticsearch.action.ActionListener;
import org.elasticsearch.action.get.GetRequest;
import org.elasticsearch.action.search.SearchRequest;
import org.elasticsearch.client.RequestOptions;
import org.elasticsearch.client.RestHighLevelClient;
import org.elasticsearch.index.query.BoolQueryBuilder;
import org.elasticsearch.index.query.QueryBuilder;
import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.index.query.RangeQueryBuilder;
import org.elasticsearch.search.SearchHit;
import org.elasticsearch.search.builder.SearchSourceBuilder;
import org.elasticsearch.search.sort.SortOrder;
import org.springframework.util.StringUtils;

import reactor.core.publisher.Mono;

/**
 * Reads the documents of one Elasticsearch index as values of class V, by id or by a filter that
 * a subclass turns into a bool query.
 */
public abstract class ElasticReadDao<K, V, F extends TableFilter> {

    protected final String index;
    protected final RestHighLevelClient client;
    protected final ObjectMapper mapper;
    protected final Class<V> valueClass;

    public ElasticReadDao(String index, RestHighLevelClient client, ObjectMapper mapper, Class<V> valueClass) {
        this.index = index;
        this.client = client;
        this.mapper = mapper;
        this.valueClass = valueClass;
    }

    /**
     * Empty when no document has the key as its id.
     */
    public Mono<V> load(K key) {
        // The key's toString is the document id, so the key must not be null. Success with null
        // completes the Mono empty, and a JSON read failure inside the wrapped listener reaches
        // sink::error.
        return Mono.<V>create(sink -> client.getAsync(new GetRequest(index, key.toString()), RequestOptions.DEFAULT,
                ActionListener.wrap(res -> sink.success(res.isExists() ? read(res.getSourceAsString()) : null),
                        sink::error)));
    }

    /**
     * One page of the matching documents, with the total count of all matches.
     */
    public Mono<QueryResult<V>> query(F filter) {
        return Mono.create(sink -> client.searchAsync(searchRequestFor(findQueryBuilder(filter), filter),
                RequestOptions.DEFAULT, ActionListener.wrap(res -> {
                    List<V> items = new ArrayList<>();
                    // Only the hits of the requested page are mapped.
                    for (SearchHit hit : res.getHits()) {
                        items.add(read(hit.getSourceAsString()));
                    }
                    // trackTotalHits(true) in searchRequestFor makes this total exact rather than
                    // capped.
                    sink.success(new QueryResult<>(items, res.getHits().getTotalHits().value));
                }, sink::error)));
    }

    protected abstract BoolQueryBuilder findQueryBuilder(F filter);

    /**
     * The search of the query, with the filter's page and order; each order field goes through
     * mapOrderBy.
     */
    protected SearchRequest searchRequestFor(QueryBuilder query, F filter) {
        SearchSourceBuilder source = new SearchSourceBuilder().query(query).trackTotalHits(true);
        // Without a filter, or with unset page fields, Elasticsearch's defaults apply: from 0,
        // size 10, sorted by score.
        if (filter != null) {
            if (filter.getFirstResult() != null) {
                source.from(filter.getFirstResult());
            }
            if (filter.getMaxResults() != null) {
                source.size(filter.getMaxResults());
            }
            if (filter.getOrderBy() != null) {
                // Any direction but DESC, in any case and including null, sorts ascending, and
                // every field shares that direction; orderBy [name, time] with "desc" sorts by
                // name, then by time, both descending.
                SortOrder order = TableFilter.DESC.equalsIgnoreCase(filter.getOrderDir()) ? SortOrder.DESC : SortOrder.ASC;
                filter.getOrderBy().forEach(field -> source.sort(mapOrderBy(field), order));
            }
        }
        return new SearchRequest(index).source(source);
    }

    /**
     * The index field that sorts the given filter field; the field itself by default.
     */
    protected String mapOrderBy(String field) {
        return field;
    }

    /**
     * A null value adds nothing. The term clause goes into filter context, so it restricts hits
     * without scoring them, and enums match by name.
     */
    protected void termsQueryOn(BoolQueryBuilder builder, Supplier<?> value, String field) {
        Object v = value.get();
        if (v != null) {
            builder.filter(QueryBuilders.termQuery(field, term(v)));
        }
    }

    protected void multiTermsQueryOn(BoolQueryBuilder builder, Supplier<? extends Collection<?>> values, String field) {
        Collection<?> v = values.get();
        // A null or empty collection adds nothing, rather than a terms clause that no document
        // could match.
        if (v != null && !v.isEmpty()) {
            builder.filter(QueryBuilders.termsQuery(field, v.stream().map(this::term).toArray()));
        }
    }

    protected void matchQueryOn(BoolQueryBuilder builder, Supplier<String> value, String field) {
        String v = value.get();
        // Null, empty or whitespace-only text adds nothing; a match clause under must affects the
        // score.
        if (StringUtils.hasText(v)) {
            builder.must(QueryBuilders.matchQuery(field, v));
        }
    }

    protected void rangeQueryOn(BoolQueryBuilder builder, Supplier<DateRange> value, String field) {
        DateRange v = value.get();
        // Either end may be open and both ends are inclusive; a range with only a from date
        // becomes a single gte bound, written as an ISO-8601 UTC instant.
        if (v != null && (v.getFrom() != null || v.getTo() != null)) {
            RangeQueryBuilder range = QueryBuilders.rangeQuery(field);
            if (v.getFrom() != null) {
                range.gte(v.getFrom().toInstant().toString());
            }
            if (v.getTo() != null) {
                range.lte(v.getTo().toInstant().toString());
            }
            builder.filter(range);
        }
    }

    protected void multiMatchQueryOn(BoolQueryBuilder builder, Supplier<String> value, String... fields) {
        String v = value.get();
        if (StringUtils.hasText(v)) {
            // lenient(true) skips fields whose type cannot parse the text, such as numbers or
            // dates, instead of failing the search.
            builder.must(QueryBuilders.multiMatchQuery(v, fields).lenient(true));
        }
    }

    private Object term(Object value) {
        // Enums turn into their name(), not toString(), so the index must hold the constant names.
        return value instanceof Enum ? ((Enum<?>) value).name() : value;
    }

    private V read(String json) throws JsonProcessingException {
        // A parse failure is thrown on to the listener that called this.
        return mapper.readValue(json, valueClass);
    }
}
