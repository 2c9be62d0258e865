package com.bravano.vvportal.event;

import com.bravano.vvportal.model.ClassroomBook2;
import java.util.List;

/**
 * EventBus event: the user's classrooms were loaded.
 */
public class ClassroomDataEvent {
    public List<ClassroomBook2> classrooms;

    /**
     * The list reference is kept as given and may be empty.
     */
    public ClassroomDataEvent(List<ClassroomBook2> classrooms) {
        this.classrooms = classrooms;
    }
}
