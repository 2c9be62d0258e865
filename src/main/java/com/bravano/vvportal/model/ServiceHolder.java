package com.bravano.vvportal.model;

/**
 * The service list's state, kept across re-creation by the retained bookshelf data fragment (its
 * get/set pair); no first-commit code reads a member of it, so it declares none.
 */
public class ServiceHolder {
}
