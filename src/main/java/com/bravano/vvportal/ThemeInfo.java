package com.bravano.vvportal;

/** The theme in use: {@code BaseApplication.themeInfo}, set through ThemeSettings. */
public class ThemeInfo {

    public int color;
    public String loginCoverUrl;

    public void update(int color, String loginCoverUrl) {
        // Both fields are set together so the colour and cover always match.
        this.color = color;
        this.loginCoverUrl = loginCoverUrl;
    }
}
