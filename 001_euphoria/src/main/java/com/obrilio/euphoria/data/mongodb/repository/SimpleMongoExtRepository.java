/*
 * Extends Spring Data's standard MongoDB repository with query, update, command, collection and
 * aggregation operations on top of the inherited CRUD methods. Every added method hands its
 * arguments unchanged to a single executor and returns its result as is, so behaviour on null
 * input and any exceptions are decided there. The executor is built once in the constructor from
 * the same entity information and MongoOperations passed to the superclass. That final executor
 * reference is the only state this class adds.
 */
package com.obrilio.euphoria.data.mongodb.repository;

import com.mongodb.ReadPreference;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.result.DeleteResult;
import com.mongodb.client.result.UpdateResult;

import java.io.Serializable;
import java.util.List;
import java.util.Set;

import org.bson.Document;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.geo.GeoPage;
import org.springframework.data.geo.GeoResults;
import org.springframework.data.mongodb.core.BulkOperations;
import org.springframework.data.mongodb.core.CollectionCallback;
import org.springframework.data.mongodb.core.DocumentCallbackHandler;
import org.springframework.data.mongodb.core.FindAndModifyOptions;
import org.springframework.data.mongodb.core.IndexOperations;
import org.springframework.data.mongodb.core.MongoOperations;
import org.springframework.data.mongodb.core.ScriptOperations;
import org.springframework.data.mongodb.core.aggregation.AggregationResults;
import org.springframework.data.mongodb.core.aggregation.TypedAggregation;
import org.springframework.data.mongodb.core.convert.MongoConverter;
import org.springframework.data.mongodb.core.mapreduce.GroupBy;
import org.springframework.data.mongodb.core.mapreduce.GroupByResults;
import org.springframework.data.mongodb.core.mapreduce.MapReduceOptions;
import org.springframework.data.mongodb.core.mapreduce.MapReduceResults;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.NearQuery;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.data.mongodb.repository.query.MongoEntityInformation;
import org.springframework.data.mongodb.repository.support.SimpleMongoRepository;
import org.springframework.data.util.CloseableIterator;

public class SimpleMongoExtRepository<T, ID extends Serializable> extends SimpleMongoRepository<T, ID>
        implements MongoExtRepository<T, ID> {

    /**
     * Set once in the constructor and never replaced; every added method goes through it.
     */
    private final MongoOperationExecutor<T> queryDirectExecutor;

    public SimpleMongoExtRepository(MongoEntityInformation<T, ID> metadata,
            MongoOperations mongoOperations) {
        // Java requires the superclass constructor to run first; it keeps the metadata and
        // operations for the inherited CRUD methods.
        super(metadata, mongoOperations);
        // Passing the identical metadata and operations objects ties the executor to the same
        // entity type and MongoOperations instance as the inherited methods, so CRUD calls and
        // direct calls on one repository share that instance.
        queryDirectExecutor = new SimpleMongoOperationExecutor<>(metadata, mongoOperations);
    }


    @Override
    public MongoConverter getConverter() {
        // Converter and operations are read from the executor rather than from the superclass;
        // both paths were built from the same MongoOperations argument.
        return queryDirectExecutor.getConverter();
    }

    @Override
    public MongoOperations getOperations() {
        return queryDirectExecutor.getOperations();
    }

    @Override
    public Document executeCommand(final String jsonCommand) {
        return queryDirectExecutor.executeCommand(jsonCommand);
    }

    @Override
    public Document executeCommand(final Document command) {
        return queryDirectExecutor.executeCommand(command);
    }

    @Override
    public Document executeCommand(final Document command, final ReadPreference readPreference) {
        return queryDirectExecutor.executeCommand(command, readPreference);
    }

    @Override
    public void executeQuery(final Query query, final DocumentCallbackHandler dch) {
        queryDirectExecutor.executeQuery(query, dch);
    }

    @Override
    public T execute(final CollectionCallback<T> action) {
        return queryDirectExecutor.execute(action);
    }

    @Override
    public CloseableIterator<T> stream(final Query query) {
        return queryDirectExecutor.stream(query);
    }

    @Override
    public Set<String> getCollectionNames() {
        return queryDirectExecutor.getCollectionNames();
    }

    @Override
    public MongoCollection<Document> getCollection() {
        return queryDirectExecutor.getCollection();
    }

    @Override
    public boolean collectionExists() {
        return queryDirectExecutor.collectionExists();
    }

    @Override
    public void dropCollection() {
        queryDirectExecutor.dropCollection();
    }

    @Override
    public IndexOperations indexOps() {
        return queryDirectExecutor.indexOps();
    }

    @Override
    public ScriptOperations scriptOps() {
        return queryDirectExecutor.scriptOps();
    }

    @Override
    public BulkOperations bulkOps(final BulkOperations.BulkMode mode) {
        return queryDirectExecutor.bulkOps(mode);
    }

    @Override
    public GroupByResults<T> group(final GroupBy groupBy) {
        return queryDirectExecutor.group(groupBy);
    }

    @Override
    public GroupByResults<T> group(final Criteria criteria, final GroupBy groupBy) {
        return queryDirectExecutor.group(criteria, groupBy);
    }

    @Override
    public <O> AggregationResults<O> aggregate(final TypedAggregation<?> aggregation,
            final Class<O> outputType) {
        return queryDirectExecutor.aggregate(aggregation, outputType);
    }

    @Override
    public <O> MapReduceResults<O> mapReduce(final String mapFunction, final String reduceFunction,
            final Class<O> entityClass) {
        return queryDirectExecutor.mapReduce(mapFunction, reduceFunction, entityClass);
    }

    @Override
    public <O> MapReduceResults<O> mapReduce(final Query query, final String mapFunction,
            final String reduceFunction, final Class<O> entityClass) {
        return queryDirectExecutor.mapReduce(query, mapFunction, reduceFunction, entityClass);
    }

    @Override
    public <O> MapReduceResults<O> mapReduce(final Query query, final String mapFunction,
            final String reduceFunction, final MapReduceOptions mapReduceOptions,
            final Class<O> entityClass) {
        return queryDirectExecutor.mapReduce(query, mapFunction, reduceFunction, mapReduceOptions,
                entityClass);
    }

    @Override
    public GeoResults<T> geoNear(final NearQuery query) {
        return queryDirectExecutor.geoNear(query);
    }

    @Override
    public GeoPage<T> geoNear(final NearQuery query, final Pageable pageable) {
        return queryDirectExecutor.geoNear(query, pageable);
    }

    @Override
    public T findOne(final Query query) {
        return queryDirectExecutor.findOne(query);
    }

    @Override
    public boolean exists(final Query query) {
        return queryDirectExecutor.exists(query);
    }

    @Override
    public List<T> find(final Query query) {
        return queryDirectExecutor.find(query);
    }

    @Override
    public Page<T> find(final Query query, final Pageable pageable) {
        return queryDirectExecutor.find(query, pageable);
    }

    @Override
    public T findAndModify(final Query query, final Update update) {
        return queryDirectExecutor.findAndModify(query, update);
    }

    @Override
    public T findAndModify(final Query query, final Update update,
            final FindAndModifyOptions options) {
        return queryDirectExecutor.findAndModify(query, update, options);
    }

    @Override
    public T findAndRemove(final Query query) {
        return queryDirectExecutor.findAndRemove(query);
    }

    @Override
    public long count(final Query query) {
        return queryDirectExecutor.count(query);
    }

    @Override
    public UpdateResult upsert(final Query query, final Update update) {
        return queryDirectExecutor.upsert(query, update);
    }

    @Override
    public UpdateResult updateFirst(final Query query, final Update update) {
        return queryDirectExecutor.updateFirst(query, update);
    }

    @Override
    public UpdateResult updateMulti(final Query query, final Update update) {
        return queryDirectExecutor.updateMulti(query, update);
    }

    @Override
    public DeleteResult remove(final Query query) {
        return queryDirectExecutor.remove(query);
    }

    @Override
    public List<T> findAllAndRemove(final Query query) {
        return queryDirectExecutor.findAllAndRemove(query);
    }
}
