package com.bravano.vvportal.callback;

/**
 * The "Me" page as its child pages and its host see it: the host asks it to open a page from
 * outside (on*Request), a child page reports that it was left or that the host's data must be
 * reloaded.
 */
public interface PersonalCallback {

    /**
     * The on*Request methods come from the host; onChildBack and onNeedRefresh come from a child
     * page.
     */
    void onPurchaseRequest();

    void onMessageRequest();

    void onClassroomRequest();

    void onClassroomNewRequest();

    void onChildBack();

    void onNeedRefresh();
}
