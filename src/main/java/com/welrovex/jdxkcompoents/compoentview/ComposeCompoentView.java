/*
 * Builds a vertical stack of child views from a JSON object whose "components" array lists text,
 * two-column text, background text, image and split-line entries, adding views for each entry in
 * array order. setWidgetJson dispatches each entry by its "type". The text kinds go through
 * parseTextContent, which turns the "data" paragraphs into ParsedData, and then assembleTextValue,
 * which renders each paragraph as a DocumentView followed by a spacer View. The gaps between
 * components come from ITEM_SPACE, which each constructor converts to pixels through init before
 * any JSON is applied.
 */
package com.welrovex.jdxkcompoents.compoentview;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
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

public class ComposeCompoentView extends LinearLayout {

    /**
     * Gap below each component in pixels. init replaces it with 10 dp converted to pixels, and it
     * is also the gap after the last paragraph of a top-level text block.
     */
    private int ITEM_SPACE = 10;

    /**
     * Values of a component's "type" field, compared ignoring case, so "TEXT" and "text" both
     * select the plain text path; an unrecognised type adds no view.
     */
    public static final String TEXT_VALUE = "text";
    public static final String TEXT_COLUMNS_VALUE = "text_columns";
    public static final String TEXT_BG_VALUE = "text_bg";
    public static final String IMAGE_VALUE = "image";
    public static final String SPLIT_VALUE = "split";


    public ComposeCompoentView(Context context) {
        super(context);
        init();
    }

    public ComposeCompoentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ComposeCompoentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ComposeCompoentView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        ITEM_SPACE = Util.dip2px(10);
        setOrientation(LinearLayout.VERTICAL);
    }

    // 更新子元素的位置信息
    private void updateChild(ViewGroup viewGroup) {
        if (viewGroup.getChildAt(0) instanceof ViewGroup) {
            updateChild((ViewGroup) viewGroup.getChildAt(0));
        } else {
            for (int index = 0, len = viewGroup.getChildCount(); index < len; index++) {
                viewGroup.updateViewLayout(viewGroup.getChildAt(index), viewGroup.getChildAt(index).getLayoutParams());
            }
        }

    }

    /**
     * Appends views in order without removing existing children, so calling it twice stacks both
     * sets; a missing or empty "components" array adds nothing. scaleOffset, coursePageId,
     * currentPage and the scroll listener are only passed on to image components.
     */
    public void setWidgetJson(JSONObject widgets, int scaleOffset, long coursePageId, Course.CoursePage currentPage, CustomScorollView.OnScrollOutTouchListener onScrollOutTouchListener) {
        JSONArray compoentArray = widgets.optJSONArray("components");
        if (compoentArray == null || compoentArray.length() == 0) {
            return;
        }

        for (int index = 0, len = compoentArray.length(); index < len; index++) {
            JSONObject jsonObject = compoentArray.optJSONObject(index);
            String type = jsonObject.optString("type");
            if (TEXT_VALUE.equalsIgnoreCase(type)) {
                // Plain text and text_bg share one path; the boolean decides whether paragraphs
                // are filled with the component's background colour and padded.
                assembleTextValue(getContext(), jsonObject, this, false, ITEM_SPACE);
            } else if (TEXT_COLUMNS_VALUE.equalsIgnoreCase(type)) {
                assembleText_columnsValue(jsonObject);
            } else if (TEXT_BG_VALUE.equalsIgnoreCase(type)) {
                assembleTextValue(getContext(), jsonObject, this, true, ITEM_SPACE);
            } else if (IMAGE_VALUE.equalsIgnoreCase(type)) {
                assembleImageValue(jsonObject, scaleOffset, coursePageId, currentPage, onScrollOutTouchListener);
            } else if (SPLIT_VALUE.equalsIgnoreCase(type)) {
                assembleSplitValue(jsonObject);
            }

        }
    }

    // 拼装text,类型text
    private void assembleTextValue(Context context, JSONObject jsonObject, LinearLayout parentLayout, boolean hasBgColor, int itemSpace) {
        // A null result means there is no "data" array or it is empty, and then the block adds no
        // views at all.
        ArrayList<ParsedData> list = parseTextContent(jsonObject, hasBgColor);
        if (list == null || list.size() == 0) {
            return;
        }
        // Starts at -1 and is incremented at the top of each pass, so the first paragraph is index
        // 0 and the first/last checks below match list positions.
        int index = -1;
        int fontSize = 22;
        int textBgColor = Color.WHITE;

        for (ParsedData parsedData : list) {
            ++index;
            a_2 sb = new a_2();
            for (Text text : parsedData.textList) {


                // 前景色、背景色、字体样式
                Object[] spans = new Object[3];


                // Fragments with blank text had their colour nulled during parsing, so they get no
                // foreground span. A colour string that Color.parseColor cannot read throws
                // IllegalArgumentException here.
                if (text.getColor() != null && text.getColor().length() > 1) {
                    spans[0] = new ForegroundColorSpan(Color.parseColor(text.getColor()));
                }
                if (hasBgColor) {
                    spans[1] = new BackgroundColorSpan(parsedData.textBgColor);
                }
                // Typeface style constants add up: bold plus italic gives 1 + 2 = 3, which is
                // Typeface.BOLD_ITALIC, and neither gives NORMAL (0).
                spans[2] = new StyleSpan((text.bold ? Typeface.BOLD : (Typeface.NORMAL)) + (text.italic ? Typeface.ITALIC : 0));
                sb.a(text.getContent(), false, spans);
                sb.delete(sb.length() - 1, sb.length());
                // Overwritten for each fragment, so the paragraph's size is that of its last
                // fragment, the same fragment getMultipler measures.
                fontSize = text.fontSize;

                textBgColor = parsedData.textBgColor;
            }

            DocumentView mDocumentView = new DocumentView(context, 1);

            mDocumentView.getDocumentLayoutParams().b(Color.BLACK);
            mDocumentView.getDocumentLayoutParams().a(Typeface.DEFAULT);
            // Sizes below 12 are replaced with 22, so a font_size of 10 renders as 22 while 12
            // stays 12.
            mDocumentView.getDocumentLayoutParams().a(2, fontSize < 12 ? 22 : fontSize);
            mDocumentView.getDocumentLayoutParams().a(parsedData.alignResult);
            if (hasBgColor) {
                mDocumentView.getDocumentLayoutParams().b((float) Util.dip2px(5));
                mDocumentView.getDocumentLayoutParams().e(Util.dip2px(5));
            }

            if (hasBgColor) {
                mDocumentView.getDocumentLayoutParams().b((float) Util.dip2px(5));
                mDocumentView.getDocumentLayoutParams().e(Util.dip2px(5));
                //第一段数据
                if (index == 0) {
                    mDocumentView.getDocumentLayoutParams().c(Util.dip2px(10));
                }
                //最后一段数据
                if (index == list.size() - 1) {
                    mDocumentView.getDocumentLayoutParams().d(Util.dip2px(11));
                }
            }


            // Read from the paint after the params above are applied, the same order getMultipler
            // uses for the next paragraph, so the two sizes can be averaged for the gap.
            float TextParagrahMargin = mDocumentView.getPaint().getTextSize();

            mDocumentView.getDocumentLayoutParams().i(TextParagrahMargin * 0.8f);

            mDocumentView.getDocumentLayoutParams().b(false);
            mDocumentView.setText(sb);

            mDocumentView.setFadeInDuration(800);
            mDocumentView.setFadeInAnimationStepDelay(30);
            mDocumentView.setCacheConfig(DocumentView.b_2.NO_CACHE);
            mDocumentView.setFadeInTween(new DocumentView.d() {
                @Override
                public float get(float input, float start, float end, float totalDuration) {
                    // Cubic ease-in, because input is divided by totalDuration before the two
                    // further multiplications: with a duration of 800, input 400 gives start + end
                    // × 0.125 and input 800 gives start + end.
                    return (1.0f) * end * (input /= totalDuration) * input * input + start;
                }
            });
            if (hasBgColor) {
                mDocumentView.setBackgroundColor(textBgColor);
            }

            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            parentLayout.addView(mDocumentView, params);


            // Gap below a paragraph: 0.8 × its text size, or itemSpace after the last one. Before
            // a paragraph with a known size, 0.8 × the mean of both sizes; 40px and 60px give
            // 40px.
            float endOffsetf = TextParagrahMargin * 0.8f;

            if (index == list.size() - 1) {
                endOffsetf = itemSpace;
            } else {
                // getMultipler returns -1 when the next paragraph's last font size is not positive
                // or measuring throws, which keeps the gap at 0.8 × this paragraph's own size.
                float nextMult = list.get(index + 1).getMultipler(context);
                if (nextMult > 0) {
                    endOffsetf = (TextParagrahMargin + nextMult) / 2 * 0.8f;
                }

            }

            LayoutParams paramsText = new LayoutParams(LayoutParams.MATCH_PARENT, (int) endOffsetf);

            View spaceView = new View(getContext());
            spaceView.setLayoutParams(paramsText);
            // Spacers between paragraphs share the background, so a text_bg block reads as one
            // coloured panel; the spacer after the last paragraph stays uncoloured and acts as the
            // margin before the next component.
            if (hasBgColor && index < list.size() - 1) {
                spaceView.setBackgroundColor(textBgColor);
            }
            parentLayout.addView(spaceView, paramsText);
        }
    }

    // 拼装图片的数据
    private void assembleImageValue(JSONObject jsonObject, int scaleOffset, long coursPageId, Course.CoursePage currentPage, CustomScorollView.OnScrollOutTouchListener onScrollOutTouchListener) {
        // A null currentPage is passed on as id -1; a null view from the utility adds nothing, not
        // even the bottom margin.
        ImageCompoentView imageView = CompoentViewUtils.getImageView(getContext(), jsonObject, scaleOffset, coursPageId, currentPage == null ? -1 : currentPage.id, onScrollOutTouchListener);
        if (imageView == null) {
            return;
        }
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.bottomMargin = ITEM_SPACE;
        addView(imageView, params);

    }

    // 拼装分割线的值
    private void assembleSplitValue(JSONObject jsonObject) {
        TextView view = new TextView(getContext());
        // The colour defaults to white when "color" is absent. The line is 1 pixel tall at every
        // density, with ITEM_SPACE below it.
        view.setBackgroundColor(Color.parseColor(jsonObject.optString("color", "#FFFFFF")));
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.height = 1;
        params.bottomMargin = ITEM_SPACE;
        addView(view, params);
    }

    // 拼装左右两栏文本
    private void assembleText_columnsValue(JSONObject jsonObject) {
        // 左边内容
        JSONObject jsonObjectLeft = jsonObject.optJSONObject("left");
        // 包装成layout
        LinearLayout leftlayout = new LinearLayout(getContext());
        // 设置垂直
        leftlayout.setOrientation(LinearLayout.VERTICAL);
        // 设置居中
        leftlayout.setGravity(Gravity.CENTER);
        // 拼装内容
        assembleTextValue(getContext(), jsonObjectLeft, leftlayout, false, 0);
        // 右边内容
        JSONObject jsonObjectRight = jsonObject.optJSONObject("right");
        // 包装成layout
        LinearLayout rightLayout = new LinearLayout(getContext());
        // 设置垂直
        rightLayout.setOrientation(LinearLayout.VERTICAL);
        // 设置居中
        rightLayout.setGravity(Gravity.CENTER);
        // 拼装内容
        assembleTextValue(getContext(), jsonObjectRight, rightLayout, false, 0);

        // 创建总layout并添加左侧view
        LinearLayout layout = new LinearLayout(getContext());
        // 设置layout是水平的
        layout.setOrientation(LinearLayout.HORIZONTAL);

        // 左侧view的layout参数，权重为1
        LayoutParams leftParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        // Both columns get width 0 and weight 1, so they split the width left after the spacer
        // equally: 306 px total with a 6 px spacer gives 150 px each. Each column was filled with
        // itemSpace 0, so its last paragraph has no trailing gap, and a missing "left" or "right"
        // object still leaves an empty column in place.
        layout.addView(leftlayout, leftParams);

        // 作为间隔，位于中间，6dp的宽度
        LayoutParams params = new LayoutParams(Util.dip2px(6), LayoutParams.MATCH_PARENT);
        View view = new TextView(getContext());
        layout.addView(view, params);

        // 右侧view的layout参数，权重为1
        LayoutParams rightParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        layout.addView(rightLayout, rightParams);

        // 最后将此layout放入底部
        LayoutParams parentParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        parentParams.bottomMargin = ITEM_SPACE;
        addView(layout, parentParams);
    }

    // 解析文本内容
    private ArrayList<ParsedData> parseTextContent(JSONObject jsonObject, boolean hasBgColor) {
        // A null object, such as a missing column, yields null rather than an empty list.
        JSONArray jsonArray = jsonObject == null ? null : jsonObject.optJSONArray("data");
        if (jsonArray == null || jsonArray.length() == 0) {
            return null;
        }
        ArrayList<ParsedData> list = new ArrayList<ParsedData>();
        for (int dataIndex = 0, dataLen = jsonArray.length(); dataIndex < dataLen; dataIndex++) {
            ParsedData data = new ParsedData();
            JSONObject object = jsonArray.optJSONObject(dataIndex);
            // A missing or unrecognised value falls back to LEFT; matching ignores case.
            String textAlign = object.optString("text_align", "left");
            c alignResult = c.LEFT;
            if ("left".equalsIgnoreCase(textAlign)) {
                alignResult = c.LEFT;
            } else if ("right".equalsIgnoreCase(textAlign)) {
                alignResult = c.RIGHT;
            } else if ("center".equalsIgnoreCase(textAlign)) {
                alignResult = c.CENTER;
            } else if ("justify".equalsIgnoreCase(textAlign)) {
                alignResult = c.JUSTIFIED;
            }
            data.alignResult = alignResult;

            JSONArray fragmentArray = object.optJSONArray("fragments");
            // Paragraphs without fragments are skipped, so list positions can differ from
            // positions in "data".
            if (fragmentArray == null || fragmentArray.length() == 0) {
                continue;
            }
            ArrayList<Text> textList = new ArrayList<Text>();
            for (int index = 0, len = fragmentArray.length(); index < len; index++) {
                JSONObject fragObj = fragmentArray.optJSONObject(index);
                Text text = new Text();

                int fontSize = fragObj.optInt("font_size", 22);
                text.color = fragObj.optString("color", "#000000");
                text.bold = fragObj.optBoolean("bold", false);
                text.content = fragObj.optString("text", "");
                text.italic = fragObj.optBoolean("italic", false);
                text.fontSize = fontSize;
                // Empty or whitespace-only fragments lose colour, bold and italic, so they render
                // as plain space.
                if (text.content != null && (text.content.length() < 0 || text.content.trim().length() <= 0)) {
                    text.color = null;
                    text.italic = false;
                    text.bold = false;
                }
                textList.add(text);
            }
            data.textList = textList;
            // bg_color is read from the component object, not from the paragraph, so every
            // paragraph of one block shares it; without a background each paragraph records white.
            data.textBgColor = hasBgColor ? Color.parseColor(jsonObject.optString("bg_color", "#F6F6F6")) : Color.WHITE;
            list.add(data);
        }

        return list;

    }


    /**
     * Result of parsing one paragraph: its fragments in order, its background colour and its
     * alignment.
     */
    public static class ParsedData {
        public ArrayList<Text> textList;
        public int textBgColor;
        public c alignResult;

        /**
         * Configures a temporary DocumentView with the last fragment's font size and returns the
         * resulting paint text size. It returns -1 when there are no fragments, when that size is
         * not positive or when the setup throws. Unlike assembleTextValue, it does not replace
         * sizes below 12 with 22.
         */
        public float getMultipler(Context context) {
            float size = -1;
            if (textList != null && textList.size() > 0) {
                DocumentView documentView = new DocumentView(context);

                try {
                    if (textList.get(textList.size() - 1).fontSize > 0) {
                        documentView.getDocumentLayoutParams().a(2,
                                textList.get(textList.size() - 1).fontSize);
                        size = documentView.getPaint().getTextSize();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            return size;
        }

    }

}
