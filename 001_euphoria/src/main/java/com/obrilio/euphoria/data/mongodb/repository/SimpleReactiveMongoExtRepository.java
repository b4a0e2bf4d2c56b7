/*
 * Extends Spring Data's reactive MongoDB repository with direct command, query, update, removal,
 * geo and tailing operations on top of the inherited reactive CRUD methods. Every added method
 * forwards its arguments unchanged to one reactive executor and returns that executor's Mono or
 * Flux as is, so nothing is subscribed or blocked here. The executor is created in the constructor
 * from the same entity information and ReactiveMongoOperations handed to the superclass.
 */
package com.obrilio.euphoria.data.mongodb.repository;

import com.mongodb.ReadPreference;
import com.mongodb.client.result.DeleteResult;
import com.mongodb.client.result.UpdateResult;
import com.mongodb.reactivestreams.client.MongoCollection;

import java.io.Serializable;

import org.bson.Document;
import org.springframework.data.geo.GeoResult;
import org.springframework.data.mongodb.core.FindAndModifyOptions;
import org.springframework.data.mongodb.core.ReactiveCollectionCallback;
import org.springframework.data.mongodb.core.ReactiveIndexOperations;
import org.springframework.data.mongodb.core.ReactiveMongoOperations;
import org.springframework.data.mongodb.core.convert.MongoConverter;
import org.springframework.data.mongodb.core.query.NearQuery;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.data.mongodb.repository.query.MongoEntityInformation;
import org.springframework.data.mongodb.repository.support.SimpleReactiveMongoRepository;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

public class SimpleReactiveMongoExtRepository<T, ID extends Serializable> extends SimpleReactiveMongoRepository<T, ID>
        implements ReactiveMongoExtRepository<T, ID> {

    /**
     * Assigned once in the constructor; every added method delegates to it.
     */
    private final ReactiveMongoOperationExecutor<T> operationExecutor;

    public SimpleReactiveMongoExtRepository(MongoEntityInformation<T, ID> entityInformation,
            ReactiveMongoOperations mongoOperations) {
        // Runs first, as Java requires, giving the superclass the metadata and operations for the
        // inherited reactive CRUD methods.
        super(entityInformation, mongoOperations);
        // Receives the identical metadata and operations objects, so inherited and direct calls
        // share one ReactiveMongoOperations instance.
        operationExecutor = new SimpleReactiveMongoOperationExecutor<>(entityInformation,mongoOperations);
    }


    @Override
    public ReactiveIndexOperations indexOps() {
        return operationExecutor.indexOps();
    }

    @Override
    public Mono<Document> executeCommand(final String jsonCommand) {
        // The three command overloads accept a JSON string, a Document, or a Document with a
        // ReadPreference. The Mono emits the command's result document.
        return operationExecutor.executeCommand(jsonCommand);
    }

    @Override
    public Mono<Document> executeCommand(final Document command) {
        return operationExecutor.executeCommand(command);
    }

    @Override
    public Mono<Document> executeCommand(final Document command, final ReadPreference readPreference) {
        return operationExecutor.executeCommand(command,readPreference);
    }

    @Override
    public Flux<T> execute(final ReactiveCollectionCallback<T> action) {
        // The callback's output must be of the entity type T, and the results arrive as a Flux.
        return operationExecutor.execute(action);
    }

    @Override
    public Flux<String> getCollectionNames() {
        return operationExecutor.getCollectionNames();
    }

    @Override
    public MongoCollection<Document> getCollection() {
        // Returns the reactive-streams driver collection directly rather than wrapped in a Mono.
        return operationExecutor.getCollection();
    }

    @Override
    public Mono<Boolean> collectionExists() {
        return operationExecutor.collectionExists();
    }

    @Override
    public Mono<Void> dropCollection() {
        return operationExecutor.dropCollection();
    }

    @Override
    public Mono<T> findOne(final Query query) {
        // Overloads the inherited findOne(Example); a Query argument selects this executor path.
        return operationExecutor.findOne(query);
    }

    @Override
    public Mono<Boolean> exists(final Query query) {
        return operationExecutor.exists(query);
    }

    @Override
    public Flux<T> find(final Query query) {
        return operationExecutor.find(query);
    }

    @Override
    public Flux<GeoResult<T>> geoNear(final NearQuery near) {
        return operationExecutor.geoNear(near);
    }

    @Override
    public Mono<T> findAndModify(final Query query, final Update update) {
        return operationExecutor.findAndModify(query,update);
    }

    @Override
    public Mono<T> findAndModify(final Query query, final Update update, final FindAndModifyOptions options) {
        return operationExecutor.findAndModify(query,update,options);
    }

    @Override
    public Mono<T> findAndRemove(final Query query) {
        return operationExecutor.findAndRemove(query);
    }

    @Override
    public Mono<Long> count(final Query query) {
        // Overloads the inherited count() and count(Example); the Query parameter type routes this
        // call to the executor.
        return operationExecutor.count(query);
    }

    @Override
    public Mono<UpdateResult> upsert(final Query query, final Update update) {
        // The update variants each emit the driver's UpdateResult, from which matched and modified
        // counts can be read.
        return operationExecutor.upsert(query,update);
    }

    @Override
    public Mono<UpdateResult> updateFirst(final Query query, final Update update) {
        return operationExecutor.updateFirst(query,update);
    }

    @Override
    public Mono<UpdateResult> updateMulti(final Query query, final Update update) {
        return operationExecutor.updateMulti(query,update);
    }

    @Override
    public Mono<DeleteResult> remove(final Query query) {
        return operationExecutor.remove(query);
    }

    @Override
    public Flux<T> findAllAndRemove(final Query query) {
        // Emits each removed entity, whereas remove emits a single DeleteResult.
        return operationExecutor.findAllAndRemove(query);
    }

    @Override
    public Flux<T> tail(final Query query) {
        // Returns the executor's Flux for the query unchanged; whether and when it completes is
        // decided there.
        return operationExecutor.tail(query);
    }

    @Override
    public MongoConverter getConverter() {
        return operationExecutor.getConverter();
    }

    @Override
    public ReactiveMongoOperations getOperations() {
        return operationExecutor.getOperations();
    }
}
