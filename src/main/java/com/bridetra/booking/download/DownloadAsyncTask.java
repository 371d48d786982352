/*
 * Runs a single file download on its own thread and keeps the screen in step with it. start bumps
 * a generation counter, resets the bar and the size text, and launches a thread that runs download
 * with that number. stop bumps the counter again, cancels the HTTP call and waits a bounded time
 * for the thread. Each step that touches the file or the screen first compares its captured number
 * with the current one, so a stopped or restarted run drops its later work. The size text and the
 * retry button are looked up by id from the bar's root view, so they must sit in the same window
 * as the bar.
 */
package com.bridetra.booking.download;

import android.app.Activity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bridetra.booking.R;
import com.bridetra.booking.config.Constants;
import com.bridetra.dknet.NetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads one package file on a background thread into destPath. The bytes go to destPath + ".tmp",
 * renamed to destPath only once complete. Progress, size and failure are shown on the dialog holding
 * the bar; the listener is called on the main thread (not after stop()).
 */
public class DownloadAsyncTask {
    /**
     * All packages land in this one folder under the storage prefix from Constants. download
     * creates the folder on every run.
     */
    public static final String DOWNLOADFOLDER = Constants.SDCARD_FOLDER + "bridetra/download";
    private static final String FAILED_TEXT = "下载失败，请重试";
    /**
     * One shared OkHttpClient lets every task reuse the same connection pool and dispatcher.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    public interface OnDownloadListener {
        void onDownloadFinished(boolean success);
    }

    private final Activity activity;
    private final ProgressBar bar;
    private final String url;
    private final String destPath;
    private final OnDownloadListener listener;
    /** Bumped by start() and stop(); a run whose number is no longer current is cancelled. */
    private volatile int generation;
    /**
     * Set by start and cleared by stop or by the main-thread completion. start ignores calls while
     * it is true.
     */
    private volatile boolean running;
    /**
     * Written on the download thread and read by stop on another thread, hence volatile.
     */
    private volatile Call call;
    private Thread thread;

    public DownloadAsyncTask(Activity activity, ProgressBar bar, String url, String destPath, OnDownloadListener l) {
        this.activity = activity;
        this.bar = bar;
        this.url = url;
        this.destPath = destPath;
        this.listener = l;
    }

    public void start() {
        if (running) {
            return;
        }
        running = true;
        // The new thread captures this number; any later stop or start makes it stale.
        final int g = ++generation;
        if (bar != null) {
            bar.setMax(100);
            bar.setProgress(0);
        }
        setSizeText("");
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                download(g);
            }
        }, "dk-download");
        thread.start();
    }

    /** Cancels a running download; its partial file is gone when this returns. */
    public void stop() {
        // Bumping the counter first makes every pending check in the thread and in queued UI
        // runnables fail, so neither progress nor the listener follows a stop.
        generation++;
        running = false;
        // Copied to a local because the download thread may replace the field at any time.
        Call c = call;
        if (c != null) {
            c.cancel();
        }
        Thread t = thread;
        // Joining from the download thread itself would wait on itself, so that case is skipped.
        if (t != null && t != Thread.currentThread()) {
            try {
                // The wait is capped at 2000 ms. If the thread is still blocked in I/O after that,
                // stop returns anyway.
                t.join(2000);
            } catch (InterruptedException e) {
                // Restores the interrupt flag that InterruptedException cleared.
                Thread.currentThread().interrupt();
            }
        }
    }

    public boolean isRunning() {
        return running;
    }

    private void download(final int g) {
        File dest = new File(destPath);
        File temp = new File(destPath + ".tmp");
        boolean ok = false;
        Response response = null;
        try {
            // The results of mkdirs are ignored. A folder that cannot be created shows up later,
            // when the temp file is opened.
            new File(DOWNLOADFOLDER).mkdirs();
            if (dest.getParentFile() != null) {
                dest.getParentFile().mkdirs();
            }
            // The call is stored before the generation check, so a stop after this point can
            // cancel it.
            call = CLIENT.newCall(new Request.Builder().url(NetManager.resolveUrl(url)).build());
            // A stop that arrived before the call was stored is caught here, before any request is
            // sent.
            if (g != generation) {
                return;
            }
            response = call.execute();
            // A non-2xx status becomes an IOException, which takes the same failure path as a
            // network error.
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            // OkHttp reports -1 when the length is unknown.
            long total = response.body().contentLength();
            long done = 0;
            // Starting at -1 guarantees that the first chunk is always reported.
            long shown = -1;
            InputStream in = response.body().byteStream();
            OutputStream out = new FileOutputStream(temp);
            try {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    // Returning here still runs both finally blocks: out is closed, the response
                    // is closed and the partial temp file is deleted, because ok is false.
                    if (g != generation) {
                        return;
                    }
                    out.write(buf, 0, n);
                    done += n;
                    // With a known length, this is a whole percent: 20,000 of 2,000,000 bytes
                    // gives 1, so there are at most 101 UI posts. With an unknown length, it is a
                    // count of 64 KiB blocks: 131,072 bytes gives 2.
                    long step = total > 0 ? done * 100 / total : done / 65536;
                    if (step != shown) {
                        shown = step;
                        showProgress(g, done, total);
                    }
                }
            } finally {
                out.close();
            }
            // With a known length, a body shorter or longer than announced fails the download. An
            // unknown length (-1) accepts any amount.
            if (total >= 0 && done != total) {
                throw new IOException("incomplete: " + done + "/" + total);
            }
            // The old file is deleted first, because renameTo can fail onto an existing file. A
            // failure in either step fails the download.
            if ((dest.exists() && !dest.delete()) || !temp.renameTo(dest)) {
                throw new IOException("cannot move " + temp + " to " + dest);
            }
            ok = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (response != null) {
                response.close();
            }
            if (!ok) {
                // Every failure or cancellation removes the partial file, so only a completed
                // download ever appears at destPath.
                temp.delete();
            }
        }
        // A stale run posts nothing to the main thread.
        if (g != generation) {
            return;
        }
        final boolean success = ok;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checked again on the main thread, because stop may run between the post and its
                // execution.
                if (g != generation) {
                    return;
                }
                running = false;
                if (!success) {
                    setSizeText(FAILED_TEXT);
                    // On failure, the download button in the same window is shown again so the
                    // user can retry.
                    View btn = bar == null ? null : bar.getRootView().findViewById(R.id.dodownload);
                    if (btn != null) {
                        btn.setVisibility(View.VISIBLE);
                    }
                }
                if (listener != null) {
                    listener.onDownloadFinished(success);
                }
            }
        });
    }

    private void showProgress(final int g, final long done, final long total) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (g != generation) {
                    return;
                }
                // The bar moves only when the length is known; otherwise only the size text
                // changes.
                if (total > 0 && bar != null) {
                    bar.setProgress((int) (done * 100 / total));
                }
                // For example, 5,242,880 of 10,485,760 bytes shows "5.0M/10.0M". With an unknown
                // length, it shows just "5.0M".
                setSizeText(total > 0 ? size(done) + "/" + size(total) : size(done));
            }
        });
    }

    private void setSizeText(String text) {
        View v = bar == null ? null : bar.getRootView().findViewById(R.id.progress_downloadsize);
        if (v instanceof TextView) {
            ((TextView) v).setText(text);
        }
    }

    private static String size(long bytes) {
        // Divides by 1,048,576 and keeps one decimal, so 1,572,864 bytes gives "1.5M". Locale.US
        // keeps the decimal point as a dot.
        return String.format(Locale.US, "%.1fM", bytes / 1048576f);
    }
}
