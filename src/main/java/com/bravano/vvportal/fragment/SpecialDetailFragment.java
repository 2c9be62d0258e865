package com.bravano.vvportal.fragment;

/** A special column's detail page: the book detail page of a column, without the course flag. */
public class SpecialDetailFragment extends CourseFragment {
}
