package com.bravano.vvportal.multimedia.playlist;

import java.util.ArrayList;

/**
 * A node of a course's table of contents: its id, its parent's id, and the tree links the playlist
 * code builds from them. A folder holds other nodes; a leaf is what is played or read.
 */
public abstract class MenuNode {
    public int id;
    public int parentId;
    /**
     * A new node has no parent and no children. The links are filled in later from id and
     * parentId.
     */
    public MenuNode parent;
    public ArrayList<MenuNode> children = new ArrayList<>();

    protected MenuNode(int id, int parentId) {
        this.id = id;
        this.parentId = parentId;
    }

    public abstract boolean isLeaf();

    public abstract boolean isFolder();
}
