/*
 * getEvents answers asynchronously through returnEvents, which may receive null when no list
 * arrived.
 */
package dk.oblarel.ntapp.mvp.contracts;

import dk.oblarel.ntapp.models.Event;

import java.util.List;

public interface EventsContract {

    interface View {

        void returnEvents(List<Event> events);

    }

    interface Presenter {
        void getEvents();
    }
}
