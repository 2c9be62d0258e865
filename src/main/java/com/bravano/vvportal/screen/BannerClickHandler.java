package com.bravano.vvportal.screen;

/**
 * Handles taps on the banner slider's pages. BannerSliderAdapter hands it to its page holders;
 * no first-commit code calls a member of it, so it declares none yet.
 */
public interface BannerClickHandler {
}
