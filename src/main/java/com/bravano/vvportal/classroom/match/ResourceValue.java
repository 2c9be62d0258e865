package com.bravano.vvportal.classroom.match;

/**
 * A resource value an exam event carries; its callers only pass it on.
 */
public class ResourceValue {}
