/*
 * Builds a SubtitleTrack for one resource id and path. The subtitle file is located through
 * StorageUtils, decrypted by DecryptUtils to a file path, and read line by line into cues on a
 * background thread. The finished track is kept in result, so a listener set through setListener
 * after completion is still notified. A missing file, a null decrypt result or an exception still
 * yields a track, holding whatever cues were added before.
 */
package com.bravano.vvportal.media.task;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.android.awsomedemo.DemoTool;
import com.bravano.vvportal.multimedia.subtitle.SubtitleCue;
import com.bravano.vvportal.multimedia.subtitle.SubtitleTrack;
import com.bravano.vvportal.util.DecryptUtils;
import com.bravano.vvportal.util.StorageUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SubtitleParseTask extends AsyncTask<Void, Void, SubtitleTrack> {
    private final int resourceId;
    private final String path;

    private ParseListener listener;
    /**
     * result and finished are set only in onPostExecute, on the UI thread, and setListener reads
     * finished to decide whether to deliver at once.
     */
    private SubtitleTrack result;
    private boolean finished;

    public SubtitleParseTask(int resourceId, String path, ParseListener listener) {
        this.listener = listener;
        this.resourceId = resourceId;
        this.path = path;
    }

    /**
     * Any exception, even one halfway through parsing, is printed and swallowed. The track is
     * still returned with the cues parsed so far, and the finally block closes the reader when it
     * was opened.
     */
    private SubtitleTrack loadInBackground() {
        BufferedReader reader = null;
        SubtitleTrack track = new SubtitleTrack(resourceId, 0, path);
        try {
            File srtFile = StorageUtils.getSubtitleFile(resourceId, path);
            if (srtFile != null && srtFile.exists()) {
                String key = DemoTool.socialEIrelia(new int[]{0, 0, 0, 0, 0, 0});
                String decodePath = DecryptUtils.decryptFile(resourceId, srtFile.getAbsolutePath(), key);
                if (decodePath == null) {
                    return track;
                }
                reader = new BufferedReader(new FileReader(decodePath));
                parseLines(track, reader);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            //关闭IO流
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return track;
    }

    private void notifyListener() {
        if (listener != null && result != null) {
            listener.onParsed(resourceId, path, result);
        }
    }

    /**
     * Reads SRT blocks as a small state machine. A timing line sets start and end, number-only
     * lines such as cue counters are skipped, and text lines are appended with a trailing newline.
     * A blank line closes the block. Cue ids are the list size at insertion, so they run 0, 1, 2
     * in file order.
     */
    private void parseLines(SubtitleTrack track, BufferedReader reader) throws IOException {
        final int notSetInt = -1;
        final String regex = "^(\\d{1,3}):(\\d{1,2}):(\\d{1,2}),(\\d{1,3}) --> (\\d{1,3}):(\\d{1,2}):(\\d{1,2}),(\\d{1,3})$";
        final String numberRegex = "^\\d+$";
        final Pattern r = Pattern.compile(regex);

        StringBuilder body = new StringBuilder();
        String line;
        int start = notSetInt;
        int end = notSetInt;

        while ((line = reader.readLine()) != null && !isCancelled()) {
            Matcher m = r.matcher(line);
            if (m.find()) {
                if (m.groupCount() == 8) {
                    int startMillisecond = 0;
                    // For example, 01:02:03,456 gives 456 + 3 × 1000 + 2 × 60000 + 1 × 3600000 =
                    // 3723456 ms.
                    startMillisecond += Integer.parseInt(m.group(4));
                    startMillisecond += (Integer.parseInt(m.group(3)) * 1000);
                    startMillisecond += (Integer.parseInt(m.group(2)) * 60 * 1000);
                    startMillisecond += (Integer.parseInt(m.group(1)) * 60 * 60 * 1000);

                    int endMillisecond = 0;
                    endMillisecond += Integer.parseInt(m.group(8));
                    endMillisecond += (Integer.parseInt(m.group(7)) * 1000);
                    endMillisecond += (Integer.parseInt(m.group(6)) * 60 * 1000);
                    endMillisecond += (Integer.parseInt(m.group(5)) * 60 * 60 * 1000);

                    start = startMillisecond;
                    end = endMillisecond;
                }
            } else {
                // 跳过纯数字的行避免被误添加到body中
                if (Pattern.matches(numberRegex, line)) {
                    continue;
                }

                if (TextUtils.isEmpty(line)) {
                    // A cue is kept only when both times are set and there is text, and the last
                    // newline is dropped, so text lines "a" and "b" become "a\nb". Text seen
                    // before any timing line is cleared below without becoming a cue.
                    if (start != notSetInt && end != notSetInt && body.length() > 0) {
                        body.deleteCharAt(body.length() - 1);

                        int cueId = track.cues.size();

                        track.cues.add(new SubtitleCue(cueId, start, end, body.toString()));
                    }

                    if (body.length() > 0) {
                        body.delete(0, body.length());
                    }

                    start = end = notSetInt;
                } else {
                    body.append(line).append("\n");
                }

                // 任务被取消时中断解析
                if (isCancelled()) {
                    break;
                }
            }
        }

        // A file that does not end with a blank line still ends its last cue.
        if (start != notSetInt && end != notSetInt && body.length() > 0) {
            body.deleteCharAt(body.length() - 1);
            track.cues.add(new SubtitleCue(track.cues.size(), start, end, body.toString()));
        }
    }

    @Override
    protected SubtitleTrack doInBackground(Void... voids) {
        return loadInBackground();
    }

    @Override
    protected void onPostExecute(SubtitleTrack result) {
        this.result = result;
        finished = true;
        notifyListener();
    }

    /**
     * If the task has already finished, the stored track goes to the new listener at once, so a
     * listener attached late still receives it. A cancelled task never reaches onPostExecute, so
     * no listener is called.
     */
    public void setListener(ParseListener listener) {
        this.listener = listener;
        if (finished) {
            notifyListener();
        }
    }

    public interface ParseListener {
        void onParsed(int resourceId, String path, SubtitleTrack track);
    }
}
