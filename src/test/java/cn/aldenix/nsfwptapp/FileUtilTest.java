/*
 * Exercises FileUtil with a fresh backend for each test. It covers icon lookup by suffix, opening
 * a zip (unpacking, progress callbacks and the folder screen it leads to) and opening files from
 * FileListActivity. It also covers deleting files and trees, and uploading. Both listeners append
 * each callback as text to heard, so a test checks the order of events by comparing the list as a
 * string.
 */
package cn.aldenix.nsfwptapp;

import android.app.*;
import android.content.Intent;
import android.os.*;
import android.widget.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;

import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.zip.*;

import cn.aldenix.nsfwptapp.server.BackendServer;
import cn.aldenix.nsfwptapp.ui.*;
import cn.aldenix.nsfwptapp.util.FileUtil;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FileUtilTest {
    private BackendServer server;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shared by the open and upload listeners; a test clears it before its second scenario.
     */
    private final List<String> heard = new ArrayList<>();
    private final FileUtil.FileOpenListener listener = new FileUtil.FileOpenListener() {
        public void onStart() { heard.add("start"); }
        public void onProgress(int p) { heard.add("p" + p); }
        public void onFinish() { heard.add("finish"); }
        public void onError(String e) { heard.add("error " + e); }
    };

    @Before public void setUp() throws Exception { server = TestSupport.startServer(); }

    @After public void tearDown() { server.stop(); }

    @Test
    public void iconsFollowTheSuffix() throws Exception {
        String[] ext = "doc docx xls xlsx ppt pptx pdf txt jpg jpeg png zip rar mp3".split(" ");
        // icon has one entry more than ext (15 against 14), so the last round passes a null path,
        // which must also map to the unknown icon, as mp3 does.
        String[] icon = "word word excel excel ppt ppt pdf txt img img img zip zip unknown unknown".split(" ");
        for (int i = 0; i < icon.length; i++) {
            String path = i < ext.length ? "a." + ext[i] : null;
            // The expected id is read by reflection from the field named after the icon, e.g.
            // icon_f_word for a.doc; the path serves as the failure message.
            assertEquals(path, R.drawable.class.getField("icon_f_" + icon[i]).getInt(null), FileUtil.getFileIcon(path));
            assertEquals(path, R.drawable.class.getField("icon_fs_" + icon[i]).getInt(null), FileUtil.getFileSmallIcon(path));
        }
    }

    @Test
    public void zipIsUnpackedAndItsFolderListed() throws Exception {
        File dir = new File(app.getCacheDir(), "z");
        // Each entry holds its own name as bytes, so sub/y.png is 9 bytes long, which is what the
        // unpacked file is checked against.
        File zip = zip(new File(dir, "a.zip"), "x.txt", "sub/y.png");
        FileUtil.openFile(app, "a.zip", zip.getPath(), listener);
        TestSupport.waitFor(() -> heard.contains("finish"));
        // With two entries, progress is reported once per entry, as 50 and then 100.
        assertEquals("[start, p50, p100, finish]", heard.toString());
        assertEquals(9, new File(dir, "a/sub/y.png").length());
        Intent next = shadowOf(app).getNextStartedActivity();
        // The archive unpacks into a folder named after the zip without its suffix, beside the
        // zip.
        assertEquals(dir + "/a/", next.getStringExtra("dirPath"));
        FileListActivity list = open(FileListActivity.class, next);
        ListView files = list.findViewById(R.id.list_files);
        // The folder holds x.txt and the sub directory; row 0 must be sub, since clicking it opens
        // another listing for that path.
        assertEquals(2, files.getAdapter().getCount());
        shadowOf(files).performItemClick(0);
        assertEquals(dir + "/a/sub", shadowOf(list).getNextStartedActivity().getStringExtra("dirPath"));

        // an unreadable archive
        Files.write(new File(dir, "b.zip").toPath(), "not a zip".getBytes());
        heard.clear();
        FileUtil.openFile(app, "b.zip", dir + "/b.zip", listener);
        TestSupport.waitFor(() -> heard.toString().contains("error"));
        // An unreadable archive gives start and then error, with no progress or finish, and the
        // error text equals the toast shown.
        assertEquals(Arrays.asList("start", "error " + ShadowToast.getTextOfLatestToast()), heard);
    }

    @Test
    public void pictureIsShownAndDocumentGoesToReader() throws Exception {
        File dir = new File(app.getCacheDir(), "d");
        dir.mkdirs();
        // A real PNG is copied so the photo screen has an image it can decode.
        Files.copy(Paths.get("stubs/server/data/app/splash_advert.png"), new File(dir, "p.png").toPath());
        new File(dir, "q.pdf").createNewFile();
        FileListActivity list = open(FileListActivity.class, new Intent(app, FileListActivity.class).putExtra("dirPath", dir.getPath()));
        ListView files = list.findViewById(R.id.list_files);
        shadowOf(files).performItemClick(0);
        PhotoViewActivity photo = open(PhotoViewActivity.class, shadowOf(list).getNextStartedActivity());
        assertEquals("p.png", ((TextView) photo.findViewById(R.id.detail_head_title)).getText() + "");
        assertNotNull(((ImageView) photo.findViewById(R.id.img_photo)).getDrawable());

        // Row 1 is the PDF. After the looper runs, no further activity start may be recorded.
        shadowOf(files).performItemClick(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    @Test
    public void filesAndTreesAreDeleted() throws Exception {
        File root = new File(app.getCacheDir(), "t"), f = new File(root, "a/b/f.txt");
        f.getParentFile().mkdirs();
        f.createNewFile();
        // deleteFile refuses a directory, so a/b survives and f can be removed next.
        assertFalse(FileUtil.deleteFile(f.getParent()));
        assertTrue(FileUtil.deletePath(f.getPath()) && !f.exists());
        f.createNewFile();
        // deleteDirectory removes a non-empty tree.
        assertTrue(FileUtil.deleteDirectory(root + "/a"));
        assertTrue(FileUtil.deletePath(root.getPath()) && !root.exists());
        // Once the files are gone, each of the three delete methods reports false.
        assertFalse(FileUtil.deletePath(root.getPath()) || FileUtil.deleteFile(f.getPath()) || FileUtil.deleteDirectory(root.getPath()));
    }

    @Test
    public void uploadStoresFileUnderItsKey() throws Exception {
        // The upload takes its file from a fixed folder under external storage, plus the given
        // directory and name.
        File f = new File(Environment.getExternalStorageDirectory(), "SQTDownload/.filepreview_n/docs/a.pdf");
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), new byte[40000]);
        File stored = new File(System.getProperty("java.io.tmpdir"), "upyun/example-bucket/docs/a.pdf");
        // Removed first so that a file left by an earlier run cannot satisfy the length check.
        stored.delete();
        FileUtil.UploadListener upload = new FileUtil.UploadListener() {
            public void onProgress(String t, int p) { heard.add(t + " " + p); }
            public void onResult(int code, String t, String url, String r) { heard.add(code + " " + t + " " + url + " " + r); }
        };
        FileUtil.uploadFile("a.pdf", "docs", upload);
        TestSupport.waitFor(() -> heard.toString().contains("200 "));
        // The first progress report is a two-digit value from 10 to 99, so progress arrives in
        // steps before reaching 100.
        assertTrue(heard.get(0).matches("a.pdf [1-9]\\d"));
        assertTrue(heard.toString().endsWith(", a.pdf 100, 200 a.pdf http://example-bucket.example/docs/a.pdf null]"));
        assertEquals(40000, stored.length());

        heard.clear();
        FileUtil.uploadFile("b.pdf", "docs", upload);
        shadowOf(Looper.getMainLooper()).idle();
        // A missing local file gives code 402 with null title and URL, delivered once the main
        // looper runs.
        assertEquals("[402 null null 上传指定文件不存在]", heard.toString());
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup drives the activity through create, start and resume.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static File zip(File file, String... names) throws Exception {
        file.getParentFile().mkdirs();
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file));
        for (String name : names) {
            out.putNextEntry(new ZipEntry(name));
            out.write(name.getBytes());
        }
        out.close();
        return file;
    }
}
