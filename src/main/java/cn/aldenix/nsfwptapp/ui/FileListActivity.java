/*
 * Browses a folder on disk as a sorted list of entries. Each folder opens a new instance of this
 * screen on top, so the back button steps up one level. Entries are reread and resorted in every
 * onResume. A file goes to FileUtil.openFile, and a loading dialog stays up while openFile reports
 * work in progress.
 */
package cn.aldenix.nsfwptapp.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.aldenix.nsfwptapp.R;
import cn.aldenix.nsfwptapp.callback.titlebar.TitleBarCallback;
import cn.aldenix.nsfwptapp.util.FileUtil;

import java.io.File;
import java.util.Comparator;

/**
 * Lists a folder, folders first, then by name. A folder opens a new list; a file opens through
 * FileUtil.openFile.
 */
public class FileListActivity extends BaseActivity implements TitleBarCallback {
    private File dir;
    private ArrayAdapter<File> adapter;

    /**
     * Started from a context that is not an Activity, such as a service or the application,
     * Android requires FLAG_ACTIVITY_NEW_TASK, so the flag is added only in that case.
     */
    public static void start(Context context, String dirPath) {
        Intent intent = new Intent(context, FileListActivity.class).putExtra("dirPath", dirPath);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_list);
        // The intent must carry "dirPath", because new File throws on a null path.
        dir = new File(getIntent().getStringExtra("dirPath"));
        initTitleBar(this);

        ListView listView = (ListView) findViewById(R.id.list_files);
        // The empty view appears whenever the adapter has no rows, e.g. for an empty or unreadable
        // folder.
        listView.setEmptyView(findViewById(R.id.text_empty));
        // Resource 0 is passed because getView inflates its own row layout, so the adapter's
        // built-in inflation is never used.
        adapter = new ArrayAdapter<File>(this, 0) {
            @Override
            public View getView(int position, View view, ViewGroup parent) {
                // A recycled row is reused as it is, and only its icon and name are reset below.
                if (view == null) {
                    view = getLayoutInflater().inflate(R.layout.item_file, parent, false);
                }
                File file = getItem(position);
                ((ImageView) view.findViewById(R.id.img_icon)).setImageResource(
                        file.isDirectory() ? R.drawable.icon_fs_folder : FileUtil.getFileSmallIcon(file.getName()));
                ((TextView) view.findViewById(R.id.text_name)).setText(file.getName());
                return view;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                open(adapter.getItem(position));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every return: an opened archive adds its folder here.
        adapter.clear();
        // listFiles returns null when dir is not a readable directory, and the list then stays
        // empty instead of failing.
        File[] entries = dir.listFiles();
        if (entries != null) {
            adapter.addAll(entries);
        }
        // Folders come before files, then names compare case-insensitively, e.g. folder "Zeta",
        // file "b.txt" and file "A.pdf" sort as Zeta, A.pdf, b.txt.
        adapter.sort(new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                if (a.isDirectory() != b.isDirectory()) {
                    return a.isDirectory() ? -1 : 1;
                }
                return a.getName().compareToIgnoreCase(b.getName());
            }
        });
    }

    private void open(File file) {
        if (file.isDirectory()) {
            // A folder opens a new list on top of this one instead of reloading this screen, so
            // back returns here.
            start(this, file.getPath());
            return;
        }
        // onFinish and onError both close the dialog opened in onStart, so it never stays up after
        // an attempt. Progress values are ignored, and the error text is not shown.
        FileUtil.openFile(this, file.getName(), file.getPath(), new FileUtil.FileOpenListener() {
            @Override
            public void onStart() {
                showLoading("正在解压...");
            }

            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onFinish() {
                dismissLoading();
            }

            @Override
            public void onError(String error) {
                dismissLoading();
            }
        });
    }

    @Override
    public void setTitle(TextView title) {
        // The title is only the last path element of the folder, not its full path.
        title.setText(dir.getName());
    }

    @Override
    public void setLeft(View left) {
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void setRight(View right) {
    }

    @Override
    public void setRight1(View right1) {
    }
}
