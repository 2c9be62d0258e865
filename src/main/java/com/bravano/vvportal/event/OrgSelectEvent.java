package com.bravano.vvportal.event;

import com.bravano.vvportal.datasource.bean.OrgBean;

/**
 * EventBus event: the user chose an organisation.
 */
public class OrgSelectEvent {
    public OrgBean org;

    /**
     * The org is stored as given and is not checked.
     */
    public OrgSelectEvent(OrgBean org) {
        this.org = org;
    }
}
