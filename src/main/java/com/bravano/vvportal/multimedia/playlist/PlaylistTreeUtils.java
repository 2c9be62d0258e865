/*
 * Static helpers that reshape a course menu tree of CourseMenuItem nodes. They link flat nodes
 * into parents and children, flatten nested sections, drop hidden or unavailable lessons, number
 * groups and their members, count downloaded and enabled entries, and check unlock levels.
 * saveLessonList also replaces the stored lessons of a book when a parsed response differs from
 * the database. No state is shared: each method changes the lists and nodes it is given. The tree
 * methods read the children lists that linkParents fills.
 */
package com.bravano.vvportal.multimedia.playlist;

import android.util.Pair;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.course.datasource.local.CourseLessonDao;
import com.bravano.vvportal.database.BaseDatabase;
import com.bravano.vvportal.multimedia.model.CourseMenuItem;
import com.bravano.vvportal.response2.ResponseParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PlaylistTreeUtils {

    // Flattens nested sections: nodes below a non-zero level move one level up into the given parent.
    public static void transferNodes(CourseMenuItem parent, CourseMenuItem source, boolean counting) {
        // Walks a copy of the children, so that removing them here and the nested calls adding
        // promoted nodes to this source cannot break the walk (ConcurrentModificationException).
        Iterator<MenuNode> it = new ArrayList<>(source.children).iterator();

        while (it.hasNext()) {
            CourseMenuItem child = (CourseMenuItem) it.next();

            if (child.isLesson()) {
                if (!counting) {
                    source.children.remove(child);
                }

            } else if (child.isSection()) {
                // Sections at level 0 stay where they are, with their contents untouched.
                if (child.level != 0) {
                    source.children.remove(child);
                    transferNodes(source, child, counting);
                }
            } else {
                if (child.canPromote()) {
                    if (source.level != 0) {
                        child.level--;
                        // From the top-level call in assignIndexes, parent is null, so the node
                        // only drops a level and stays in its section.
                        if (parent != null) {
                            child.parent = parent;
                            parent.children.add(child);
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns a new list with the leaves and folders in input order. The given list is left as it
     * was.
     */
    public static <T extends MenuNode> ArrayList<T> filterVisible(ArrayList<T> nodes) {
        ArrayList<T> result = new ArrayList<>();

        for (T node : nodes) {
            if (node.isLeaf() || node.isFolder()) {
                result.add(node);
            }
        }

        return result;
    }

    /**
     * Keeps a lesson when it has no media or its media is available. Keeps any other node only if
     * at least one descendant survives, and replaces that node's children with the pruned list.
     * The given parent's own children list is not reassigned.
     */
    public static ArrayList<MenuNode> collectVisibleChildren(CourseMenuItem parent) {
        ArrayList<MenuNode> result = new ArrayList<>();

        for (MenuNode node : parent.children) {
            CourseMenuItem item = (CourseMenuItem) node;

            if (item.isLesson()) {
                if (item.media == null || item.media.isAvailable()) {
                    result.add(item);
                }

            } else {
                ArrayList<MenuNode> children = collectVisibleChildren(item);
                if (!children.isEmpty()) {
                    item.children = children;
                    result.add(item);
                }
            }
        }

        return result;
    }

    /**
     * The first pass removes hidden lessons, numbers the remaining top-level items 0, 1, 2 and so
     * on, and flattens each section. The second pass gives each direct child its group's position
     * and an index from 0. For example, [hidden lesson, section, lesson] becomes section 0 and
     * lesson 1.
     */
    public static void assignIndexes(ArrayList<CourseMenuItem> items, boolean counting) {

        int idx = 0;
        Iterator<CourseMenuItem> iterator = items.iterator();

        while (iterator.hasNext()) {
            CourseMenuItem item = iterator.next();

            // Removing through the iterator is the only way to delete during this loop without a
            // ConcurrentModificationException.
            if (item.isLesson() && item.media != null && item.media.isHidden()) {
                iterator.remove();
                continue;
            }

            item.groupPosition = idx;
            idx++;

            if (item.isSection()) {
                transferNodes(null, item, counting);
            }
        }

        for (CourseMenuItem item : items) {
            int childIdx = 0;
            for (MenuNode node : item.children) {
                CourseMenuItem child = (CourseMenuItem) node;
                child.groupPosition = item.groupPosition;
                child.positionInGroup = childIdx;
                childIdx++;
            }
        }
    }

    /**
     * Returns true only when the stored lessons were replaced. An empty parse, or a list equal to
     * what is stored, returns false and leaves the database untouched.
     */
    public static boolean saveLessonList(int courseId,
                                         int seriesId,
                                         int bookId,
                                         Pair<String, Map<String, String>> data) {
        List parsed = ResponseParser.parseLessonList(data);

        if (!com.blankj.utilcode.util.CollectionUtils.isNotEmpty(parsed)) {
            return false;
        }

        CourseLessonDao dao = BaseDatabase.getInstance(BaseApplication.instance).courseLessonDao();
        List saved = dao.findLessons(courseId, seriesId, bookId);

        // Both lists are sorted so that equals compares them element by element regardless of
        // order. This requires the elements to be Comparable, or sort throws ClassCastException.
        Collections.sort(parsed);
        Collections.sort(saved);

        if (saved.equals(parsed)) {
            return false;
        }

        dao.deleteLessons(courseId, seriesId, bookId);
        dao.insertAll(parsed);
        return true;
    }

    /**
     * Returns {downloadCount, validCount} after removing hidden top-level lessons and renumbering
     * groups. Unlike assignIndexes, positionInGroup runs through one counter in depth-first order
     * across up to three levels below a group. For example, child X with subs Y and Z gets X 0, Y
     * 1, Z 2.
     */
    public static int[] countItems(ArrayList<CourseMenuItem> items) {

        int groupIdx = 0;
        Iterator<CourseMenuItem> it = items.iterator();

        while (it.hasNext()) {
            CourseMenuItem item = it.next();

            if (item.isLesson() && item.media != null && item.media.isHidden()) {
                it.remove();
                continue;
            }

            item.groupPosition = groupIdx;
            groupIdx++;
        }

        int downloadCount = 0;
        int validCount = 0;

        for (CourseMenuItem item : items) {
            // An entry counts as downloaded when it is playable or a book, and is also enabled and
            // downloaded.
            if ((item.isPlayable() || item.isBook()) && item.isEnabled() && item.isDownloaded()) {
                downloadCount++;
            }

            if (item.isLesson() && item.isEnabled()) {
                validCount++;
            }

            int childIdx = 0;
            for (MenuNode node : item.children) {
                CourseMenuItem child = (CourseMenuItem) node;

                if ((child.isPlayable() || child.isBook()) && child.isEnabled() && child.isDownloaded()) {
                    downloadCount++;
                }

                if (child.isLesson() && child.isEnabled()) {
                    validCount++;
                }

                child.groupPosition = item.groupPosition;
                child.positionInGroup = childIdx;
                childIdx++;

                for (MenuNode subNode : child.children) {
                    CourseMenuItem sub = (CourseMenuItem) subNode;

                    if ((sub.isPlayable() || sub.isBook()) && sub.isEnabled() && sub.isDownloaded()) {
                        downloadCount++;
                    }

                    if (sub.isLesson() && sub.isEnabled()) {
                        validCount++;
                    }

                    sub.groupPosition = item.groupPosition;
                    sub.positionInGroup = childIdx;
                    childIdx++;

                    // The fourth level adds only to validCount and never to downloadCount.
                    for (MenuNode leafNode : sub.children) {
                        CourseMenuItem leaf = (CourseMenuItem) leafNode;
                        if (leaf.isLesson() && leaf.isEnabled()) {
                            validCount++;
                        }

                        leaf.groupPosition = item.groupPosition;
                        leaf.positionInGroup = childIdx;
                        childIdx++;
                    }
                }
            }
        }

        return new int[]{downloadCount, validCount};
    }

    /**
     * Compares each pair once, in O(n²). A node is attached under whichever other node's id equals
     * its parentId, and both directions are checked because the parent may come earlier or later
     * in the list. For example, with a(id 1) and b(parentId 1), b is added to a's children. With
     * duplicate ids, a node can be added to several parents, and its parent field keeps the last
     * match.
     */
    public static <T extends MenuNode> void linkParents(List<T> nodes) {
        int count = nodes.size();

        for (int i = 0; i < count; i++) {
            T current = nodes.get(i);

            for (int j = i + 1; j < count; j++) {
                T next = nodes.get(j);

                if (current.parentId == next.id) {
                    next.children.add(current);
                    current.parent = next;
                } else if (next.parentId == current.id) {
                    current.children.add(next);
                    next.parent = current;
                }
            }
        }
    }

    /**
     * Returns false as soon as any leaf below item has media with unlockLevel at or below level,
     * and true otherwise. An item with no children returns true. Leaves without media, and
     * children that are not CourseMenuItem, are skipped. For example, at level 3 a leaf with
     * unlockLevel 2 gives false, while one with unlockLevel 5 does not.
     */
    public static boolean hasPlayableChild(CourseMenuItem item, int level) {
        if (item.children.isEmpty()) {
            return true;
        }

        boolean res = true;

        for (MenuNode child : item.children) {
            if (!(child instanceof CourseMenuItem)) {
                continue;
            }

            CourseMenuItem sub = (CourseMenuItem) child;
            if (sub.hasChildren()) {
                res = hasPlayableChild(sub, level);
                if (!res) {
                    break;
                }

            } else {
                if (sub.media == null) {
                    continue;
                }
                if (sub.media.unlockLevel <= level) {
                    res = false;
                    break;
                }
            }
        }

        return res;
    }
}
