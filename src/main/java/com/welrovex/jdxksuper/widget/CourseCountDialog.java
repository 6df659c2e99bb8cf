/*
 * Builds the range list in the constructor: entry 0 is the all-lessons range, then one entry per
 * ten lessons, the last cut at the count. show inflates a bottom list and marks the current
 * selection. A tap records the index, closes the sheet and passes the chosen range to the
 * listener. The dialog is a static field, so at most one such sheet is open across instances:
 * release closes whatever is showing, and show calls it first.
 */
package com.welrovex.jdxksuper.widget;

import android.app.Activity;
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
import com.welrovex.jdxksuper.adapter.CourseRangeAdapter;

import java.util.ArrayList;

/**
 * Bottom sheet that narrows a long lesson list to ten lessons at a time: "all", then 1-10,
 * 11-20 and so on up to the lesson count. The chosen range goes to the listener; its index stays
 * in {@link #selection}, so a new dialog can open on it.
 */
public class CourseCountDialog {

    /**
     * Lessons start and end, counted from 1; both -1 for all lessons.
     */
    public static class Range {
        public int start;
        public int end;

        public Range(int start, int end) {
            this.start = start;
            this.end = end;
        }
    }

    public interface OnRangeSelectListener {
        void onRangeSelected(Range range);
    }

    private static AlertDialog dialog;
    private final Activity activity;
    private final ArrayList<Range> ranges = new ArrayList<>();
    private OnRangeSelectListener listener;
    /**
     * Index of the chosen range; -1 (nothing chosen yet) shows "all" as chosen.
     */
    public int selection;

    public CourseCountDialog(Activity activity, int count, int selection) {
        this.activity = activity;
        this.selection = selection;
        ranges.add(new Range(-1, -1));
        // For count 25 this adds 1-10, 11-20 and 21-25; for count 0 only the all entry exists.
        for (int start = 1; start <= count; start += 10) {
            ranges.add(new Range(start, Math.min(start + 9, count)));
        }
    }

    public void setOnRangeSelectListener(OnRangeSelectListener listener) {
        this.listener = listener;
    }

    public static void release() {
        // Dismisses only a showing dialog, but clears the field either way, so a second release
        // does nothing.
        if (EmptyUtils.isNotEmpty(dialog) && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }

    public void show() {
        // Closes an earlier sheet, from this or another instance, before a new one is made.
        release();
        View view = View.inflate(activity, R.layout.popup_bottom_list, null);
        ((TextView) view.findViewById(R.id.pbl_title)).setText("选择课程范围");
        view.findViewById(R.id.pbl_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                release();
            }
        });
        ListView listView = (ListView) view.findViewById(R.id.pbl_list);
        final CourseRangeAdapter adapter = new CourseRangeAdapter();
        adapter.replaceItems(ranges);
        // A selection of -1 maps to row 0, the all entry.
        adapter.setSelectedIndex(selection < 0 ? 0 : selection);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Stored on the instance so the owner can read it and pass it to the next dialog.
                selection = position;
                adapter.setSelectedIndex(position);
                // The sheet is closed and the static field cleared before the listener receives
                // the range.
                release();
                if (listener != null) {
                    listener.onRangeSelected(ranges.get(position));
                }
            }
        });
        dialog = new AlertDialog.Builder(activity).create();
        dialog.setCancelable(true);
        dialog.show();
        // Set after show, because AlertDialog builds its own content when first shown and would
        // replace a view set earlier.
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        // Zero decor padding with full width at the bottom makes the sheet span the screen; the
        // transparent background lets the layout's own shape show.
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setWindowAnimations(R.style.dialogTran);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
