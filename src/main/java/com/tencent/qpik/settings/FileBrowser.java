/*
 * Lets the user pick a folder under external storage by browsing only into subdirectories.
 * onCreate wires views and buttons, then browseTo lists the start folder; each later browseTo sets
 * currentDirectory, updates the path label and rebuilds the list through fill. Every handler reads
 * currentDirectory: confirm returns its absolute path as the "save_path" extra with RESULT_OK, the
 * new-folder dialog creates a child in it, and the back key moves up from it. At the scan root,
 * back closes the screen with result code CANCEL_FILE_BROWSER.
 */
package com.tencent.qpik.settings;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.qpik.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

public class FileBrowser extends ListActivity {

    private static final int CANCEL_FILE_BROWSER = 1;
    private static final String TAG = "FileBrowser";
    /**
     * Rows on screen, rebuilt by fill on each browse; onListItemClick reads row positions from
     * this list, so it must match what the adapter shows.
     */
    private List<SingleGraphicStyleListBox> directoryEntries = new ArrayList<SingleGraphicStyleListBox>();
    /**
     * Folder being shown; confirm, new folder and the back key all act on it.
     */
    private File currentDirectory;
    /**
     * External storage root, set in init; both the start folder and the level at which back closes
     * the screen.
     */
    private String SCANROOT = null;
    private Button newfolderBtn;
    private Button cancelBtn;
    private Button confirmBtn;
    private TextView titleBarPath = null;
    private TextView titleName;
    private Vector<String> pathbeselected = new Vector<String>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.filebrowser);
        // Order matters: browseTo needs titleBarPath from findView and SCANROOT from init, and new
        // File(SCANROOT) would throw if SCANROOT were still null.
        findView();
        init();
        setOnClick();
        browseTo(new File(SCANROOT));
    }

    private void init() {
        SCANROOT = Environment.getExternalStorageDirectory().toString();
        currentDirectory = new File(SCANROOT);
    }

    private void findView() {
        titleBarPath = (TextView) findViewById(R.id.filebrowser_path);
        titleName = (TextView) findViewById(R.id.navbar_title);
        confirmBtn = (Button) findViewById(R.id.navbar_rightbtn);
        cancelBtn = (Button) findViewById(R.id.navbar_backbtn);
        newfolderBtn = (Button) findViewById(R.id.newfolder);
    }

    private void setOnClick() {
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Returns the folder being shown, not a clicked row; rows only navigate.
                String path = currentDirectory.getAbsolutePath()
                        .toString();
                Intent intent = new Intent();
                intent.putExtra("save_path", path);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        newfolderBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                final EditText ed = new EditText(FileBrowser.this);
                new AlertDialog.Builder(FileBrowser.this)
                        .setTitle(R.string.dialog_new_folder_title)
                        .setView(ed)
                        .setNegativeButton(R.string.dialog_cancel,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                    }
                                })
                        .setPositiveButton(R.string.dialog_confirm,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        // The typed name is joined to the current path, e.g.
                                        // current /sdcard/DCIM and name Trip give
                                        // /sdcard/DCIM/Trip; an empty name leaves a trailing slash
                                        // that File drops, so the path is the current folder and
                                        // the "same folder" toast shows.
                                        String name = ed.getText().toString();
                                        String path = currentDirectory
                                                .getAbsoluteFile().toString()
                                                + "/" + name;

                                        File file = new File(path);
                                        if (!file.exists()) {
                                            // mkdir creates a single level and returns false on
                                            // failure, which shows the fail toast instead.
                                            boolean success = file.mkdir();

                                            if (success) {
                                                // The parent is the current folder, so this reloads
                                                // the list to show the new entry.
                                                browseTo(file.getParentFile());
                                                Toast.makeText(
                                                        FileBrowser.this,
                                                        R.string.setting_create_folder_success,
                                                        Toast.LENGTH_SHORT)
                                                        .show();
                                            } else { // 创建失败
                                                Toast.makeText(
                                                        FileBrowser.this,
                                                        R.string.setting_create_folder_fail,
                                                        Toast.LENGTH_SHORT)
                                                        .show();
                                            }
                                        } else {// 不能创建相同文件夹
                                            Toast.makeText(
                                                    FileBrowser.this,
                                                    R.string.setting_have_same_folder,
                                                    Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }).create().show();
            }
        });
    }

    private void browseTo(final File aDirectory) {
        // Anything that is not a directory is ignored, leaving the label, currentDirectory and
        // list as they were.
        if (aDirectory.isDirectory()) {
            titleBarPath.setText("保存路径：" + aDirectory.getAbsolutePath().toString());
            this.currentDirectory = aDirectory;
            // listFiles returns null for a folder that cannot be read; fill then only clears
            // directoryEntries and sets no new adapter.
            fill(aDirectory.listFiles());
        }
    }

    private void upOneLevel() {
        // The match is on the absolute path string, so only the exact root string ends the screen.
        if (this.currentDirectory.getAbsolutePath().equals(SCANROOT)) {
            this.setResult(CANCEL_FILE_BROWSER);
            finish();
        } else {
            this.browseTo(this.currentDirectory.getParentFile());
        }
    }

    private void fill(File[] files) {
        this.directoryEntries.clear();

        if (files != null) {
            for (File currentFile : files) {
                // Keeps visible directories that are writable, plus read-only ones whose absolute
                // path contains "external"; e.g. a read-only /mnt/sdcard/external_sd is still
                // listed. Plain files never appear.
                if (currentFile.isDirectory()
                        && (!currentFile.isHidden())
                        && (currentFile.canWrite()
                        || ((!currentFile.canWrite()) && currentFile
                        .getAbsolutePath().indexOf("external") != -1))) {
                    Drawable currentIcon = getResources().getDrawable(
                            R.drawable.folder);
                    this.directoryEntries.add(new SingleGraphicStyleListBox(
                            currentIcon, currentFile.getName(), currentFile
                            .getAbsolutePath(), false));
                }
            }
            // Sorted by full path through SingleGraphicStyleListBox.compareTo, so plain string
            // order: "Beta" comes before "alpha".
            Collections.sort(this.directoryEntries);

            Log.d(TAG, "this.currentDirectory.getAbsolutePath() = "
                    + this.currentDirectory.getAbsolutePath());
            Log.d(TAG, "SCANROOT = " + SCANROOT);

            SingleGraphicStyleListBoxAdapter fileBrowserAdapter;

            fileBrowserAdapter = new SingleGraphicStyleListBoxAdapter(this);
            fileBrowserAdapter.setListItems(this.directoryEntries);

            this.setListAdapter(fileBrowserAdapter);
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        // Position indexes directoryEntries, which is the same sorted list given to the adapter in
        // fill.
        String selectedFileName = this.directoryEntries.get(position)
                .getFileName();
        Log.d(TAG, selectedFileName);
        Log.d(TAG, this.directoryEntries.get(position).getFilePath());
        File clickedFile = null;
        clickedFile = new File(this.directoryEntries.get(position).getFilePath());
        int dir_num = 0;
        if (clickedFile != null && clickedFile.isDirectory()) {
            File currentFile;
            // Only opens the folder when it can be listed; a tap on an unreadable folder does
            // nothing.
            File[] f = clickedFile.listFiles();
            if (f != null) {
                for (int i = 0; i < f.length; i++) {
                    currentFile = f[i];
                    if (currentFile.isDirectory() && (!currentFile.isHidden())
                            && currentFile.canWrite()) {
                        dir_num++;
                    }
                }
                browseTo(clickedFile);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // Back always goes up one level or closes at the root; every other key returns false
        // without calling super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.upOneLevel();
            result = true;
        }

        return result;
    }
}
