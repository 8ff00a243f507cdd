/*
 * createRoom runs the blocking MibevoRoom.create off the caller's thread. It turns every outcome,
 * timeouts and errors included, into a result pushed to one shared stream. Observers subscribe
 * once and match results to requests by name.
 */
package com.mibevo.neomobile.data.rooms;

import com.mibevo.MibevoClient.Endpoint;
import com.mibevo.MibevoClient.MibevoRoom;
import com.mibevo.neomobile.util.Logger;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.inject.Inject;
import javax.inject.Singleton;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/** Creates rooms on the portal; every answer goes to the roomCreateResults stream. */
@Singleton
public class RoomsManager {

    /** An answer not back by then counts as none. */
    private static final long RESPONSE_TIMEOUT_SECONDS = 30;

    private final Endpoint endpoint;
    /**
     * Serialized because results arrive from io and computation threads. A PublishSubject passes
     * on only the results made after a subscriber joined.
     */
    private final Subject<MibevoRoomWrapper> results = PublishSubject.<MibevoRoomWrapper>create().toSerialized();

    @Inject
    public RoomsManager(Endpoint endpoint) {
        this.endpoint = endpoint;
    }

    public Observable<MibevoRoomWrapper> roomCreateResults() {
        return results;
    }

    /** Asks the portal for a room of this name, on a background thread. */
    public void createRoom(String name) {
        Logger.info("RoomsManager", "createRoom " + name);
        // Runs create on an io thread with a 30 s limit. Errors never reach subscribe: a
        // TimeoutException becomes NoResponse, and any other failure, a null from create among
        // them, becomes MiscLocalError.
        Single.fromCallable(() -> MibevoRoom.create(endpoint, name))
                .subscribeOn(Schedulers.io())
                .timeout(RESPONSE_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .onErrorReturn(error -> error instanceof TimeoutException
                        ? Endpoint.User.UserRoomCreateResult.MIBEVO_USERROOMCREATERESULT_NoResponse
                        : Endpoint.User.UserRoomCreateResult.MIBEVO_USERROOMCREATERESULT_MiscLocalError)
                .subscribe(result -> results.onNext(new MibevoRoomWrapper(name, result)));
    }
}
