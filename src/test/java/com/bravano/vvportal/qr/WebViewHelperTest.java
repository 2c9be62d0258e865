package com.bravano.vvportal.qr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.webkit.WebResourceResponse;

import com.bravano.vvportal.util.StorageUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Pages the app shows load their local files through the app's own scheme. */
@RunWith(RobolectricTestRunner.class)
public class WebViewHelperTest {

    @Test
    public void localFilesAreServedThroughTheAppSchemeAndOtherAddressesAreNot() throws Exception {
        File page = new File(StorageUtils.getRootDir(), "report/style.css");
        // Creates the report directory if needed, since Files.write does not create parent
        // directories.
        page.getParentFile().mkdirs();
        Files.write(page.toPath(), "p { color: red }".getBytes(StandardCharsets.UTF_8));

        WebResourceResponse response = WebViewHelper.createLocalResponse("startiasoftvvp://" + page.getAbsolutePath());
        assertEquals("text/css", response.getMimeType());
        // A 64-byte buffer is enough for the 16-byte content, and the test assumes a single read
        // returns all of it.
        byte[] data = new byte[64];
        int n = response.getData().read(data);
        assertEquals("p { color: red }", new String(data, 0, n, StandardCharsets.UTF_8));

        assertNull(WebViewHelper.createLocalResponse("https://example.org/style.css"));
        assertNull(WebViewHelper.createLocalResponse("startiasoftvvp://" + page.getAbsolutePath() + ".missing"));
    }
}
