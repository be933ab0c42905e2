package cn.aldenix.nsfwptapp.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.aldenix.nsfwptapp.R;
import cn.aldenix.nsfwptapp.callback.titlebar.TitleBarCallback;
import cn.aldenix.nsfwptapp.util.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Lists the entries of a folder, folders first, each group by name. A folder opens a new list; a
 * file opens through FileUtil.openFile (an archive is unpacked and its folder listed, a picture is
 * shown, other documents go to the file reader).
 */
public class FileListActivity extends BaseActivity implements TitleBarCallback {
    private static final String EXTRA_DIR = "dirPath";

    private File dir;
    private final List<File> files = new ArrayList<File>();
    private FileAdapter adapter;

    public static void start(Context context, String dirPath) {
        Intent intent = new Intent(context, FileListActivity.class);
        intent.putExtra(EXTRA_DIR, dirPath);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_list);
        String path = getIntent().getStringExtra(EXTRA_DIR);
        dir = new File(path == null ? "" : path);
        initTitleBar(this);

        ListView listView = (ListView) findViewById(R.id.list_files);
        listView.setEmptyView(findViewById(R.id.text_empty));
        adapter = new FileAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                open(files.get(position));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every return, since an opened archive adds its folder beside it.
        loadFiles();
    }

    private void loadFiles() {
        files.clear();
        File[] entries = dir.listFiles();
        if (entries != null) {
            files.addAll(Arrays.asList(entries));
        }
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                if (a.isDirectory() != b.isDirectory()) {
                    return a.isDirectory() ? -1 : 1;
                }
                return a.getName().compareToIgnoreCase(b.getName());
            }
        });
        adapter.notifyDataSetChanged();
    }

    private void open(File file) {
        if (file.isDirectory()) {
            start(this, file.getAbsolutePath());
            return;
        }
        FileUtil.openFile(this, file.getName(), file.getAbsolutePath(), new FileUtil.FileOpenListener() {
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
        right.setVisibility(View.GONE);
    }

    @Override
    public void setRight1(View right1) {
        right1.setVisibility(View.GONE);
    }

    private class FileAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return files.size();
        }

        @Override
        public File getItem(int position) {
            return files.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_file, parent, false);
            }
            File file = files.get(position);
            ImageView icon = (ImageView) convertView.findViewById(R.id.img_icon);
            TextView name = (TextView) convertView.findViewById(R.id.text_name);
            icon.setImageResource(file.isDirectory() ? R.drawable.icon_fs_folder : FileUtil.getFileSmallIcon(file.getName()));
            name.setText(file.getName());
            return convertView;
        }
    }
}
