/*
 * Checks how QuestionBankHelper grades answers, saves a question bank to the course database, and
 * reports a page's check state on the EventBus. The first test grades a typed answer, saves the
 * bank, and reads it back through QuestionRepository. The second calls computeCheckedStates
 * directly for a fill-in question and a multi-choice question. The third selects pages and catches
 * the resulting CheckStateEvent with a registered subscriber. @Before sets a current user before
 * each test.
 */
package com.bravano.vvportal.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.database.helper.connection.CourseDbConnection;
import com.bravano.vvportal.database.helper.connection.CourseDbHolder;
import com.bravano.vvportal.model.UserInfo;
import com.bravano.vvportal.pagebox.control.data.model.PageBoxInfo;
import com.bravano.vvportal.pagebox.control.event.CheckStateEvent;
import com.bravano.vvportal.pagebox.control.event.PageChangedEvent;
import com.bravano.vvportal.pagebox.control.state.PageBoxState;
import com.bravano.vvportal.viewer.pdf.mediacontroll.ui.PageBox;
import com.bravano.vvportal.viewer.questionbank.control.QuestionBankHelper;
import com.bravano.vvportal.viewer.questionbank.data.model.QuestionAnswer;
import com.bravano.vvportal.viewer.questionbank.data.model.QuestionBank;
import com.bravano.vvportal.viewer.questionbank.data.model.UserAnswer;
import com.bravano.vvportal.viewer.questionbank.data.repository.QuestionRepository;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class QuestionBankTest {

    @Before
    public void signIn() {
        BaseApplication.instance.setCurrentUser(new UserInfo(7, 1, 1, 0L, 0, "m", "t", "n", "acc", "", "", "",
                0, 0, 0L, 0, "", 0, 0L, 0L, "", 0L));
    }

    @Test
    public void fillInAnswerIsGradedSavedAndReadBack() {
        QuestionBank bank = new QuestionBank(40, 3, 4);
        bank.answers.add(new QuestionAnswer("Paris", true, 0));
        // The typed " paris ", with spaces and in lower case, still matches the stored answer
        // "Paris", so grading trims the text and ignores case.
        QuestionBankHelper.addAnswer(bank, " paris ");
        assertTrue(bank.checkState.allChecked);
        // saveQuestionBank writes the bank. The read below opens its own connection and closes it
        // afterwards.
        QuestionBankHelper.saveQuestionBank(bank);

        CourseDbConnection db = CourseDbHolder.getInstance().openDatabase();
        HashMap<String, QuestionBank> read = QuestionRepository.getInstance().queryQuestions(db, 40);
        CourseDbHolder.getInstance().closeDatabase();
        // Banks come back keyed by the second constructor value as a string, "3" here, for source
        // 40.
        QuestionBank back = read.get("3");
        assertEquals("Paris", back.answers.get(0).text);
        // One typed answer was added, so exactly one user answer is stored, and it keeps its
        // checked state.
        assertEquals(1, back.checkState.userAnswers.size());
        assertTrue(back.checkState.userAnswers.get(0).checked);
    }

    @Test
    public void everyFillInAnswerIsGradedAndChoicesMustAllBeRight() {
        ArrayList<QuestionAnswer> blank = new ArrayList<>(Arrays.asList(new QuestionAnswer("sea", true, 0)));
        ArrayList<UserAnswer> typed = new ArrayList<>(Arrays.asList(
                new UserAnswer(1, 1, "lake", false, 0, 7, false), new UserAnswer(1, 1, "Sea", false, 0, 7, false)));
        // "lake" is wrong and "Sea" matches "sea" ignoring case. Element 1 is still true, and the
        // matching answer is marked both checked and resolved.
        assertTrue(QuestionBankHelper.computeCheckedStates(4, blank, typed)[1]);
        assertTrue(typed.get(1).checked && typed.get(1).resolved);

        ArrayList<QuestionAnswer> options = new ArrayList<>(Arrays.asList(
                new QuestionAnswer("A", true, 0), new QuestionAnswer("B", false, 1), new QuestionAnswer("C", true, 2)));
        ArrayList<UserAnswer> right = new ArrayList<>(Arrays.asList(
                new UserAnswer(1, 2, "A", false, 0, 7, false), new UserAnswer(1, 2, "C", false, 2, 7, false)));
        // With A and C right and B wrong, choosing exactly A and C gives true. Adding B makes it
        // false, so one wrong choice among the right ones fails the question.
        assertTrue(QuestionBankHelper.computeCheckedStates(1, options, right)[1]);
        right.add(new UserAnswer(1, 2, "B", false, 1, 7, false));
        assertFalse(QuestionBankHelper.computeCheckedStates(1, options, right)[1]);
    }

    /**
     * Collects CheckStateEvents in a queue of four; add throws IllegalStateException if a fifth
     * arrives before any is taken.
     */
    public static class Events {
        final BlockingQueue<CheckStateEvent> received = new ArrayBlockingQueue<>(4);

        @Subscribe
        public void onCheckState(CheckStateEvent event) {
            received.add(event);
        }
    }

    @Test
    public void checkStateEventCarriesThePageResult() throws InterruptedException {
        PageBoxState state = new PageBoxState();
        state.sourceId = 40;
        state.currentPage = 5;
        // Page 5 is recorded as checked in the state, and it is the page the first selection below
        // moves to.
        state.checkedMap.put(5, true);
        ArrayList<PageBox> boxes = new ArrayList<>(Arrays.asList(
                new PageBox(BaseApplication.instance, new PageBoxInfo(7, 5, new QuestionBank(40, 5, 1)))));
        Events events = new Events();
        EventBus.getDefault().register(events);
        try {
            // Selecting page 5 with its box present yields success, and checked comes from the
            // state's entry.
            QuestionBankHelper.onPageSelected(40, new PageChangedEvent(40, 5), boxes, state);
            // poll waits up to five seconds and returns null on timeout, which then fails with a
            // NullPointerException at event.success.
            CheckStateEvent event = events.received.poll(5, TimeUnit.SECONDS);
            assertTrue(event.success && event.checked);

            // Page 6 has no entry in checkedMap and no boxes are passed, so the event reports
            // neither success nor checked.
            QuestionBankHelper.onPageSelected(40, new PageChangedEvent(40, 6), new ArrayList<>(), state);
            event = events.received.poll(5, TimeUnit.SECONDS);
            assertFalse(event.success || event.checked);
        } finally {
            // Unregistering in finally keeps this subscriber from receiving events posted by later
            // tests.
            EventBus.getDefault().unregister(events);
        }
    }
}
