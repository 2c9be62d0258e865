package com.bravano.vvportal.baby.model;

/**
 * A baby of the user as the baby list stores it.
 */
public class Baby {}
