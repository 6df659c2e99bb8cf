/*
 * Builds a two-line heading: the title layout is inflated straight into this LinearLayout, then
 * its title and subtitle TextViews get the constructor strings.
 */
package com.welrovex.jdxkcompoents.compoentview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrovex.jdxkcompoents.R;

public class TitleCompoentView extends LinearLayout {
	private TextView title,subTitle;
	
	public TitleCompoentView(Context context,String  _title, String _subTitle) {
		// Passes null attributes, so the view can be created in code without XML.
		this(context, null,_title,_subTitle);
	}

	public TitleCompoentView(Context context, AttributeSet attrs, String  _title, String  _subTitle) {
		super(context, attrs);
		// With attachToRoot set to true, inflate returns this view itself, so both lookups below
		// search this container.
		View view = LayoutInflater.from(context).inflate(
				R.layout.compoent_title_view, this, true);
		title = (TextView) view
				.findViewById(R.id.title);
		title.setText(_title);
		subTitle = (TextView) view
				.findViewById(R.id.subTitle);
		subTitle.setText(_subTitle);
	}
}
