/*
 * Holds an episode's events in parse order; the parser fills the list through getEvents().
 */
package com.garlavo.collegesports.bean.stadium;

import java.util.ArrayList;
import java.util.List;

public class Episode {
    private final List<Event> events = new ArrayList<Event>();

    public List<Event> getEvents() {
        return events;
    }
}
