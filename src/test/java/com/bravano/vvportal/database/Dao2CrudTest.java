package com.bravano.vvportal.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bravano.vvportal.database.dao2.AssignmentActionDao;
import com.bravano.vvportal.database.dao2.PointRecordDao;
import com.bravano.vvportal.database.dao2.SendUserTagDao;
import com.bravano.vvportal.database.entity.AssignmentAction;
import com.bravano.vvportal.database.entity.PointRecord;
import com.bravano.vvportal.database.helper.connection.DatabaseManager;
import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.shop.UserTag;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class Dao2CrudTest {
    private DbConnection conn;

    @Before
    public void open() {
        conn = DatabaseManager.getInstance().openDatabase();
    }

    @After
    public void close() {
        DatabaseManager.getInstance().closeDatabase();
    }

    @Test
    public void assignmentActionIsOneRowPerAssignmentAndUser() {
        AssignmentActionDao dao = AssignmentActionDao.getInstance();
        AssignmentAction fresh = dao.queryAction(conn, 4, 9);
        assertEquals(0, fresh.actionCount);
        assertTrue(fresh.actionTime > 0);

        dao.saveAction(conn, new AssignmentAction(4, 1, 100L, 1, 5, 50L, 9));
        dao.saveAction(conn, new AssignmentAction(4, 2, 200L, 2, 6, 50L, 9));
        dao.saveAction(conn, new AssignmentAction(4, 7, 300L, 1, 1, 60L, 8));

        AssignmentAction stored = dao.queryAction(conn, 4, 9);
        assertEquals(2, stored.actionCount);
        assertEquals(200L, stored.actionTimeLast);
        assertEquals(6, stored.actionPointLast);
        assertEquals(7, dao.queryAction(conn, 4, 8).actionCount);
    }

    @Test
    public void pointRecordsAppendAndClear() {
        PointRecordDao dao = PointRecordDao.getInstance();
        dao.savePointRecords(conn, Arrays.asList(new PointRecord(9, 30, 4), new PointRecord(9, 12, 5)));

        List<PointRecord> list = dao.queryPointRecords(conn);
        assertEquals(2, list.size());
        assertEquals(9, list.get(1).userId);
        assertEquals(12, list.get(1).point);
        assertEquals(5, list.get(1).assignmentId);

        dao.clearPointRecords(conn);
        assertTrue(dao.queryPointRecords(conn).isEmpty());
    }

    @Test
    public void userTagsAreKeptUntilCleared() {
        SendUserTagDao dao = SendUserTagDao.getInstance();
        dao.saveUserTag(conn, new UserTag(9, 40, 2));
        dao.saveUserTag(conn, new UserTag(9, 40, 2));

        List<UserTag> tags = dao.queryUserTags(conn);
        assertEquals(2, tags.size());
        assertEquals(40, tags.get(0).serviceId);
        assertEquals(2, tags.get(0).serviceType);

        dao.clearUserTags(conn);
        assertTrue(dao.queryUserTags(conn).isEmpty());
    }
}
