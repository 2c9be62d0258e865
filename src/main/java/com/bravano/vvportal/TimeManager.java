package com.bravano.vvportal;

import com.bravano.vvportal.dict.main.data.bean.ServerTimeOffset;

/** The server's clock, as the offset the last responses gave from the device clock. */
public class TimeManager {

    public long getServerRealTimeSecond() {
        ServerTimeOffset offset = BaseApplication.instance.serverTimeOffset;
        // Example: server 1,500 ms ahead (serverTime minus localTime), now 10,000 ms, gives 11,500
        // ms, truncated to 11 s.
        long now = System.currentTimeMillis();
        // before the server's clock has been read, the device clock stands for it
        return (offset == null ? now : now + offset.serverTime - offset.localTime) / 1000;
    }
}
