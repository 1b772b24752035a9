/*
 * Empty event object; only its type carries meaning to receivers.
 */
package com.meltevex.weatherapp.events;

public class TutorialFinishedEvent {
    public TutorialFinishedEvent() {
    }
}
