package com.bravano.vvportal.link;

/**
 * A link the user tapped (on the start-up ad) that the app follows once the ad has closed:
 * {@link #inApp} is true for the app's own scheme and web pages, false for any other link.
 */
public class LinkAction {
    public final boolean inApp;
    public final String link;

    public LinkAction(boolean inApp, String link) {
        this.inApp = inApp;
        this.link = link;
    }
}
