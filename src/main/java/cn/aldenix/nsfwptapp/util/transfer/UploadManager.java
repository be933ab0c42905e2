/*
 * Unpacks zip archives on a single background thread and reports to a TransferCallback through the
 * main looper. getInstance lazily makes the one shared instance; extract queues a job that posts
 * onStart, unzips entry by entry while posting onProgress, and ends with onFinish or onError. All
 * posts go through the same handler, so the callback sees them in the order they were posted. The
 * static copy helper is also used by the picture upload and the advert download.
 */
package cn.aldenix.nsfwptapp.util.transfer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Runs file transfers off the main thread: unpacking a zip archive into a folder.
 */
public class UploadManager {
    private static UploadManager instance;

    /**
     * One thread, so two extract calls run one after the other, never together.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * synchronized so that concurrent first calls make only one instance.
     */
    public static synchronized UploadManager getInstance() {
        if (instance == null) {
            instance = new UploadManager();
        }
        return instance;
    }

    /**
     * Unpacks the zip archive at archivePath into targetDir. An unreadable archive ends with
     * onError.
     */
    public void extract(Context context, final String archivePath, final String targetDir, final TransferCallback cb) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Posted before any work, so onStart reaches the callback before every onProgress.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        cb.onStart();
                    }
                });
                try {
                    unzip(archivePath, targetDir, cb);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            cb.onFinish();
                        }
                    });
                } catch (final Exception e) {
                    // Any failure, whether opening the archive or writing an entry, ends here;
                    // files written before it stay in targetDir.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            cb.onError("解压失败：" + e.getMessage());
                        }
                    });
                }
            }
        });
    }

    private void unzip(String archivePath, String targetDir, final TransferCallback cb) throws IOException {
        ZipFile zip = new ZipFile(archivePath);
        try {
            File target = new File(targetDir);
            target.mkdirs();
            // zip.size() counts every entry, folder entries included: an archive holding a/ and
            // two files gives onProgress(1,3), (2,3), (3,3).
            final int total = zip.size();
            int position = 0;
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                // Entry names are paths below the target, e.g. a/b.txt lands in targetDir/a/b.txt.
                File out = new File(target, entry.getName());
                if (entry.isDirectory()) {
                    out.mkdirs();
                } else {
                    // Parent folders are made here too, since a file entry need not follow an
                    // entry for its folder.
                    out.getParentFile().mkdirs();
                    copy(zip.getInputStream(entry), out);
                }
                // A final copy for the posted runnable, which runs later on the main thread while
                // position keeps counting.
                final int done = ++position;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        cb.onProgress(done, total);
                    }
                });
            }
        } finally {
            // Closed on failure too; the exception still reaches extract.
            zip.close();
        }
    }

    /** Writes everything in to out and closes both. */
    public static void copy(InputStream in, File out) throws IOException {
        OutputStream os = new FileOutputStream(out);
        try {
            byte[] buf = new byte[8192];
            int n;
            // read returns -1 at the end of the stream, which ends the loop.
            while ((n = in.read(buf)) > 0) {
                os.write(buf, 0, n);
            }
        } finally {
            os.close();
            in.close();
        }
    }
}
