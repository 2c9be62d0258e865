package com.bravano.vvportal.dict.event;

/**
 * EventBus event: open the dictionary favourites on this tab.
 */
public class OpenDictFavoriteEvent {
    /**
     * The tab is passed on as given. Nothing here checks its range.
     */
    public int tab;

    public OpenDictFavoriteEvent(int tab) {
        this.tab = tab;
    }
}
