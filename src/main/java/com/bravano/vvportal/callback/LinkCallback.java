/*
 * Requests opening a URL string, qualified by an integer type.
 */
package com.bravano.vvportal.callback;

public interface LinkCallback {
    void openLink(String url, int type);
}
