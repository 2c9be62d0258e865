package com.bravano.vvportal;

/** The server's clock, as the offset the last responses gave from the device clock. */
public class TimeManager {

    public long getServerRealTimeSecond() {
        return System.currentTimeMillis() / 1000 + BaseApplication.instance.serverTimeOffset;
    }
}
