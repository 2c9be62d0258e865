package com.bravano.vvportal.classroom.entity;

/**
 * A classroom group as the group request returns it: the request's status, whether the user has
 * joined it (isJoin 1), and the group's id, name, member total, organiser name and type.
 */
public class GroupInfo {
    public int status;
    /**
     * An int rather than a boolean: 1 means joined, so compare with 1.
     */
    public int isJoin;
    public int groupId;
    public int total;
    public String groupName;
    public String orgUserName;
    public int type;
}
