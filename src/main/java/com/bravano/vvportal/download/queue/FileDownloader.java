/*
 * Downloads book files over HTTP into ".temp" files, resuming from the length already on disk, and
 * renames each file only once its bytes are fully written. downloadFile streams one response into
 * one file through copyStream, which picks a progress branch by info.type once and then follows it
 * for every buffer. downloadChunks streams one response across a list of item files through
 * writeChunks, which splits each buffer at item boundaries using openChunk and finishChunkFile.
 * fetchAuthKey posts for a token when the book has no auth file and saves it. All paths share the
 * DownloadSession's progress counters, chunk state, current item and finished/cancelled flags, and
 * they check those flags between steps.
 */
package com.bravano.vvportal.download.queue;

import com.android.volley.Request;
import com.android.volley.toolbox.RequestFuture;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.viewer.questionbank.control.bean.DownloadInfo;
import com.bravano.vvportal.viewer.questionbank.control.bean.DownloadItem;
import com.bravano.vvportal.database.helper.connection.CourseDbConnection;
import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.download.DownloadDispatcher;
import com.bravano.vvportal.download.DownloadFileUtils;
import com.bravano.vvportal.resource.download.DownloadChecker;
import com.bravano.vvportal.resource.download.ProgressReporter;
import com.bravano.vvportal.resource.download.ResourceDownloader;
import com.bravano.vvportal.server.ServerUrls;
import com.bravano.vvportal.qr.ItemTypes;
import com.bravano.vvportal.response2.ApiRequest;
import com.bravano.vvportal.response2.ApiRequests;
import com.bravano.vvportal.response2.RequestParams;
import com.bravano.vvportal.statistic.ReadStatistics;
import com.bravano.vvportal.util.CacheFileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;

import lombok.SneakyThrows;

/**
 * 文件下載器
 * 從已解析的下載描述中取出需要下載的文件項目，連接服務器取得文件數據，保存到本地，同時向上報告下載進度
 */
public class FileDownloader {

    /**
     * Shared with the caller and read by every method here: task identity, record, progress
     * totals, chunk state and control flags such as cancelled, mode and alwaysNotify.
     */
    private final DownloadSession session;

    // ================================================================ //
    // 進度追蹤變量
    // ================================================================ //

    // 類型 101-103 的進度（lastTypeFraction 為類型 15 的進度）
    private float percentDone = 0;
    /**
     * A new type 15 report is sent only when the fraction has grown by more than 0.01 over this
     * value.
     */
    private float lastTypeFraction = 0;
    /**
     * Starts at the resume offset, so the type 101-103 fraction counts bytes already on disk.
     */
    private long bytesDone = 0;

    // 類型 1 進度
    private float lastTypeOneFraction = 0;
    /**
     * Starts at the resume offset; it is passed as a byte count, not a fraction, to
     * updateTypeOneProgress.
     */
    private long typeOneBytes = 0;

    // 常規進度上報
    private long reportedBytes = 0;
    /**
     * Set to totalSize / 50, so the general branch reports roughly every 2% of the whole task;
     * reportedBytes restarts at zero after each report.
     */
    private long reportThreshold = 0;

    // 類型 8 進度
    private float lastResourceFraction = 0;
    /**
     * Starts at the resume offset, but its fraction is taken against info.fileSize rather than the
     * size passed to copyStream.
     */
    private long resourceBytes = 0;

    // 類型 101-103 的進度上報
    private long fileThreshold = 0;
    /**
     * Set to filesize / 99. For example, a 990,000-byte file triggers a task report about every
     * 10,000 bytes.
     */
    private long fileBytes = 0;

    // 課程類型進度
    private float lastPageFraction = 0;
    /**
     * These drive two separate lesson reports: task progress every totalSize / 100 bytes, and the
     * lesson percentage when it rises by more than 1%.
     */
    private long pageBytesDone = 0;
    private long pageThreshold = 0;
    private long pageBytes = 0;

    // 類型 15 進度
    private long typeBytes = 0;

    // ================================================================ //
    // Checkpoint 批量保存
    // 單文件下載不做 checkpoint，類型 12 的 writeChunks 每蓄積 saveThreshold bytes 保存一次
    // ================================================================ //

    private long bytesSinceSave = 0;
    /**
     * Set to chunkTotalSize / 36 using integer division. For example, 36,000,000 total bytes gives
     * a save roughly every 1,000,000 bytes.
     */
    private long saveThreshold;

    /**
     * Package-private, so only code in the queue package creates downloaders.
     */
    FileDownloader(DownloadSession session) {
        this.session = session;
    }

    // ================================================================ //
    // 單文件下載
    // ================================================================ //

    public void fetchAuthKey(CourseDbConnection courseDbCon, DownloadInfo info) throws IOException, InterruptedException, ExecutionException, JSONException {

        // The key is fetched only when the book has no auth file yet: the file saveAuthFile writes.
        File authFile = CacheFileUtils.getBookFile(session.record.id, session.record.authPath);
        if (!authFile.exists()) {

            // Checked only after the auth file is found missing, so a finished or cancelled
            // session returns before any network work.
            if (session.finished || session.control.cancelled) return;

            // When checkVipAndNotify returns true, the download status is refreshed and no token
            // is requested.
            if (ApiRequests.checkVipAndNotify(true)) {
                DownloadDispatcher.refreshDownloadStatus(courseDbCon, true);
                return;
            }

            session.prepare();

            // The future serves as both the success and the error listener, so future.get() yields
            // the body or throws ExecutionException on a request error.
            RequestFuture<String> future = RequestFuture.newFuture();

            String url = ServerUrls.getApiUrl() + "/data/getAuthKey";

            HashMap<String, String> params = RequestParams.authKeyParams(session.task.id, session.task.userId, session.task.token);

            ApiRequest authKeyRequest = new ApiRequest(Request.Method.POST, url, future, future, params);
            BaseApplication.instance.addToRequestQueue(authKeyRequest);
            // Blocks the calling thread with no timeout until the queued request completes.
            String authToken = future.get();

            // 以憑證長度記錄流量
            ReadStatistics.recordTraffic(session.task.id, session.task.type, info.type, 0, authToken.length(), session.task.channel);
            // The response headers are read from the request object after the future completes,
            // and they are saved together with the token.
            ResourceDownloader.saveAuthFile(courseDbCon, authToken, authKeyRequest.getResponseHeaders(), session.record);
        }
    }

    /**
     * Lombok rethrows any checked exception from the body, such as InterruptedException, without
     * declaring or wrapping it.
     */
    @SneakyThrows
    public void downloadFile(CourseDbConnection courseDbCon, URL u, long fileSize, long modifiedTime, DownloadInfo info, File saveFile) throws IOException {

        if (ApiRequests.checkVipAndNotify(true)) {
            DownloadDispatcher.refreshDownloadStatus(courseDbCon, true);
            return;
        }

        session.prepare();
        // Zeroed so the traffic recorded in the finally block counts only the bytes read by this
        // call.
        session.progress.fileBytesRead = 0;

        InputStream in = null;
        RandomAccessFile raf = null;
        HttpURLConnection connect = null;
        try {
            // The temp file's current length is the resume point. For example, 307,200 bytes on
            // disk means the request continues from byte 307,200.
            File tempFile = new File(saveFile.getAbsolutePath() + ".temp");
            long offset = DownloadFileUtils.getFileLength(tempFile);

            // 下載完成、或者使用者取消操作，則不再連接服務器
            if (session.finished || session.control.cancelled) return;

            // The connection is opened from the resume offset, so the response body holds only the
            // bytes still missing.
            connect = DownloadFileUtils.openRangeConnection(u, offset, -1L, 0L);

            // create a random access file for copying
            raf = DownloadFileUtils.openFileAtOffset(tempFile, offset);

            // Content length covers only the remaining part, so offset + contentLength is the full
            // file size. For example, 307,200 + 716,800 gives 1,024,000.
            int contentLength = connect.getContentLength();

            in = connect.getInputStream();

            // The file is renamed inside copyStream, so a return on cancel leaves only the .temp
            // file for the next attempt to resume from.
            copyStream(courseDbCon, info, in, raf, tempFile, saveFile, offset, offset + contentLength);

        } finally {
            // 統計流量（用 finally 涵蓋：break 取消時也需記錄）
            ReadStatistics.recordTraffic(session.task.id, session.task.type, info.type, info.fileId, session.progress.fileBytesRead, session.task.channel);
            // Runs after traffic is recorded, whether copyStream finished, returned early or
            // threw.
            DownloadFileUtils.closeStreams(in, raf, connect);
        }
    }

    /**
     * 將 InputStream 的內容寫入 RandomAccessFile，寫完後 rename 臨時文件為正式文件
     * 按文件類型分別上報進度
     */
    private void copyStream(final CourseDbConnection courseDbCon, final DownloadInfo info, InputStream in,
                            RandomAccessFile raf, File tempFile, File saveFile,
                            long offset, long filesize) throws IOException {

        // The progress fields belong to the instance, so values left from the previous file must
        // be cleared before this file's offset is applied.
        resetProgress();
        // Decides whether types outside 15, 1 and 101-103 report at all. Those three types are
        // tested first, so they never reach the general branch.
        boolean useCheck = ProgressReporter.shouldReport(session.progress, info.type);

        if (info.type == 15) {

            typeBytes = offset;

        } else if (info.type == 1) {

            session.progress.typeOneSize = filesize;
            typeOneBytes = offset;

        } else if (info.type == 101 ||
                info.type == 102 ||
                info.type == 103) {
            bytesDone = offset;
            session.progress.extraTotalSize = filesize;
            session.progress.extraDownloadedSize = offset;
            // Integer truncation: any file under 99 bytes gets a threshold of 0, so it reports on
            // every read.
            fileThreshold = (long) (filesize / 99f);

        } else if (useCheck) {
            if (ItemTypes.isType21Or22(info.type)) {
                // Resumed bytes are added to the task total once here, before the loop adds new
                // bytes.
                session.progress.downloadedSize += offset;
                pageBytesDone = offset;
                pageThreshold = (long) (session.progress.totalSize / 100f);
                // Lesson types announce the lesson start before any bytes are read.
                DownloadDispatcher.onLessonDownloadStart(courseDbCon, info.bookId, info.lessonId);
            } else {
                reportThreshold = (long) (session.progress.totalSize / 50f);
                if (info.type == 8) {
                    resourceBytes = offset;
                    // Type 8 items pass status 1 for their lesson row before streaming begins.
                    DownloadDispatcher.updateLessonStatus(courseDbCon, 1, info.bookId, info.fileId);
                }
            }
        }

        byte[] buffer = new byte[8192];
        int len;

        while ((len = in.read(buffer)) != -1) {

            // Bytes are written and counted before the cancel check, so data already received is
            // kept in the temp file and the traffic figure includes it.
            raf.write(buffer, 0, len);
            session.progress.fileBytesRead += len;
            if (session.finished || session.control.cancelled) return;

            if (info.type == 15) {

                typeBytes += len;
                // Example: the last report was at 0.100. A read reaching 0.105 sends nothing, and
                // one reaching 0.111 sends a report and becomes the new baseline.
                float pct = typeBytes / (float) filesize;
                if ((pct - lastTypeFraction) > 0.01f) {
                    ProgressReporter.updateStyleProgress(session.record, pct);
                    lastTypeFraction = pct;
                }

            } else if (info.type == 1) {

                typeOneBytes += len;
                float pct = typeOneBytes / (float) filesize;
                if ((pct - lastTypeOneFraction) > 0.01f) {
                    ProgressReporter.updateTypeOneProgress(session.record, session.progress, typeOneBytes);
                    lastTypeOneFraction = pct;
                }

            } else if (info.type == 101 ||
                    info.type == 102 ||
                    info.type == 103) {

                bytesDone += len;
                float pct = bytesDone / (float) filesize;
                if ((pct - percentDone) > 0.01f) {
                    ProgressReporter.updateScriptProgress(session.record, pct);
                    percentDone = pct;
                }
                // Types 101-103 send two reports: a script fraction in 1% steps, and a task report
                // every fileThreshold bytes.
                session.progress.extraDownloadedSize += len;
                fileBytes += len;
                if (fileBytes >= fileThreshold) {
                    ProgressReporter.reportProgress(session.task, session.record, session.progress, courseDbCon, info.type);
                    fileBytes = 0;
                }

            } else if (useCheck) {
                session.progress.downloadedSize += len;
                if (ItemTypes.isType21Or22(info.type)) {
                    pageBytes += len;
                    if (pageBytes >= pageThreshold) {
                        ProgressReporter.reportProgress(session.task, session.record, session.progress, courseDbCon, info.type);
                        pageBytes = 0;
                    }
                    pageBytesDone += len;
                    float pct = pageBytesDone / (float) filesize;
                    if ((pct - lastPageFraction) > 0.01f) {
                        // The lesson percentage is truncated: a fraction of 0.4567 is sent as 45.
                        DownloadDispatcher.updateLessonProgress(courseDbCon, info.bookId, info.lessonId, (int) (100 * pct));
                        lastPageFraction = pct;
                    }
                } else {
                    reportedBytes += len;
                    if (reportedBytes >= reportThreshold) {
                        ProgressReporter.reportProgress(session.task, session.record, session.progress, courseDbCon, info.type);
                        reportedBytes = 0;
                    }
                    if (info.type == 8) {
                        resourceBytes += len;
                        // This uses info.fileSize and not filesize, so the video percentage is
                        // measured against the item's declared size.
                        float pct = resourceBytes / (float) info.fileSize;
                        if ((pct - lastResourceFraction) > 0.01f) {
                            DownloadDispatcher.updateVideoProgress(info, pct * 100);
                            lastResourceFraction = pct;
                        }
                    }
                }
            }
        }

        // The rename happens only after the stream reaches its end. If it fails, an IOException is
        // thrown and the .temp file stays in place.
        if (!tempFile.renameTo(saveFile)) {
            throw new IOException("fail rename file " + " saveFile=" + saveFile.getAbsolutePath());
        }

        // 下载完毕，发送进度
        if (info.type == 15) {
            // The in-loop reports skip steps of 1% or less, so each type sends a final full value
            // here: 1, filesize or 100.
            ProgressReporter.updateStyleProgress(session.record, 1);
        } else if (info.type == 1) {
            ProgressReporter.updateTypeOneProgress(session.record, session.progress, filesize);
        } else if (info.type == 101 ||
                info.type == 102 ||
                info.type == 103) {
            ProgressReporter.updateScriptProgress(session.record, 1);
            ProgressReporter.reportProgress(session.task, session.record, session.progress, courseDbCon, info.type);
        } else if (useCheck) {
            if (ItemTypes.isType21Or22(info.type)) {
                ProgressReporter.reportProgress(session.task, session.record, session.progress, courseDbCon, info.type);
                DownloadDispatcher.updateLessonProgress(courseDbCon, info.bookId, info.lessonId, 100);
            } else {
                ProgressReporter.reportProgress(session.task, session.record, session.progress, courseDbCon, info.type);
                if (info.type == 8) {
                    DownloadDispatcher.updateVideoProgress(info, 100f);
                }
            }
        }
    }

    // ================================================================ //
    // 多文件下載（分塊）
    // ================================================================ //

    @SneakyThrows
    public void downloadChunks(DbConnection dbCon, CourseDbConnection courseDbCon, URL u, long fileSize, long modifiedTime, DownloadInfo info, ArrayList<DownloadItem> downloadFileList) throws IOException {
        // Same early stop as downloadFile: when checkVipAndNotify returns true, the status is
        // refreshed and nothing is connected.
        if (ApiRequests.checkVipAndNotify(true)) {
            DownloadDispatcher.refreshDownloadStatus(courseDbCon, true);
            return;
        }

        session.prepare();
        // Zeroed so the traffic recorded in finally counts only this call's bytes across all item
        // files.
        session.progress.chunkBytesRead = 0;

        // 连接服务器
        InputStream in = null;
        HttpURLConnection connect = null;
        try {
            // Only the first item can be partly on disk; its temp length is the resume offset
            // within that item.
            File saveFile = new File(downloadFileList.get(0).path);

            File tempFile = new File(saveFile.getAbsolutePath() + ".temp");
            long offset = DownloadFileUtils.getFileLength(tempFile);

            if (session.finished || session.control.cancelled) return;

            // The first item's start position is passed together with the offset inside it, so the
            // stream begins at the first missing byte.
            connect = DownloadFileUtils.openRangeConnection(u, offset, -1L, downloadFileList.get(0).start);

            in = connect.getInputStream();
            writeChunks(dbCon, courseDbCon, info, in, offset, downloadFileList);
        } finally {
            // 统计流量（用 finally 涵蓋：break 取消時也需記錄）
            ReadStatistics.recordTraffic(session.task.id, session.task.type, info.type, 0, session.progress.chunkBytesRead, session.task.channel);
            // No RandomAccessFile is passed, because writeChunks opens and closes its own per-item
            // files.
            DownloadFileUtils.closeStreams(in, null, connect);
        }
    }

    /**
     * 從 InputStream 讀取數據，寫入多個分塊文件
     * 每個分塊完成後呼叫 finishChunkFile 處理
     */
    @SneakyThrows
    private void writeChunks(DbConnection dbCon, CourseDbConnection courseDbCon, DownloadInfo info, InputStream in, long offset, ArrayList<DownloadItem> downloadFileList) throws IOException {
        byte[] buffer = new byte[8192];
        RandomAccessFile raf = null;
        int len;
        int chunkCount = downloadFileList.size();

        // Only type 12 tracks pdfDownloadedSize and saves checkpoints; other types just split the
        // bytes into files.
        boolean isPersistentPdf = info.type == 12;
        saveThreshold = session.progress.chunkTotalSize / 36;
        bytesSinceSave = 0;

        if (isPersistentPdf) {
            // Starts from the resume offset, so the saved PDF progress includes bytes already on
            // disk.
            session.progress.pdfDownloadedSize = offset;
        }

        try {
            int chunkIdx = 0;
            // The first item opens at the resume offset, so its remaining count is its size minus
            // that offset. Every later item opens at 0.
            raf = openChunk(downloadFileList, chunkIdx, offset);

            outer:
            while (true) {
                len = in.read(buffer);
                if (len == -1) {
                    break;
                }
                session.progress.chunkBytesRead += len;
                if (isPersistentPdf) {
                    session.progress.pdfDownloadedSize += len;
                    bytesSinceSave += len;
                }

                // written counts bytes assigned to the current item since it was opened, and is
                // compared with remaining, the bytes that item still lacks.
                session.chunkState.written += len;
                // There are three cases: the read ends inside the item, ends exactly at its last
                // byte, or runs past it into the following items.
                if (session.chunkState.remaining > session.chunkState.written) {
                    // Chunk 內部寫入
                    raf.write(buffer, 0, len);

                    // 只對前幾個分塊即時更新進度
                    if (session.currentItem.index <= 3) {
                        // Live updates run only while the current item index is 3 or lower; later
                        // items report through finishChunkFile.
                        ProgressReporter.updatePdfProgress(session.record, session.progress, session.progress.pdfBaseSize + session.progress.pdfDownloadedSize);
                    }
                } else if (session.chunkState.remaining == session.chunkState.written) {
                    // Chunk 邊界：同時寫入當前 chunk 並結束之
                    raf.write(buffer, 0, len);
                    // The item file is closed and renamed, the chunk state is cleared, and then
                    // the next item is opened at offset 0.
                    finishChunkFile(dbCon, courseDbCon, raf, session.currentItem, session.currentTempFile, info);
                    finishChunk();
                    chunkIdx++;
                    // After the last item the loop stops, even if the stream still has bytes.
                    if (chunkIdx >= chunkCount) {
                        break;
                    }
                    raf = openChunk(downloadFileList, chunkIdx, 0);
                } else {
                    // 讀到的數據跨越多個 chunk
                    long currentPosition = raf.getFilePointer();
                    // The bytes that fit are the item size minus the file pointer. Example: a
                    // 10,000-byte item at pointer 9,000 with len 8,192 takes 1,000 bytes, leaving
                    // 7,192.
                    long guessBytesRemain = session.chunkState.size - currentPosition;
                    raf.write(buffer, 0, (int) guessBytesRemain);
                    finishChunkFile(dbCon, courseDbCon, raf, session.currentItem, session.currentTempFile, info);
                    finishChunk();
                    // guessBytesRemain now acts as the buffer position where the unwritten bytes
                    // begin.
                    int readBytesRemain = (int) (len - guessBytesRemain);
                    // Each following item takes either all of its bytes or the rest of the buffer.
                    // Example: a 3,000-byte item takes buffer bytes 1,000 to 4,000, leaving 4,192
                    // for the next item.
                    while (readBytesRemain != 0) {
                        chunkIdx++;
                        if (chunkIdx >= chunkCount) {
                            break outer;
                        }
                        raf = openChunk(downloadFileList, chunkIdx, 0);
                        // The item was just opened at offset 0, so this equals its full size.
                        long leftBytes = session.chunkState.remaining;
                        if (leftBytes <= readBytesRemain) {
                            raf.write(buffer, (int) guessBytesRemain, (int) leftBytes);
                            finishChunkFile(dbCon, courseDbCon, raf, session.currentItem, session.currentTempFile, info);
                            finishChunk();
                            guessBytesRemain += leftBytes;
                            readBytesRemain -= leftBytes;
                            // If the buffer ended exactly at an item's end, the next item is
                            // opened now so the next read has a target file.
                            if (readBytesRemain == 0) {
                                chunkIdx++;
                                if (chunkIdx >= chunkCount) {
                                    break outer;
                                }
                                raf = openChunk(downloadFileList, chunkIdx, 0);
                            }
                        } else {
                            raf.write(buffer, (int) guessBytesRemain, readBytesRemain);
                            // openChunk cleared the counters, so written must be set to the bytes
                            // placed in this fresh item. continue outer skips this read's
                            // checkpoint and cancel check.
                            session.chunkState.written += readBytesRemain;
                            continue outer;
                        }
                    }
                }

                // Checkpoints are saved in batches instead of on every read, to limit database
                // writes.
                if (isPersistentPdf && bytesSinceSave >= saveThreshold) {
                    ProgressReporter.savePdfProgress(courseDbCon, session.task, session.progress);
                    bytesSinceSave = 0;
                }
                // The cancel check runs after each read; the finally block still closes the open
                // item file, which keeps its .temp name.
                if (session.finished || session.control.cancelled) return;
            }
        } finally {
            if (raf != null) {
                raf.close();
            }
            // Clears the checkpoint counters whether the loop ended normally, returned on cancel
            // or threw.
            resetCounters();
        }
    }

    /**
     * 打開指定 chunk 的 RandomAccessFile，並重置分塊狀態
     */
    private RandomAccessFile openChunk(ArrayList<DownloadItem> downloadItems, int index, long fileOffset) throws IOException {
        // currentItem and currentTempFile are set here and read by the writeChunks loop and
        // finishChunkFile.
        session.currentItem = downloadItems.get(index);
        // count is incremented only in mode 0, and before the chunk state reset.
        if (session.control.mode == 0) session.chunkState.count += 1;
        finishChunk();
        // The end is inclusive: start 0 and end 9,999 give a size of 10,000.
        session.chunkState.size = session.currentItem.end - session.currentItem.start + 1;
        session.chunkState.remaining = session.chunkState.size - fileOffset;
        session.currentTempFile = new File(session.currentItem.path + ".temp");
        return DownloadFileUtils.openFileAtOffset(session.currentTempFile, fileOffset);
    }

    /**
     * This clears the per-item counters between items, and openChunk calls it before setting the
     * new size.
     */
    private void finishChunk() {
        session.chunkState.reset();
    }

    // ================================================================ //
    // 分塊文件完成後的處理
    // ================================================================ //

    /**
     * 多文件分塊寫入完成一個 chunk 後呼叫。
     * 關閉並重命名臨時文件，更新進度與分塊記錄，並通知載入。
     */
    @SneakyThrows
    private void finishChunkFile(DbConnection dbCon, CourseDbConnection courseDbCon, RandomAccessFile raf, DownloadItem item, File temp, DownloadInfo info) throws IOException {
        // The file is closed before the rename so all of its bytes are flushed to disk.
        raf.close();
        if (!temp.renameTo(new File(item.path))) {
            throw new IOException("fail rename pdf file after download " + item.index);
        }

        // 前幾個分塊總是通知；之後只在該書正被打開或要求總是通知時才繼續
        if (item.index > 3) {
            BaseApplication app = BaseApplication.instance;
            if ((!app.bookOpened || app.openedBookId != session.task.id) && !session.control.alwaysNotify) {
                return;
            }
        }
        // item.end + 1 is the byte count up to and including this item. For example, an end of
        // 9,999 reports 10,000.
        ProgressReporter.updatePdfProgress(session.record, session.progress, item.end + 1);
        // When the chunk record cannot be updated, the session is aborted and finishLoading is not
        // called.
        if (session.updateChunkRecord(dbCon, courseDbCon, session.task.userId, info.bookId, info.companyId, item.index) == false) {
            session.abort();
            return;
        }

        DownloadChecker.finishLoading(session.task);
    }

    // ================================================================ //
    // 進度重置
    // ================================================================ //

    private void resetProgress() {
        // These are only the single-file fields; the checkpoint fields are cleared separately by
        // resetCounters.
        bytesDone = 0;
        percentDone = 0;
        typeBytes = 0;
        lastTypeFraction = 0;
        typeOneBytes = 0;
        lastTypeOneFraction = 0;
        reportThreshold = 0;
        reportedBytes = 0;
        resourceBytes = 0;
        lastResourceFraction = 0;
        fileThreshold = 0;
        fileBytes = 0;
        pageThreshold = 0;
        pageBytes = 0;
        pageBytesDone = 0;
        lastPageFraction = 0;
    }

    /**
     * 重置 checkpoint 計數器。
     * 在 writeChunks 結束時呼叫。
     */
    private void resetCounters() {
        // The threshold is recalculated at the start of every writeChunks call, so zeroing it here
        // leaves no stale value.
        bytesSinceSave = 0;
        saveThreshold = 0;
    }
}
