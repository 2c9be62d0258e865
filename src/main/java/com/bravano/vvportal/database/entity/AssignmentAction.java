/*
 * Plain holder of one user's activity on one assignment; all fields are public and non-final, so
 * callers may change them after construction.
 */
package com.bravano.vvportal.database.entity;

/**
 * One row of assignment_action: what a user has done on an assignment and when.
 */
public class AssignmentAction {
    public int assignmentId;
    public int actionCount;
    public long actionTimeLast;
    public int actionTimeLastCount;
    public int actionPointLast;
    public long actionTime;
    public int userId;

    /**
     * Arguments follow field order; several neighbouring int and long parameters share types, so
     * swapped arguments still compile.
     */
    public AssignmentAction(int assignmentId, int actionCount, long actionTimeLast, int actionTimeLastCount,
                            int actionPointLast, long actionTime, int userId) {
        this.assignmentId = assignmentId;
        this.actionCount = actionCount;
        this.actionTimeLast = actionTimeLast;
        this.actionTimeLastCount = actionTimeLastCount;
        this.actionPointLast = actionPointLast;
        this.actionTime = actionTime;
        this.userId = userId;
    }
}
