package com.bravano.vvportal.event;

import com.bravano.vvportal.classroom.match.UserResourceInfo;
import java.util.List;

/**
 * EventBus event: the course templates were loaded.
 */
public class CourseTemplatesEvent {
    public List<UserResourceInfo> templates;

    /**
     * The list is kept as given and may be empty.
     */
    public CourseTemplatesEvent(List<UserResourceInfo> templates) {
        this.templates = templates;
    }
}
