package com.bravano.vvportal.course.ui;

import com.bravano.vvportal.fragment.bookdetail.BaseBookDetailFragment;

/** A course's detail page: a book detail that does not reload when the viewer closes. */
public abstract class CourseDetailFragment extends BaseBookDetailFragment {
}
