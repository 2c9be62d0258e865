package com.bravano.vvportal.base;

import java.io.Serializable;

/** Settings objects that are saved whole with the state they belong to. */
public abstract class BaseSettings implements Serializable {
}
