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
 * Runs file transfers off the main thread. Today that is unpacking a zip archive into a folder.
 */
public class UploadManager {
    private static UploadManager instance;

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private UploadManager() {
    }

    public static synchronized UploadManager getInstance() {
        if (instance == null) {
            instance = new UploadManager();
        }
        return instance;
    }

    /**
     * Unpacks the zip archive at archivePath into targetDir (created when missing) on a background
     * thread. The callback hears onStart, onProgress after each entry, then onFinish, or onError
     * with a message when the archive cannot be read or written out. An entry whose name would
     * land outside targetDir (e.g. "../x") stops the extraction with an error.
     */
    public void extract(Context context, final String archivePath, final String targetDir, final TransferCallback cb) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                post(new Runnable() {
                    @Override
                    public void run() {
                        cb.onStart();
                    }
                });
                try {
                    unzip(archivePath, targetDir, cb);
                    post(new Runnable() {
                        @Override
                        public void run() {
                            cb.onFinish();
                        }
                    });
                } catch (final Exception e) {
                    // IOException for unreadable archives; IllegalArgumentException for entry names
                    // that are not valid in the archive's charset.
                    post(new Runnable() {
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
        File archive = new File(archivePath);
        if (!archive.isFile()) {
            throw new IOException("文件不存在 " + archive.getName());
        }
        File target = new File(targetDir);
        ZipFile zip;
        try {
            zip = new ZipFile(archive);
        } catch (IOException e) {
            throw new IOException("无法读取压缩包 " + archive.getName());
        }
        try {
            if (!target.isDirectory() && !target.mkdirs()) {
                throw new IOException("无法创建目录 " + target.getPath());
            }
            String root = target.getCanonicalPath() + File.separator;
            final int total = zip.size();
            int position = 0;
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File out = new File(target, entry.getName());
                if (!out.getCanonicalPath().startsWith(root)) {
                    throw new IOException("非法的文件路径 " + entry.getName());
                }
                if (entry.isDirectory()) {
                    if (!out.isDirectory() && !out.mkdirs()) {
                        throw new IOException("无法创建目录 " + entry.getName());
                    }
                } else {
                    File parent = out.getParentFile();
                    if (!parent.isDirectory() && !parent.mkdirs()) {
                        throw new IOException("无法创建目录 " + parent.getName());
                    }
                    copy(zip.getInputStream(entry), out);
                }
                final int done = ++position;
                post(new Runnable() {
                    @Override
                    public void run() {
                        cb.onProgress(done, total);
                    }
                });
            }
        } finally {
            zip.close();
        }
    }

    private static void copy(InputStream in, File out) throws IOException {
        OutputStream os = new FileOutputStream(out);
        try {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                os.write(buf, 0, n);
            }
        } finally {
            os.close();
            in.close();
        }
    }

    private void post(Runnable r) {
        mainHandler.post(r);
    }
}
