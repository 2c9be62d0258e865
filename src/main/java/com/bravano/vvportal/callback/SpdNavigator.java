/*
 * Calling openSpdPage with any page string returns without doing anything.
 */
package com.bravano.vvportal.callback;

public class SpdNavigator {
    public void openSpdPage(String sPage) {

    }
}
