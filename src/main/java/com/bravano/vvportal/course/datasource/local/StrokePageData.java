/*
 * Pairs one page, identified by book id, lesson id and position, with its strokes in two forms: a
 * JSON string for storage and a list of StrokeData for drawing. serializeStrokes writes the list
 * into json, and deserializeStrokes parses json and rebuilds each stroke's Path from its points.
 * Neither runs on its own, so strokes stays null after construction until deserializeStrokes or
 * setStrokes is called.
 */
package com.bravano.vvportal.course.datasource.local;

import android.graphics.Path;
import android.text.TextUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class StrokePageData {

    private int bookId;
    private int lessonId;
    private int position;
    /**
     * The stored form of the strokes; the constructor takes it as given and does not parse it.
     */
    private String json;
    private List<StrokeData> strokes;

    public StrokePageData(int bookId, int lessonId, int position, String json) {
        this.bookId = bookId;
        this.lessonId = lessonId;
        this.position = position;
        this.json = json;
    }

    /**
     * json is left unchanged only while the strokes were never set; a page whose strokes were all
     * erased is stored as an empty list.
     */
    public void serializeStrokes() {
        if (strokes != null) {
            json = com.blankj.utilcode.util.GsonUtils.toJson(strokes);
        }
    }

    public void deserializeStrokes() {
        List<StrokeData> datas;
        // A null or empty json gives an empty stroke list, never a null one.
        if (TextUtils.isEmpty(json)) {
            datas = new ArrayList<>();
        } else {
            Type type = com.blankj.utilcode.util.GsonUtils.getListType(StrokeData.class);
            // Gson fills the points, color, thickness and pen type; the transient path stays null
            // and is rebuilt below.
            datas = (List<StrokeData>) com.blankj.utilcode.util.GsonUtils.fromJson(json, type);
            for (int i = 0; i < datas.size(); i++) {
                StrokeData data = datas.get(i);
                List<Float> xPoints = data.getXPoints();
                List<Float> yPoints = data.getYPoints();
                Path path = new Path();
                int count = xPoints.size();
                // If the two point lists differ in length, the Path is not rebuilt; that stroke
                // stays in the list with a null path.
                if (count != yPoints.size()) {
                    continue;
                }
                for (int j = 0; j < count; j++) {
                    float x = xPoints.get(j);
                    float y = yPoints.get(j);
                    if (j == 0) {
                        path.moveTo(x, y);
                    } else {
                        float lastX = xPoints.get(j - 1);
                        float lastY = yPoints.get(j - 1);
                        // Each step uses the previous point as the control point and ends at the
                        // midpoint, which smooths the line. For (0,0), (10,0), (10,10):
                        // moveTo(0,0), then quadTo(0,0, 5,0), then quadTo(10,0, 10,5), so the path
                        // ends at the last midpoint, not at the final point.
                        path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                    }
                }
                data.setPath(path);
            }
        }
        // Replaces any strokes already held, even when the result is empty.
        setStrokes(datas);
    }

    public int getBookId() {
        return bookId;
    }

    public String getJson() {
        return json;
    }

    public int getLessonId() {
        return lessonId;
    }

    public List<StrokeData> getStrokes() {
        return strokes;
    }

    public int getPosition() {
        return position;
    }

    public void setStrokes(List<StrokeData> strokes) {
        this.strokes = strokes;
    }
}
