package com.bravano.vvportal.fragment;

/** A page that hosts child pages. */
public class FragmentHost {

    /** What a hosted page may tell its host; OrgMainPageFragment takes one and keeps none. */
    public interface HostCallback {
    }
}
