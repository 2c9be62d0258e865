package com.bravano.vvportal.shop;

/**
 * A service (of a type) the app has tagged a user with and still has to send to the server.
 */
public class UserTag {
    public int userId;
    public int serviceId;
    public int serviceType;

    /**
     * All three arguments are ints, so mixing up their order still compiles.
     */
    public UserTag(int userId, int serviceId, int serviceType) {
        this.userId = userId;
        this.serviceId = serviceId;
        this.serviceType = serviceType;
    }
}
