/*
 * Shows the album's lessons in a bottom sheet, with CourseLinkAdapter marking rows against the
 * current course id, and passes a tapped lesson to BrowseActivity.chooseCourseLogic. The open
 * dialog lives in a static field: show() closes any earlier one through dismissDialog() before
 * building a new one, and the close button and item taps go through the same method. After the
 * sheet opens, the list scrolls to the row of the current course.
 */
package com.welrovex.jdxksuper.global;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.welrovex.jdxkcompoents.utils.EmptyUtils;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.activity.BrowseActivity;
import com.welrovex.jdxksuper.adapter.CourseLinkAdapter;
import com.welrovex.jdxksuper.net.data.GetCoursesLinkData;

import java.util.ArrayList;

/**
 * Bottom sheet with the album's lessons on the lesson page. The lesson on screen is blue, studied
 * ones grey; a tap switches the page to that lesson.
 */
public class CourseChooseDialog {

    /**
     * Static so that dismissDialog() needs no instance; it is shared by every CourseChooseDialog
     * and set to null on each dismiss.
     */
    private static AlertDialog dialog;
    private final BrowseActivity activity;
    private final ArrayList<GetCoursesLinkData.CourseLinkDataBean> courses;
    private final long courseId;
    private final String albumTitle;

    public CourseChooseDialog(BrowseActivity activity, ArrayList<GetCoursesLinkData.CourseLinkDataBean> courses, long courseId, String albumTitle) {
        this.activity = activity;
        this.courses = courses;
        this.courseId = courseId;
        this.albumTitle = albumTitle;
    }

    public static void dismissDialog() {
        if (EmptyUtils.isNotEmpty(dialog) && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }

    public void show() {
        dismissDialog();
        View view = View.inflate(activity, R.layout.popup_bottom_list, null);
        ((TextView) view.findViewById(R.id.pbl_title)).setText(albumTitle);
        view.findViewById(R.id.pbl_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });
        ListView listView = (ListView) view.findViewById(R.id.pbl_list);
        final CourseLinkAdapter adapter = new CourseLinkAdapter(courseId);
        adapter.replaceItems(courses);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                GetCoursesLinkData.CourseLinkDataBean course = adapter.getItem(position);
                // The sheet closes before chooseCourseLogic runs, so the page switch happens with
                // the sheet already gone; a null item only closes it.
                dismissDialog();
                if (EmptyUtils.isNotEmpty(course)) {
                    // The album id comes from the activity's launch intent and is 0 when the extra
                    // is absent.
                    long albumId = activity.getIntent().getLongExtra("albumId", 0);
                    activity.chooseCourseLogic(albumId, course.id, albumTitle, course.title);
                }
            }
        });
        dialog = new AlertDialog.Builder(activity).create();
        dialog.setCancelable(true);
        // The content is set after show(), since AlertDialog installs its own layout when first
        // shown.
        dialog.show();
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setWindowAnimations(R.style.dialogTran);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        // The height is three fifths of the screen height, in whole pixels: a 1920 px tall display
        // gives 1920 * 3 / 5 = 1152 px.
        params.height = activity.getResources().getDisplayMetrics().heightPixels * 3 / 5;
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The list scrolls to the first row whose id equals courseId; with no match it stays at
        // the top.
        for (int i = 0; i < courses.size(); i++) {
            if (courses.get(i).id == courseId) {
                listView.setSelection(i);
                break;
            }
        }
    }
}
