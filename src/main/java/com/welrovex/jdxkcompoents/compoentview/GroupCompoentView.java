/*
 * Inflates the group layout into this RelativeLayout and shows groupTitle as the category name and
 * availableGroup as the group name. It also gives the check button a click handler.
 */
package com.welrovex.jdxkcompoents.compoentview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welrovex.jdxkcompoents.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class GroupCompoentView extends RelativeLayout {

    private Context context;
    private TextView categoryName;
    private TextView groupName;

    public GroupCompoentView(Context context,long courseGroupId, String availableGroup, String groupTitle) {
        this(context, null,courseGroupId, availableGroup, groupTitle);
    }

    public GroupCompoentView(Context context, AttributeSet attrs,long courseGroupId, String availableGroup, String groupTitle) {
        super(context, attrs);
        View view = LayoutInflater.from(context).inflate(R.layout.compoent_group, this, true);
        categoryName = (TextView) view.findViewById(R.id.category_name);
        groupName = (TextView) view.findViewById(R.id.group_name);
        categoryName.setText(groupTitle);
        groupName.setText(availableGroup);
        // The check button's only effect on click is to pass the clicked view to
        // SensorsDataAutoTrackHelper.trackViewOnClick; it starts no navigation and changes no
        // state here.
        view.findViewById(R.id.check_button).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }
}
