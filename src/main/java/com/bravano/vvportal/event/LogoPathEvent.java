package com.bravano.vvportal.event;

/**
 * EventBus event: the app logo was found at this URL.
 */
public class LogoPathEvent {
    public String url;

    /**
     * The URL is passed on as found and is not checked here.
     */
    public LogoPathEvent(String url) {
        this.url = url;
    }
}
