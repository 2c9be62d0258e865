/*
 * Static helpers that keep question-bank answer state in step between page boxes, a per-page
 * checked map, the course database and the event bus. Answers are judged by computeCheckedStates,
 * addAnswer or syncSelectionItems, which set the bank's loaded and allChecked flags, and
 * refreshCheckState runs that judgement once per bank until loaded is cleared. Box work moves to
 * the computation scheduler and UI calls return to the main thread, while database writes run
 * either on the caller's thread or on the application executor. updateAnswerState ends by posting
 * a PageLinkEvent, the event type hideQuestionBoxes takes to re-check and refresh type 7 boxes.
 */
package com.bravano.vvportal.viewer.questionbank.control;

import android.annotation.SuppressLint;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.database.helper.connection.CourseDbConnection;
import com.bravano.vvportal.database.helper.connection.CourseDbHolder;
import com.bravano.vvportal.logs.AppLogger;
import com.bravano.vvportal.screen.ScreenHelper;
import com.bravano.vvportal.viewer.pdf.mediacontroll.ui.PageBox;
import com.bravano.vvportal.viewer.questionbank.QuestionSelectionItem;
import com.bravano.vvportal.viewer.questionbank.data.repository.QuestionAnswerRepository;
import com.bravano.vvportal.viewer.questionbank.data.repository.QuestionBankStore;
import com.bravano.vvportal.viewer.questionbank.data.model.QuestionAnswer;
import com.bravano.vvportal.viewer.questionbank.data.model.QuestionBank;
import com.bravano.vvportal.viewer.questionbank.data.model.UserAnswer;
import com.bravano.vvportal.pagebox.control.event.CheckStateEvent;
import com.bravano.vvportal.pagebox.control.event.PageChangedEvent;
import com.bravano.vvportal.pagebox.control.event.PageLinkEvent;
import com.bravano.vvportal.pagebox.control.state.PageBoxState;
import com.bravano.vvportal.viewer.questionbank.event.QuestionBankUpdate;
import com.bravano.vvportal.viewer.questionbank.event.QuestionTarget;
import com.bravano.vvportal.link.PageLinkChecker;

import org.greenrobot.eventbus.EventBus;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

public class QuestionBankHelper {
    /**
     * Queues the answer write on the application executor so callers never wait on the database;
     * the connection is closed in finally, and any failure is only printed.
     */
    private static void updateAnswerInBackground(final int sourceId, final int pageId, final int userId, final boolean checked) {
        BaseApplication.instance.executor.execute(() -> {
            CourseDbConnection conn = CourseDbHolder.getInstance().openDatabase();
            try {
                QuestionAnswerRepository.getInstance().updateAnswer(conn, sourceId, pageId, userId, checked);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                CourseDbHolder.getInstance().closeDatabase();
            }
        });
    }

    /**
     * Records a typed answer, trimmed, and marks it correct only when it matches the first answer
     * flagged correct, ignoring case. Example: answers ["Paris" unflagged, "paris" flagged] and
     * input " PARIS " give checked true. If no answer is flagged it stays false.
     */
    public static void addAnswer(QuestionBank bank, String answer) {
        answer = answer.trim();
        UserAnswer userAnswer = new UserAnswer(bank.sourceId, bank.pageId, answer, false, 0, BaseApplication.instance.getCurrentUser().id, true);
        if (!bank.answers.isEmpty()) {
            for (int i = 0; i < bank.answers.size(); ++i) {
                QuestionAnswer a = bank.answers.get(i);
                if (a.checked) {
                    // Only the first flagged answer is compared, and its text is not trimmed,
                    // unlike the user's.
                    userAnswer.checked = a.text.equalsIgnoreCase(userAnswer.text);
                    break;
                }
            }
        }
        // The answer is appended to earlier ones, yet allChecked reflects this answer alone and
        // overwrites any previous result.
        bank.checkState.userAnswers.add(userAnswer);
        bank.checkState.loaded = true;
        bank.checkState.allChecked = userAnswer.checked;
    }

    /**
     * Posts the check state for event.page once onPageSelected has gathered the link pages of type
     * 7 boxes; success is false when no such box was found, and checked is then false too.
     */
    private static void postPageState(int[] selection, PageBoxState state, PageChangedEvent event) {
        Boolean checked = false;
        boolean success = selection[0] != -1 || selection[1] != -1;
        if (success) {
            int idx = 0;
            if (ScreenHelper.isLandscape() && !state.singlePage
                    && event.page != selection[idx++] && event.page != selection[idx]) {/*横屏并且是双页时需要判断，否则取 event.page 对应的选择情况*/
                // In landscape two-page mode, when event.page matches neither recorded link page,
                // only the second page takes the current page's value; any other page stays false.
                if (event.page == state.secondPage) checked = state.checkedMap.get(state.currentPage);
            } else {
                checked = state.checkedMap.get(event.page);
            }
        }
        // A page with no entry in checkedMap counts as unchecked.
        if (checked == null) checked = false;
        EventBus.getDefault().post(new CheckStateEvent(event.sourceId, success, checked));
    }

    /**
     * Ignores events for other sources, collects the distinct page numbers of type 7 boxes on the
     * computation scheduler and posts the CheckStateEvent on completion. If recordPageLink throws,
     * the error is logged and no event is posted, because onComplete is never reached.
     */
    @SuppressLint("CheckResult")
    public static void onPageSelected(int sourceId, PageChangedEvent event, ArrayList<PageBox> boxes, PageBoxState state) {
        if (event.sourceId != sourceId) return;
        // Two link page slots; -1 marks an empty slot.
        int[] selection = {-1, -1};
        Flowable.<PageBox>create(emitter -> {
            for (PageBox box : boxes)
                if (box.info.type == 7) emitter.onNext(box);
            emitter.onComplete();
        }, BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.computation())
                .subscribe(box -> recordPageLink(box, selection), AppLogger::logError, () -> postPageState(selection, state, event));
    }

    /**
     * 此方法对 userAnswers 进行更新，更新 checked，resolved 两个字段
     *
     * @return boolean[0]: 始终为true
     * boolean[1]: 填空题有作答正确时为true；其他题型如果所有用户作答的选项逐一匹配题库答案，并且全部答对，则为true
     */
    public static boolean[] computeCheckedStates(int type, ArrayList<QuestionAnswer> answers, ArrayList<UserAnswer> userAnswers) {
        // Number of answers flagged correct; not counted for type 4, which compares text with the
        // first answer instead.
        int correct = 0;
        if (type != 4) {
            for (QuestionAnswer a : answers) if (a.checked) ++correct;
        }
        for (UserAnswer ua : userAnswers) {
            // Answers already resolved keep their checked value, so repeated calls only judge new
            // answers.
            if (ua.resolved) continue;
            try {
                if (answers.isEmpty()) {
                    ua.checked = false;
                } else {
                    // Type 4 matches trimmed text, ignoring case, against the first answer, and
                    // only when that answer is flagged correct.
                    if (type == 4) {
                        final QuestionAnswer qa = answers.get(0);
                        if (qa.checked) {
                            ua.checked = qa.text.trim().equalsIgnoreCase(ua.text.trim());
                        } else {
                            ua.checked = false;
                        }
                    } else {
                        // Other types read correctness from the answer at the user's index; an
                        // index outside the list lands in the catch and counts as wrong.
                        ua.checked = answers.get(ua.index).checked;
                    }
                }
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
                ua.checked = false;
            }
            ua.resolved = true;
        }
        int userSelected = 0;
        int userCorrect = 0;
        boolean filledBlank = false;
        // Counts every user answer, including ones resolved in earlier calls; for type 4 a single
        // correct answer is enough and the loop stops.
        for (UserAnswer ua : userAnswers) {
            if (ua.checked) {
                if (type == 4) {
                    filledBlank = true;
                    break;
                }
                ++userCorrect;
            }
            ++userSelected;
        }
        // Otherwise all three counts must agree: with 2 correct answers, picking both gives 2, 2,
        // 2 and true, one extra wrong pick makes userSelected 3 and false, and zero correct
        // answers always gives false.
        return new boolean[]{
                true, type == 4 ?
                filledBlank : (correct != 0 && userCorrect == correct && userSelected == correct)};
    }

    /**
     * Turns on-screen choices into user answers, assuming selectionItems lines up index by index
     * with bank.answers; a longer item list throws IndexOutOfBoundsException and a text mismatch
     * throws IllegalStateException.
     */
    public static void syncSelectionItems(QuestionBank bank, ArrayList<QuestionSelectionItem> selectionItems) {
        int selectedCorrect = 0;
        for (int i = 0, size = selectionItems.size(); i < size; ++i) {
            QuestionSelectionItem item = selectionItems.get(i);
            QuestionAnswer answer = bank.answers.get(i);
            if (answer.checked) ++selectedCorrect;
            if (item.selected) {
                if (!answer.text.equalsIgnoreCase(item.answer.text)) throw new IllegalStateException();
                UserAnswer ua = new UserAnswer(bank.sourceId, bank.pageId, item.answer.text, answer.checked, answer.index, BaseApplication.instance.getCurrentUser().id, true);
                bank.checkState.userAnswers.add(ua);
            }
        }
        // Counts include user answers already in the list before this call, since new ones are
        // appended.
        int selectionSize = bank.checkState.userAnswers.size();
        int userSelectedCorrect = 0;
        for (UserAnswer a : bank.checkState.userAnswers) if (a.checked) ++userSelectedCorrect;
        // Same rule as computeCheckedStates: at least one correct answer, and the user picked
        // exactly the correct ones.
        boolean isAllChecked = selectedCorrect != 0 && userSelectedCorrect == selectedCorrect
                && selectionSize == selectedCorrect;
        bank.checkState.loaded = true;
        bank.checkState.allChecked = isAllChecked;
    }

    public static void refreshCheckState(QuestionBank bank) {
        // After one computation loaded is always true, since states[0] is always true, so later
        // calls return here.
        if (bank == null || bank.checkState.loaded) return;
        boolean[] states = computeCheckedStates(bank.type, bank.answers, bank.checkState.userAnswers);
        bank.checkState.loaded = states[0];
        bank.checkState.allChecked = states[1];
    }

    @SuppressLint("CheckResult")
    public static void markSelectedBoxes(QuestionTarget target, ArrayList<PageBox> boxes) {
        // Filtering runs on the computation scheduler and setCurrentPage on the main thread; only
        // type 7 boxes whose bank has the target's sourceId move to target.page.
        Flowable.fromIterable(boxes).subscribeOn(Schedulers.computation())
                .filter(box -> box.info.type == 7 && box.info.questionBank != null && box.info.questionBank.sourceId == target.sourceId)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(box -> box.setCurrentPage(target.page), AppLogger::logError);
    }

    /**
     * Refreshes only the first box whose bank equals the updated one; boxes without a bank are
     * skipped.
     */
    public static void removeSelection(QuestionBankUpdate update, ArrayList<PageBox> boxes) {
        for (PageBox box : boxes) {
            final QuestionBank b = box.info.questionBank;
            if (b != null && b.equals(update.questionBank)) {
                box.refresh();
                break;
            }
        }
    }

    @SuppressLint("CheckResult")
    public static void hideQuestionBoxes(int sourceId, PageLinkEvent event, ArrayList<PageBox> boxes, PageBoxState state) {
        // The link event names the page whose answer changed; other pages' boxes stay as they are.
        if (event.page != state.currentPage) return;
        // PageBoxRefresher recomputes and saves each bank on the computation scheduler, keeping
        // database writes off the main thread; refresh then runs on the main thread.
        Flowable.fromIterable(boxes).subscribeOn(Schedulers.computation())
                .filter(box -> box.info.type == 7)
                .map(box -> (PageBox) PageBoxRefresher.INSTANCE.apply(box))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(PageBox::refresh, AppLogger::logError);
    }

    public static void postSelectionEvent(int sourceId, int pageId) {
        EventBus.getDefault().post(new PageChangedEvent(sourceId, pageId));
    }

    public static void updateAnswerState(boolean needUpdateSecond, boolean prev, PageBoxState state, boolean checked) {
        // The spread's second page gets the same value only when the caller asks for it, prev is
        // false and PageLinkChecker accepts that page.
        if (needUpdateSecond && !prev && PageLinkChecker.isLinkable(state.pageType, state.secondPage, state.doublePage)) {
            state.checkedMap.put(state.secondPage, checked);
            updateAnswerInBackground(state.sourceId, state.secondPage,
                    BaseApplication.instance.getCurrentUser().id, checked);
        }
        // The map changes at once while the database write is only queued, so checkedMap can show
        // a value before it is stored.
        state.checkedMap.put(state.currentPage, checked);
        updateAnswerInBackground(state.sourceId, state.currentPage,
                BaseApplication.instance.getCurrentUser().id, checked);
        EventBus.getDefault().post(new PageLinkEvent(state.currentPage));
    }

    /**
     * Adds a page number to the two link slots: repeats are ignored, a new number fills the next
     * empty slot, a third distinct number throws. Example: pages 5, 5, 6 leave {5, 6}; a later 7
     * throws IllegalArgumentException.
     */
    private static void recordPageLink(PageBox box, int[] info) {
        int pageId = box.info.pageNumber;
        if (info[0] == -1) info[0] = pageId;
        else if (info[0] != pageId) {
            if (info[1] == -1) info[1] = pageId;
            else if (info[1] != pageId)
                throw new IllegalArgumentException("一页的 link 有 3 个页码");
        }
    }

    public static void saveQuestionBank(final QuestionBank bank) {
        // Writes synchronously on the caller's thread; save failures reach the caller, while
        // finally still closes the database.
        CourseDbConnection conn = CourseDbHolder.getInstance().openDatabase();
        try {
            QuestionBankStore.getInstance().save(conn, bank);
        } finally {
            CourseDbHolder.getInstance().closeDatabase();
        }
    }
}
