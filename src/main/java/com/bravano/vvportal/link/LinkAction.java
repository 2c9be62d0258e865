package com.bravano.vvportal.link;

/**
 * A link the user chose (on the splash ad) to follow once the start screens are done: whether it
 * opens in the app (an app-scheme or http(s) address) and the link itself.
 */
public class LinkAction {
    /**
     * Both fields are final, so an action is fixed once it is built.
     */
    public final boolean inApp;
    public final String link;

    public LinkAction(boolean inApp, String link) {
        this.inApp = inApp;
        this.link = link;
    }
}
