/*
 * Loads the device's pictures off the main thread once storage may be read, groups them into
 * folders and shows one folder at a time in a grid. PhotoGridAdapter holds the selection and
 * reports each cell action to onPhotoCellAction. That method handles the text cell, the camera,
 * the preview and selection changes, and the done button mirrors the adapter's selected count.
 * Each exit that returns pictures goes through finishWith, which also returns the liveSyn switch.
 * The camera's target file survives recreation through the saved instance state, so the photo can
 * still be found when the camera returns.
 */
package com.welrovex.jdxksuper.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welrovex.jdxkcompoents.utils.EmptyUtils;
import com.welrovex.jdxkcompoents.utils.T;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.adapter.FolderListAdapter;
import com.welrovex.jdxksuper.adapter.PhotoGridAdapter;
import com.welrovex.jdxksuper.base.BaseActivity;
import com.welrovex.jdxksuper.bean.Photo;
import com.welrovex.jdxksuper.bean.PhotoFloder;
import com.welrovex.jdxksuper.permission.PermissionRationale;
import com.welrovex.jdxksuper.util.AudioFileUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Picks pictures from the device: a grid of the pictures in the media store, newest first, with a
 * folder chooser, an optional camera cell and an optional "text" cell. The caller gets RESULT_OK
 * with the chosen paths under "selects" (in the order they were picked) and, from a live room,
 * whether to show them in the speaker area under "liveSyn". A photo just taken is returned at once.
 */
public class PhotoPickerActivity extends BaseActivity implements View.OnClickListener {

    /**
     * fromType value of a live room: the picker offers the "show in speaker area" switch.
     */
    public static final int FROM_LIVE = 1;

    /**
     * Request code of the camera Intent, matched in onActivityResult.
     */
    private static final int REQUEST_TAKE_PICTURE = 3001;

    private GridView photoGrid;
    private TextView titleText;
    private TextView doneText;
    private TextView folderText;
    private View folderLayout;
    private ListView folderList;
    private View liveSynLayout;
    private ImageView liveSynIcon;

    private PhotoGridAdapter photoAdapter;
    /**
     * The grid adapter's backing list; showFolder refills it from the chosen folder.
     */
    private final List<Photo> shownPhotos = new ArrayList<>();
    /**
     * Once loaded, index 0 is the all-pictures folder, because queryFolders adds it first.
     */
    private final List<PhotoFloder> folders = new ArrayList<>();
    private FolderListAdapter folderAdapter;

    /**
     * maxCount includes the caller's extraCount pictures, so at most maxCount - extraCount can be
     * chosen here.
     */
    private int maxCount;
    private int extraCount;
    private boolean single;
    private boolean liveSyn;
    /**
     * Where the camera app writes the new photo; set in startCamera and restored in onCreate after
     * recreation.
     */
    private File cameraFile;
    /**
     * Posts the loaded folders from the loading thread back to the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Opens the picker for result requestCode.
     *
     * @param hasText    shows the "text" cell first (reported to the caller as no pick)
     * @param hasCamera  shows the camera cell
     * @param maxCount   the most pictures that may be chosen, counting extraCount
     * @param selectMode 1 lets pictures be chosen; 0 only shows them
     * @param single     returns the first picture chosen at once
     * @param extraCount pictures the caller already holds
     * @param fromType   FROM_LIVE in a live room, else 0
     * @param liveSyn    the initial state of the live room's "show in speaker area" switch
     */
    public static void actionToStartPhotoPickerActivity(Activity activity, boolean hasText, boolean hasCamera,
                                                        int maxCount, int selectMode, boolean single,
                                                        int requestCode, int extraCount, int fromType,
                                                        boolean liveSyn) {
        Intent intent = new Intent(activity, PhotoPickerActivity.class);
        intent.putExtra("hasText", hasText);
        intent.putExtra("hasCamera", hasCamera);
        intent.putExtra("maxCount", maxCount);
        intent.putExtra("selectMode", selectMode);
        intent.putExtra("single", single);
        intent.putExtra("extraCount", extraCount);
        intent.putExtra("fromType", fromType);
        intent.putExtra("liveSyn", liveSyn);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_picker);
        Intent intent = getIntent();
        // Without extras, up to 9 pictures may be chosen, the caller holds none, and selection is
        // not single.
        maxCount = intent.getIntExtra("maxCount", 9);
        extraCount = intent.getIntExtra("extraCount", 0);
        single = intent.getBooleanExtra("single", false);
        liveSyn = intent.getBooleanExtra("liveSyn", false);
        // If the activity was recreated while the camera was open, its target file is recovered so
        // onActivityResult can read it.
        String savedCameraPath = savedInstanceState == null ? null : savedInstanceState.getString("cameraFile");
        if (savedCameraPath != null) {
            cameraFile = new File(savedCameraPath);
        }

        findViewById(R.id.title_left).setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.title_text);
        titleText.setText("所有图片");
        doneText = (TextView) findViewById(R.id.app_tv_done);
        doneText.setOnClickListener(this);
        folderText = (TextView) findViewById(R.id.app_tv_folder);
        folderText.setOnClickListener(this);
        folderLayout = findViewById(R.id.app_fl_folders);
        folderLayout.setOnClickListener(this);
        folderList = (ListView) findViewById(R.id.app_lv_folders);
        liveSynLayout = findViewById(R.id.app_ll_live_syn);
        liveSynIcon = (ImageView) findViewById(R.id.app_iv_live_syn);
        // The live-room switch is shown and clickable only for FROM_LIVE.
        if (intent.getIntExtra("fromType", 0) == FROM_LIVE) {
            liveSynLayout.setVisibility(View.VISIBLE);
            liveSynLayout.setOnClickListener(this);
            updateLiveSyn();
        } else {
            liveSynLayout.setVisibility(View.GONE);
        }

        photoGrid = (GridView) findViewById(R.id.app_grid);
        photoAdapter = new PhotoGridAdapter(this, shownPhotos);
        photoAdapter.setHasText(intent.getBooleanExtra("hasText", false));
        photoAdapter.setHasCamera(intent.getBooleanExtra("hasCamera", false));
        photoAdapter.setMaxCount(maxCount);
        photoAdapter.setExtraCount(extraCount);
        // Without a selectMode extra the grid only shows pictures (0).
        photoAdapter.setSelectMode(intent.getIntExtra("selectMode", 0));
        photoAdapter.setOnPhotoActionListener(new PhotoGridAdapter.OnPhotoActionListener() {
            @Override
            public void onPhotoAction(int selectCount, int action, int position) {
                // selectCount is not used; the selection is read from the adapter when it is
                // needed.
                onPhotoCellAction(action, position);
            }
        });
        photoGrid.setAdapter(photoAdapter);

        folderAdapter = new FolderListAdapter(this, folders);
        folderList.setAdapter(folderAdapter);
        folderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showFolder(position);
                folderLayout.setVisibility(View.GONE);
                SensorsDataAutoTrackHelper.trackListView(parent, view, position);
            }
        });
        // The done button starts disabled, since nothing is selected yet.
        updateDone();
        requestPhotos();
    }

    private void onPhotoCellAction(int action, int position) {
        switch (action) {
            case 0:
                // The text cell: nothing to pick, the caller goes on with text only.
                setResult(RESULT_CANCELED);
                finish();
                break;
            // Action 1 comes from the camera cell.
            case 1:
                takePhoto();
                break;
            case 2:
                // Positions outside the shown list are ignored.
                if (position < 0 || position >= shownPhotos.size()) {
                    return;
                }
                // In single mode a tap returns that picture at once; otherwise every picture of
                // the folder opens in ImagePagerActivity at the tapped one.
                if (single) {
                    ArrayList<String> selects = new ArrayList<>();
                    selects.add(shownPhotos.get(position).getPath());
                    finishWith(selects);
                } else {
                    ArrayList<String> paths = new ArrayList<>();
                    for (Photo photo : shownPhotos) {
                        paths.add(photo.getPath());
                    }
                    ImagePagerActivity.startImagePagerActivity(this, paths, position);
                }
                break;
            // Action 3 re-reads the adapter's selection: in single mode any selection ends the
            // picker, otherwise only the done button is updated.
            case 3:
                if (single && EmptyUtils.isNotEmpty(photoAdapter.getSelectedPaths())) {
                    finishWith(new ArrayList<>(photoAdapter.getSelectedPaths()));
                    return;
                }
                updateDone();
                break;
            default:
                break;
        }
    }

    private void updateDone() {
        int count = photoAdapter.getSelectedPaths() == null ? 0 : photoAdapter.getSelectedPaths().size();
        // E.g. 2 selected with maxCount 9 and extraCount 2 shows "完成(2/7)"; with none selected it
        // reads "完成" and is dimmed to 40 % alpha.
        doneText.setText(count > 0 ? "完成(" + count + "/" + (maxCount - extraCount) + ")" : "完成");
        doneText.setEnabled(count > 0);
        doneText.setAlpha(count > 0 ? 1f : 0.4f);
    }

    private void updateLiveSyn() {
        liveSynIcon.setImageResource(liveSyn ? R.drawable.pay_check_true : R.drawable.pay_check_false);
    }

    /**
     * Reads the pictures once storage may be read, asking for the permission first when needed.
     */
    private void requestPhotos() {
        // When storage is already readable, no request is shown and loading starts at once.
        if (com.yanzhenjie.permission.AndPermission.hasPermissions(this, com.yanzhenjie.permission.runtime.Permission.Group.STORAGE)) {
            loadPhotos();
            return;
        }
        com.yanzhenjie.permission.AndPermission.with(this).runtime()
                .permission(com.yanzhenjie.permission.runtime.Permission.Group.STORAGE)
                .rationale(new PermissionRationale())
                .onGranted(new com.yanzhenjie.permission.Action<List<String>>() {
                    @Override
                    public void onAction(List<String> permissions) {
                        loadPhotos();
                    }
                }).onDenied(new com.yanzhenjie.permission.Action<List<String>>() {
            @Override
            public void onAction(List<String> permissions) {
                // After a denial the grid stays empty.
                T.showShort(PhotoPickerActivity.this, "没有读取图片的权限");
            }
        }).start();
    }

    /**
     * Queries the media store on a background thread and groups the pictures by folder; the first
     * folder, "所有图片", holds them all.
     */
    private void loadPhotos() {
        // The media-store query, with a File.exists check per row, runs off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<PhotoFloder> result = queryFolders();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The result is dropped if the picker is closing by the time the query
                        // ends.
                        if (isFinishing()) {
                            return;
                        }
                        folders.clear();
                        folders.addAll(result);
                        folderAdapter.notifyDataSetChanged();
                        // Starts on the all-pictures folder.
                        showFolder(0);
                    }
                });
            }
        }, "photo-picker").start();
    }

    private List<PhotoFloder> queryFolders() {
        PhotoFloder all = new PhotoFloder("所有图片");
        // Keyed by absolute directory path, so two folders with the same name stay apart; rows
        // arrive newest first, so insertion order puts the folder of the newest picture first.
        LinkedHashMap<String, PhotoFloder> byDir = new LinkedHashMap<>();
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media.DATA}, null, null,
                    MediaStore.Images.Media.DATE_ADDED + " DESC");
            if (cursor != null) {
                int dataColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                while (cursor.moveToNext()) {
                    String path = cursor.getString(dataColumn);
                    // Rows with no path, or whose file no longer exists, are skipped.
                    if (EmptyUtils.isEmpty(path) || !new File(path).exists()) {
                        continue;
                    }
                    // The same Photo object goes into both the all-pictures list and its
                    // directory's list.
                    Photo photo = new Photo(path, null);
                    all.getPhotoList().add(photo);
                    File dir = new File(path).getParentFile();
                    // A path with no parent directory falls into a folder whose key and name are
                    // both empty.
                    String key = dir == null ? "" : dir.getAbsolutePath();
                    PhotoFloder folder = byDir.get(key);
                    if (folder == null) {
                        folder = new PhotoFloder(dir == null ? "" : dir.getName());
                        byDir.put(key, folder);
                    }
                    folder.getPhotoList().add(photo);
                }
            }
        } catch (Exception e) {
            // A failed query still returns the all-pictures folder with whatever rows were read
            // before the failure.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        List<PhotoFloder> result = new ArrayList<>();
        result.add(all);
        result.addAll(byDir.values());
        return result;
    }

    /**
     * Out-of-range indexes do nothing.
     */
    private void showFolder(int index) {
        if (index < 0 || index >= folders.size()) {
            return;
        }
        // Marks only the chosen folder as selected.
        for (int i = 0; i < folders.size(); i++) {
            folders.get(i).setSelected(i == index);
        }
        PhotoFloder folder = folders.get(index);
        shownPhotos.clear();
        shownPhotos.addAll(folder.getPhotoList());
        // The folder's name goes to both the folder button and the title.
        folderText.setText(folder.getName());
        titleText.setText(folder.getName());
        photoAdapter.notifyDataSetChanged();
        folderAdapter.notifyDataSetChanged();
    }

    private void takePhoto() {
        // The camera permission is requested on every tap of the camera cell, and the camera
        // starts only once it is granted.
        com.yanzhenjie.permission.AndPermission.with(this).runtime()
                .permission(com.yanzhenjie.permission.runtime.Permission.Group.CAMERA)
                .rationale(new PermissionRationale())
                .onGranted(new com.yanzhenjie.permission.Action<List<String>>() {
                    @Override
                    public void onAction(List<String> permissions) {
                        startCamera();
                    }
                }).onDenied(new com.yanzhenjie.permission.Action<List<String>>() {
            @Override
            public void onAction(List<String> permissions) {
                // Only a permission that is always denied leads to the settings dialog; a plain
                // denial does nothing.
                if (com.yanzhenjie.permission.AndPermission.hasAlwaysDeniedPermission(PhotoPickerActivity.this, permissions)) {
                    showSettingDialog(permissions);
                }
            }
        }).start();
    }

    private void startCamera() {
        // A timestamped name keeps each capture in its own file in AudioFileUtils' storage
        // directory.
        cameraFile = new File(AudioFileUtils.getStorageDir(), "photo_" + System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            // The file reaches the camera through a content Uri from AndPermission, with read and
            // write grants so the camera app can write to it.
            Uri uri = com.yanzhenjie.permission.AndPermission.getFileUri(this, cameraFile);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            startActivityForResult(intent, REQUEST_TAKE_PICTURE);
        } catch (ActivityNotFoundException e) {
            T.showShort(this, "没有可用的相机");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the camera target so a recreated picker can still find the photo.
        if (cameraFile != null) {
            outState.putString("cameraFile", cameraFile.getAbsolutePath());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a non-empty file counts as a taken photo; a cancelled or failed capture leaves the
        // picker open.
        if (requestCode == REQUEST_TAKE_PICTURE && resultCode == RESULT_OK
                && cameraFile != null && cameraFile.exists() && cameraFile.length() > 0) {
            ArrayList<String> selects = new ArrayList<>();
            if (photoAdapter.getSelectedPaths() != null) {
                selects.addAll(photoAdapter.getSelectedPaths());
            }
            // The photo is added only while there is room: with maxCount 9 and extraCount 2, 6
            // selected gives 8 < 9 and it is added, while 7 selected gives 9 and it is not, though
            // the other paths still return.
            if (selects.size() + extraCount < maxCount) {
                selects.add(cameraFile.getAbsolutePath());
            }
            finishWith(selects);
        }
    }

    /**
     * Each successful exit passes through here, so liveSyn is returned alongside the paths.
     */
    private void finishWith(ArrayList<String> selects) {
        Intent result = new Intent();
        result.putStringArrayListExtra("selects", selects);
        result.putExtra("liveSyn", liveSyn);
        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open folder list before it leaves the picker.
        if (folderLayout.getVisibility() == View.VISIBLE) {
            folderLayout.setVisibility(View.GONE);
            return;
        }
        super.onBackPressed();
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left:
                onBackPressed();
                break;
            case R.id.app_tv_done:
                // Done does nothing when there is no selection; otherwise a copy of the selected
                // paths is returned.
                if (EmptyUtils.isNotEmpty(photoAdapter.getSelectedPaths())) {
                    finishWith(new ArrayList<>(photoAdapter.getSelectedPaths()));
                }
                break;
            case R.id.app_tv_folder:
                // The folder button toggles the list; tapping the overlay around it closes it.
                folderLayout.setVisibility(folderLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                break;
            case R.id.app_fl_folders:
                folderLayout.setVisibility(View.GONE);
                break;
            case R.id.app_ll_live_syn:
                // Only the local switch changes here; the value reaches the caller through
                // finishWith.
                liveSyn = !liveSyn;
                updateLiveSyn();
                break;
            default:
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
