package pl.welrerex.calendar.event;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import javax.inject.Inject;

import pl.welrerex.calendar.di.scope.AppScope;

/**
 * One event bus for the whole component. Subscribers see only the events sent after they
 * subscribed.
 */
@AppScope
public class RxBus {

    private final Subject<Object> bus = PublishSubject.create().toSerialized();

    @Inject
    public RxBus() {
    }

    public void send(Object event) {
        bus.onNext(event);
    }

    public Observable<Object> get() {
        return bus;
    }
}
