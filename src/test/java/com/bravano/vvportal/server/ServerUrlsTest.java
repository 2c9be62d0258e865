/*
 * Checks that getApiUrl reads the useHttps flag on each call. It gives http or https on the host
 * from the portal.api.host system property, with /manager appended. tempUploadUrl stays plain http
 * on the portal.stat.host host.
 */
package com.bravano.vvportal.server;

import static org.junit.Assert.assertEquals;

import com.bravano.vvportal.BaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServerUrlsTest {

    @Test
    public void apiUrlIsOnTheConfiguredHostAndScheme() {
        String host = System.getProperty("portal.api.host");
        BaseApplication.instance.useHttps = false;
        assertEquals("http://" + host + "/manager", ServerUrls.getApiUrl());
        BaseApplication.instance.useHttps = true;
        assertEquals("https://" + host + "/manager", ServerUrls.getApiUrl());
        assertEquals("http://" + System.getProperty("portal.stat.host") + "/temp/", ServerUrls.tempUploadUrl);
    }
}
