package com.bravano.vvportal.helper;

/**
 * A data screen's loader, kept across re-creation by the retained bookshelf data fragments (their get/set pair);
 * no first-commit code reads a member of it, so it declares none.
 */
public class DataLoader {
}
