package com.pelreria.kaybee.manager.bus;

import com.squareup.otto.Bus;

/**
 * The app's one Otto bus; events are posted on the main thread.
 */
public class MainBus {

    private static MainBus instance;

    public static MainBus getInstance() {
        if (instance == null)
            instance = new MainBus();
        return instance;
    }

    private Bus bus;

    private MainBus() {
        // Otto's default Bus insists on the main thread, so a post from a background task throws.
        bus = new Bus();
    }

    public void register(Object object) {
        bus.register(object);
    }

    public void unregister(Object object) {
        bus.unregister(object);
    }

    public void post(Object event) {
        // Delivered at once to subscribers registered now; an event nobody subscribes to becomes
        // Otto's DeadEvent.
        bus.post(event);
    }
}
