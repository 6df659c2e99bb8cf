/*
 * Turns a widget JSON object into a vertical stack of child views. setWidgetJson reads the
 * "components" array and sends each entry, by its case-insensitive type, to a builder that appends
 * to a layout. Text entries go through parseTextContent, which turns each paragraph into a
 * ParsedData. assembleTextValue then renders each paragraph as its own DocumentView followed by a
 * spacer view, and the spacer's height depends on the next paragraph's text size from
 * getMultipler. Images, divider lines and two-column text rows are appended with ITEM_SPACE as
 * their bottom gap, in the order the components appear.
 */
package com.welrovex.jdxkcompoents.compoentview;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrovex.jdxkcompoents.bean.Course;
import com.welrovex.jdxkcompoents.bean.Text;
import com.welrovex.jdxkcompoents.utils.CompoentViewUtils;
import com.welrovex.jdxkcompoents.utils.Util;
import com.welrovex.jdxkcompoents.widget.CustomScorollView;
import com.bluejamesbond.text.DocumentView;
import com.bluejamesbond.text.b.c;
import com.bluejamesbond.text.c.a_2;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecommendComposeCompoentView extends LinearLayout {

    public static final String TEXT_VALUE = "text";
    public static final String TEXT_BG_VALUE = "text_bg";
    public static final String TEXT_COLUMNS_VALUE = "text_columns";
    public static final String IMAGE_VALUE = "image";
    public static final String SPLIT_VALUE = "split";
    /**
     * Bottom gap between components; it starts at 10 and becomes 10 dp in pixels once init runs,
     * which every constructor calls.
     */
    private int ITEM_SPACE = 10;

    public RecommendComposeCompoentView(Context context) {
        super(context);
        init();
    }

    public RecommendComposeCompoentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RecommendComposeCompoentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(21)
    public RecommendComposeCompoentView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }


    /**
     * Converts the gap to pixels and makes children stack top to bottom; both must happen before
     * setWidgetJson adds any views.
     */
    private void init() {

        ITEM_SPACE = (int) Util.dip2px(10);
        setOrientation(LinearLayout.VERTICAL);
    }

    /**
     * 更新控件属性
     */
    private void updateChild(ViewGroup viewGroup) {
        // Descends through first children while the first child is itself a group, then re-applies
        // each child's own layout params at the deepest level; a group with no children has a null
        // first child, fails the instanceof test and runs the loop zero times.
        if (viewGroup.getChildAt(0) instanceof ViewGroup) {
            updateChild((ViewGroup) viewGroup.getChildAt(0));
        } else {
            for (int i = 0, count = viewGroup.getChildCount(); i < count; i++) {
                viewGroup.updateViewLayout(viewGroup.getChildAt(i), viewGroup.getChildAt(i).getLayoutParams());
            }
        }
    }


    /**
     * Rebuilds the whole content from widgetContent; a missing or empty "components" array returns
     * early and leaves the current children in place, otherwise all children are removed first so
     * repeated calls do not stack duplicates.
     */
    public void setWidgetJson(final JSONObject widgetContent, int index, long widgetId, Course.CoursePage coursePage, CustomScorollView.OnScrollOutTouchListener onScrollOutTouchListener) {
        JSONArray jsonArray = widgetContent.optJSONArray("components");
        if (jsonArray == null || jsonArray.length() == 0) {
            return;
        }
        removeAllViews();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.optJSONObject(i);
            String type = jsonObject.optString("type");

            // Types match ignoring case; text and text_bg share one builder that differs only in
            // the bgColor flag, and any other type is skipped without adding a view.
            if (TEXT_VALUE.equalsIgnoreCase(type)) {
                assembleTextValue(getContext(), jsonObject, this, false, ITEM_SPACE);
            } else if (TEXT_COLUMNS_VALUE.equalsIgnoreCase(type)) {
                assembleText_columnsValue(jsonObject);
            } else if (TEXT_BG_VALUE.equalsIgnoreCase(type)) {
                assembleTextValue(getContext(), jsonObject, this, true, ITEM_SPACE);
            } else if (IMAGE_VALUE.equalsIgnoreCase(type)) {
                assembleImageValue(jsonObject);
            } else if (SPLIT_VALUE.equalsIgnoreCase(type)) {
                assembleSplitValue(jsonObject);
            }
        }
    }


    //text
    private void assembleTextValue(Context context, JSONObject jsonObject, LinearLayout parentLayout, boolean bgColor, int bottom) {
        // parentLayout receives the views, so the same code fills this view or a column; bottom is
        // the height of the spacer after the last paragraph, and null input or a list with no
        // paragraphs adds nothing.
        ArrayList<ParsedData> componentsList = parseTextContent(jsonObject, bgColor);
        if (componentsList == null || componentsList.size() == 0) {
            return;
        }
        // Only the last fragment's size survives the inner loop, so one size applies to the whole
        // paragraph.
        int fontSize = 22;
        int color = -1;

        for (int itemCount = 0; itemCount < componentsList.size(); itemCount++) {
            ParsedData itemData = componentsList.get(itemCount);
            a_2 spanBuilder = new a_2();
            for (Text text : itemData.textList) {

                // A color string of one character or less, including the null set on blank
                // fragments, yields no foreground span.
                ForegroundColorSpan foregroundColorSpan = (text.getColor() != null && text.getColor().length() > 1) ? new ForegroundColorSpan(Color.parseColor(text.getColor())) : null;
                BackgroundColorSpan backgroundColorSpan = bgColor ? new BackgroundColorSpan(itemData.textBgColor) : null;
                // Bold and italic add as Typeface flags: bold alone is 1, italic alone is 2, and
                // both give 3, which is BOLD_ITALIC.
                int styleValue = text.bold ? Typeface.BOLD : Typeface.NORMAL;
                if (text.italic) {
                    styleValue = styleValue + Typeface.ITALIC;
                }
                StyleSpan styleSpan = new StyleSpan(styleValue);
                fontSize = text.fontSize;

                color = itemData.textBgColor;
                spanBuilder.a(text.getContent(), false, foregroundColorSpan, backgroundColorSpan, styleSpan);
                //删除尾部
                spanBuilder.delete(spanBuilder.length() - 1, spanBuilder.length());
            }
            DocumentView textDocument = new DocumentView(context, 1);
            textDocument.getDocumentLayoutParams().b(Color.BLACK);
            textDocument.getDocumentLayoutParams().a(Typeface.DEFAULT);
            // Sizes under 12 fall back to 22, so a fragment with font_size 10 renders at 22 sp
            // while 14 stays 14 sp.
            float fontSizePx = fontSize < 12 ? 22 : fontSize;
            textDocument.getDocumentLayoutParams().a(TypedValue.COMPLEX_UNIT_SP, fontSizePx);
            textDocument.getDocumentLayoutParams().a(itemData.alignResult);
            if (bgColor) {
                textDocument.getDocumentLayoutParams().b((float) Util.dip2px(5));
                textDocument.getDocumentLayoutParams().e(Util.dip2px(5));

            }
            if (bgColor) {
                textDocument.getDocumentLayoutParams().b((float) Util.dip2px(5));
                textDocument.getDocumentLayoutParams().e(Util.dip2px(5));
                // In a background block the first paragraph gets a 10 dp value and the last an 11
                // dp value; a block with a single paragraph gets both.
                if (itemCount == 0) {
                    textDocument.getDocumentLayoutParams().c(Util.dip2px(10));
                }
                if (itemCount == componentsList.size() - 1) {
                    textDocument.getDocumentLayoutParams().d(Util.dip2px(11));
                }
            }

            // The paint size here is the sp size already converted to pixels; it is reused for the
            // spacer height below.
            float textSize = textDocument.getPaint().getTextSize();
            textDocument.getDocumentLayoutParams().i(textSize * 0.8f);
            textDocument.getDocumentLayoutParams().b(false);
            //富文本设置
            textDocument.setText(spanBuilder);
            textDocument.setFadeInDuration(800);
            textDocument.setFadeInAnimationStepDelay(30);
            textDocument.setCacheConfig(DocumentView.b_2.NO_CACHE);
            textDocument.setFadeInTween(new DocumentView.d() {
                @Override
                public float get(float currentTime, float begin, float change, float duration) {
                    // With t = currentTime / duration the result is begin + change × t³, so
                    // halfway through (t = 0.5) only an eighth of the change has been applied.
                    return change * (currentTime /= duration) * currentTime * currentTime + begin;
                }
            });
            if (bgColor) {
                textDocument.setBackgroundColor(color);
            }
            LinearLayout.LayoutParams paramsTextComponent = new LinearLayout.LayoutParams(-1, -2);
            parentLayout.addView(textDocument, paramsTextComponent);
            float heightSpace;

            // The last paragraph uses bottom; otherwise the spacer is the average of this and the
            // next paragraph's pixel sizes times 0.8, e.g. 44 px and 66 px give (44 + 66) / 2 ×
            // 0.8 = 44 px, and an unknown next size (-1) gives this size times 0.8.
            if (itemCount == componentsList.size() - 1) {
                //最后一条
                heightSpace = bottom;
            } else {
                //底部空白等于，两段文字倍数加起来/2
                float nxtMultipler = componentsList.get(itemCount + 1).getMultipler(context);
                if (nxtMultipler > 0) {
                    heightSpace = (textSize + nxtMultipler) / 2 * 0.8f;
                } else {
                    heightSpace = textSize * 0.8f;
                }
            }
            // Truncated to whole pixels.
            int height = (int) heightSpace;
            LinearLayout.LayoutParams spaceParams = new LinearLayout.LayoutParams(-1, height);
            View headMagin = new View(getContext());
            headMagin.setLayoutParams(spaceParams);
            //底部空白
            if (bgColor && itemCount < componentsList.size() - 1) {
                headMagin.setBackgroundColor(color);
            }
            parentLayout.addView(headMagin, spaceParams);
        }

    }

    //图片 image
    private void assembleImageValue(JSONObject jsonObject) {
        // The helper decides whether an image can be built from the entry; a null result adds
        // nothing.
        RecommendImageView imageView = CompoentViewUtils.getRecommendImageView(getContext(), jsonObject);
        if (imageView != null) {
            LinearLayout.LayoutParams paramsImageComponent = new LinearLayout.LayoutParams(-1, -2);
            paramsImageComponent.bottomMargin = ITEM_SPACE;
            addView(imageView, paramsImageComponent);
        }

    }

    //split 分割线
    private void assembleSplitValue(JSONObject jsonObject) {
        TextView splitView = new TextView(getContext());
        // Draws a 1 px full-width line in the entry's color, defaulting to white; a string
        // Color.parseColor cannot read makes it throw.
        splitView.setBackgroundColor(Color.parseColor(jsonObject.optString("color", "#FFFFFF")));
        LinearLayout.LayoutParams paramsSplitComponent = new LinearLayout.LayoutParams(-1, -2);
        paramsSplitComponent.height = 1;
        paramsSplitComponent.bottomMargin = ITEM_SPACE;
        addView(splitView, paramsSplitComponent);
    }

    //text_columns
    private void assembleText_columnsValue(JSONObject jsonObject) {

        // Each side is rendered like a text component into its own centered vertical layout with
        // no trailing gap; a missing side leaves an empty column that still takes its share of
        // width.
        JSONObject leftJson = jsonObject.optJSONObject("left");
        LinearLayout contentLeftLayout = new LinearLayout(getContext());
        contentLeftLayout.setOrientation(LinearLayout.VERTICAL);
        contentLeftLayout.setGravity(Gravity.CENTER);
        assembleTextValue(getContext(), leftJson, contentLeftLayout, false, 0);


        //右侧
        JSONObject rightJson = jsonObject.optJSONObject("right");
        LinearLayout contentRightLayout = new LinearLayout(getContext());
        contentRightLayout.setOrientation(LinearLayout.VERTICAL);
        contentRightLayout.setGravity(Gravity.CENTER);
        assembleTextValue(getContext(), rightJson, contentRightLayout, false, 0);

        LinearLayout containLayout = new LinearLayout(getContext());
        containLayout.setOrientation(LinearLayout.HORIZONTAL);

        // Both columns share weight 1 with zero width, so they split the row equally around the
        // fixed 6 dp spacer.
        LinearLayout.LayoutParams paramsRow = new LinearLayout.LayoutParams(0, -2, 1);
        containLayout.addView(contentLeftLayout, paramsRow);

        LinearLayout.LayoutParams spanParams = new LinearLayout.LayoutParams((int) Util.dip2px(6), -1);
        //中间的空白
        TextView spanView = new TextView(getContext());
        containLayout.addView(spanView, spanParams);

        containLayout.addView(contentRightLayout, paramsRow);

        // The row as a whole gets the standard ITEM_SPACE bottom gap.
        LinearLayout.LayoutParams paramsText_columns = new LinearLayout.LayoutParams(-1, -2);
        paramsText_columns.bottomMargin = ITEM_SPACE;
        addView(containLayout, paramsText_columns);
    }


    /**
     * Builds one ParsedData per paragraph; returns null when data or its "data" array is missing
     * or empty, and skips paragraphs without fragments, so the returned list can still be empty.
     */
    private ArrayList<ParsedData> parseTextContent(JSONObject data, boolean hasBackgroundColor) {
        JSONArray contentArray = data == null ? null : data.optJSONArray("data");
        if (contentArray == null || contentArray.length() == 0) {
            return null;
        }
        ArrayList<ParsedData> parsedList = new ArrayList<>();
        for (int dataCount = 0; dataCount < contentArray.length(); dataCount++) {
            ParsedData parsedData = new ParsedData();
            JSONObject item = contentArray.optJSONObject(dataCount);
            String textAlign = item.optString("text_align", "left");
            // Alignment defaults to LEFT, also for unrecognized text_align values.
            c result = c.LEFT;
            if ("left".equalsIgnoreCase(textAlign)) {
                result = c.LEFT;
            } else if ("right".equalsIgnoreCase(textAlign)) {
                result = c.RIGHT;
            } else if ("center".equalsIgnoreCase(textAlign)) {
                result = c.CENTER;
            } else if ("justify".equalsIgnoreCase(textAlign)) {
                result = c.JUSTIFIED;
            }
            parsedData.alignResult = result;
            JSONArray fragmentsArray = item.optJSONArray("fragments");
            if (fragmentsArray == null || fragmentsArray.length() == 0) {
                continue;
            }
            ArrayList<Text> textFragmentsList = new ArrayList<>();
            for (int i = 0; i < fragmentsArray.length(); i++) {
                JSONObject textJson = fragmentsArray.optJSONObject(i);
                Text text = new Text();
                // Missing fields fall back to size 22, black, not bold, not italic and empty text.
                int fontSize = textJson.optInt("font_size", 22);
                String textColor = textJson.optString("color", "#000000");
                boolean textBold = textJson.optBoolean("bold", false);
                String textContent = textJson.optString("text", "");
                boolean textItalic = textJson.optBoolean("italic", false);
                text.color = textColor;
                text.bold = textBold;
                text.content = textContent;
                text.italic = textItalic;
                text.fontSize = fontSize;

                // blank fragments carry no styling
                if (text.content != null && (text.content.length() < 0 || text.content.trim().length() <= 0)) {
                    text.color = null;
                    text.italic = false;
                    text.bold = false;
                }
                // Blank fragments stay in the list, so they still contribute their text and font
                // size.
                textFragmentsList.add(text);
            }
            parsedData.textList = textFragmentsList;
            // The background color is read from the component object, not the paragraph, so every
            // paragraph of one block shares it; without a background it is -1.
            parsedData.textBgColor = hasBackgroundColor ? Color.parseColor(data.optString("bg_color", "#F6F6F6")) : -1;
            parsedList.add(parsedData);
        }
        return parsedList;
    }


    /**
     * One parsed paragraph: its fragments, its alignment and its background color as an int.
     */
    public static class ParsedData {
        public ArrayList<Text> textList;
        public c alignResult;
        public int textBgColor;


        /**
         * Applies the last fragment's sp size to a throwaway DocumentView and returns the
         * resulting pixel text size; returns -1 when there are no fragments, the size is not
         * positive or setup throws, and unlike assembleTextValue it applies no minimum of 12.
         */
        public float getMultipler(Context context) {
            float multipler = -1;
            if (textList != null && textList.size() > 0) {
                DocumentView textDocument = new DocumentView(context);
                try {
                    int fontSize = textList.get(textList.size() - 1).fontSize;
                    if (fontSize > 0) {
                        float fontSizePx = fontSize;
                        textDocument.getDocumentLayoutParams().a(TypedValue.COMPLEX_UNIT_SP, fontSizePx);
                        multipler = textDocument.getPaint().getTextSize();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return multipler;
        }

    }
}
