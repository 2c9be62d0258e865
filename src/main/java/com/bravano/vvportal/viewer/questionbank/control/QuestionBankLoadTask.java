/*
 * Loads a book item in the background and, when asked, the current user's saved answer states,
 * questions and notes or indexes, then hands them to a listener on the main thread. doInBackground
 * reads both databases and always returns a LoadResult, though any of its fields may be null;
 * onPostExecute stores it and notifies. setListener can attach a listener later and get the stored
 * result replayed, and passing null detaches the listener without cancelling the task.
 */
package com.bravano.vvportal.viewer.questionbank.control;

import android.os.AsyncTask;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.database.dao.course.CourseDao;
import com.bravano.vvportal.database.dao2.CourseCardRepository;
import com.bravano.vvportal.database.helper.connection.CourseDbConnection;
import com.bravano.vvportal.database.helper.connection.CourseDbHolder;
import com.bravano.vvportal.database.helper.connection.DatabaseManager;
import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.database.dao.UserSession;
import com.bravano.vvportal.epubx.activity.model.CopyTextItem;
import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.qr.ItemTypes;
import com.bravano.vvportal.viewer.questionbank.data.repository.QuestionAnswerRepository;
import com.bravano.vvportal.viewer.questionbank.data.repository.QuestionRepository;
import com.bravano.vvportal.viewer.questionbank.data.model.QuestionBank;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class QuestionBankLoadTask extends AsyncTask<Void, Void, QuestionBankLoadTask.LoadResult> {
    /**
     * Replaceable through setListener; while null, a finished load notifies no one.
     */
    private LoadListener listener;

    private final int sourceId;
    private final int type;
    /**
     * When false, only the book item is loaded and all user-specific results stay null.
     */
    private final boolean flag;

    /**
     * Set in onPostExecute so setListener knows a result is ready to replay.
     */
    private boolean loaded;
    private LoadResult result;

    public QuestionBankLoadTask(LoadListener listener, int sourceId, int type, boolean flag) {
        this.listener = listener;
        this.sourceId = sourceId;
        this.type = type;
        this.flag = flag;
    }

    private void notifyListener() {
        // Copied to a local so the null check and the call use the same listener.
        LoadListener listener = this.listener;
        if (listener != null && result != null)
            listener.onQuestionBankLoaded(result.bookInfo, type, flag, result.checkedMap, result.answerMap, result.selectionItems, result.selectionIndexes);
    }

    @Override
    protected LoadResult doInBackground(Void... voids) {
        CourseDbConnection db = CourseDbHolder.getInstance().openDatabase();
        DbConnection dbC = DatabaseManager.getInstance().openDatabase();
        ArrayList<CopyTextItem> selection = null;
        ArrayList<Integer> indexes = null;
        HashMap<Integer, Boolean> checkedMap = null;
        HashMap<String, QuestionBank> answerMap = null;
        BookItem bookInfo = null;
        try {
            // Any exception from here on is printed and swallowed, leaving the remaining results
            // null; finally closes both databases either way.
            bookInfo = CourseCardRepository.getInstance().getBookItem(dbC, db, sourceId);
            CourseDao.getInstance().saveBookItem(db, bookInfo);

            // User data needs a logged-in user; without one only the book item comes back.
            if (flag && BaseApplication.instance.getCurrentUser() != null) {
                int userId = BaseApplication.instance.getCurrentUser().id;
                // Stores sourceId in the session as a side effect of loading.
                UserSession.setCurrentSourceId(sourceId);
                // Notes load for one group of types and indexes for another; a type in neither
                // group leaves both null.
                if (ItemTypes.isBookType1(type)) {
                    selection = CourseDao.getInstance().queryNoteItems(db, sourceId, userId);
                } else if (ItemTypes.isType0Or12(type)) {
                    indexes = CourseDao.getInstance().queryIndexes(db, sourceId, userId);
                }
                checkedMap = QuestionAnswerRepository.getInstance().queryAnswerStates(db, sourceId, userId);
                answerMap = QuestionRepository.getInstance().queryQuestions(db, sourceId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DatabaseManager.getInstance().closeDatabase();
            CourseDbHolder.getInstance().closeDatabase();
        }
        return new LoadResult(bookInfo, checkedMap, answerMap, selection, indexes);
    }

    @Override
    protected void onPostExecute(LoadResult result) {
        loaded = true;
        this.result = result;
        notifyListener();
    }

    /**
     * If the load already finished, the new listener is notified at once with the stored result;
     * otherwise it waits for onPostExecute.
     */
    public void setListener(LoadListener listener) {
        this.listener = listener;
        if (loaded)
            notifyListener();
    }

    public interface LoadListener {
        void onQuestionBankLoaded(BookItem bookInfo, int type, boolean iNeedAll, HashMap<Integer, Boolean> checkedMap, HashMap<String, QuestionBank> answerMap, List<CopyTextItem> noteItems, List<Integer> indexItems);
    }

    /**
     * Final-field holder that carries the background results to onPostExecute.
     */
    static class LoadResult {
        private final BookItem bookInfo;
        private final HashMap<Integer, Boolean> checkedMap;
        private final HashMap<String, QuestionBank> answerMap;
        private final List<CopyTextItem> selectionItems;
        private final List<Integer> selectionIndexes;

        public LoadResult(BookItem bookInfo, HashMap<Integer, Boolean> checkedMap, HashMap<String, QuestionBank> answerMap, List<CopyTextItem> selectionItems, List<Integer> selectionIndexes) {
            this.bookInfo = bookInfo;
            this.checkedMap = checkedMap;
            this.answerMap = answerMap;
            this.selectionItems = selectionItems;
            this.selectionIndexes = selectionIndexes;
        }
    }
}
