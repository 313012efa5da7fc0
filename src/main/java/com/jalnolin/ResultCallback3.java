/*
 * Callback that receives a subscriber and an event object and returns nothing.
 */
package com.jalnolin;

public interface ResultCallback3 {
    void accept(EventSubscriber subscriber, Object event);
}
