package com.bravano.vvportal.training;

import android.util.Pair;

import androidx.lifecycle.MutableLiveData;

import com.blankj.utilcode.util.GsonUtils;
import com.bravano.vvportal.BaseViewModel;
import com.bravano.vvportal.logs.AppLogger;
import com.bravano.vvportal.response2.ApiRequests;
import com.bravano.vvportal.training.datasource.UserGradeBeanResp;
import com.bravano.vvportal.training.datasource.UserGradeTrainingBean;
import com.bravano.vvportal.training.datasource.UserGradeTrainingWithLessons;
import com.bravano.vvportal.training.datasource.UserGradeWithTrainingsAndLessons;

import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The classes the user learns in with their trainings (the learn tab's class list), and the same
 * trainings as one list for the organisation page. Shared through the activity; both lists come
 * from one user-grade request.
 */
public class TrainingViewModel extends BaseViewModel {
    private final MutableLiveData<List<UserGradeWithTrainingsAndLessons>> classrooms = new MutableLiveData<>();
    private final MutableLiveData<List<UserGradeTrainingWithLessons>> gradeTrainings = new MutableLiveData<>();

    public MutableLiveData<List<UserGradeWithTrainingsAndLessons>> getClassrooms() {
        return classrooms;
    }

    public MutableLiveData<List<UserGradeTrainingWithLessons>> getGradeTrainings() {
        return gradeTrainings;
    }

    /** refresh false keeps a list already loaded; true (pull-to-refresh) asks the server again. */
    public void loadClassrooms(boolean refresh) {
        // A null value means never loaded. postUnchanged keeps null as null, so after a failed
        // first load the next call asks again.
        if (refresh || classrooms.getValue() == null) {
            requestGrades();
        }
    }

    /** The trainings of the user's classes; the user is the one the request is signed for. */
    public void loadGradeTrainings(boolean refresh, int userId) {
        // Both lists come from the same request, so loading this one also refreshes the classes.
        if (refresh || gradeTrainings.getValue() == null) {
            requestGrades();
        }
    }

    /**
     * Without network, or when the request or its answer fails, the lists are posted again as
     * they were, so a running refresh ends and the list shown stays.
     */
    private void requestGrades() {
        if (!ApiRequests.isNetworkAvailable()) {
            postUnchanged();
            return;
        }
        try {
            // The callbacks run on the io thread, which is why every update is posted rather than
            // set.
            ApiRequests.getUserGradeAndCourse().subscribeOn(Schedulers.io()).subscribe(this::onGradesLoaded, e -> {
                AppLogger.logError(e);
                postUnchanged();
            });
        } catch (Exception e) {
            AppLogger.logError(e);
            postUnchanged();
        }
    }

    private void postUnchanged() {
        // Posting the same value still notifies observers, and that is what ends a running
        // pull-to-refresh.
        classrooms.postValue(classrooms.getValue());
        gradeTrainings.postValue(gradeTrainings.getValue());
    }

    private void onGradesLoaded(Pair<String, Map<String, String>> pair) {
        List<UserGradeWithTrainingsAndLessons> grades = parseGrades(pair);
        if (grades == null) {
            postUnchanged();
            return;
        }
        // The list is flattened in class order, so a training listed under two classes appears
        // twice.
        List<UserGradeTrainingWithLessons> trainings = new ArrayList<>();
        for (UserGradeWithTrainingsAndLessons grade : grades) {
            trainings.addAll(grade.getUserGradeTrainingWithLessons());
        }
        classrooms.postValue(grades);
        gradeTrainings.postValue(trainings);
    }

    /**
     * "userLearnList" holds the user's classes, each with its trainings under "training_list"; the
     * answer comes unencrypted, as for the classroom list. Null when the status is not 1 or the
     * answer can't be read.
     */
    static List<UserGradeWithTrainingsAndLessons> parseGrades(Pair<String, Map<String, String>> pair) {
        try {
            JSONObject response = new JSONObject(pair.first);
            // optInt gives 0 for a missing status, so a missing status also counts as failure.
            if (response.optInt("status") != 1) {
                return null;
            }
            List<UserGradeWithTrainingsAndLessons> grades = new ArrayList<>();
            JSONArray learnArray = response.optJSONArray("userLearnList");
            // A missing "userLearnList" gives an empty list rather than null, so observers see no
            // classes.
            for (int i = 0; learnArray != null && i < learnArray.length(); i++) {
                JSONObject gradeObject = learnArray.getJSONObject(i);
                // Gson takes the class fields from the object; its "training_list" is read
                // separately below.
                UserGradeBeanResp grade = GsonUtils.fromJson(gradeObject.toString(), UserGradeBeanResp.class);
                List<UserGradeTrainingWithLessons> trainings = new ArrayList<>();
                JSONArray trainingArray = gradeObject.optJSONArray("training_list");
                // A class without "training_list" gets no trainings. One unreadable element makes
                // the whole parse return null.
                for (int j = 0; trainingArray != null && j < trainingArray.length(); j++) {
                    trainings.add(new UserGradeTrainingWithLessons(GsonUtils.fromJson(trainingArray.getJSONObject(j).toString(), UserGradeTrainingBean.class)));
                }
                grades.add(new UserGradeWithTrainingsAndLessons(grade, trainings));
            }
            return grades;
        } catch (Exception e) {
            AppLogger.logError(e);
            return null;
        }
    }
}
