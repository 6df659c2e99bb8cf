package com.welrovex.jdxkcompoents.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.welrovex.jdxkcompoents.bean.Course;
import com.welrovex.jdxkcompoents.bean.Text;
import com.welrovex.jdxkcompoents.compoentview.ChatComponentView;
import com.welrovex.jdxkcompoents.compoentview.ComposeCompoentView;
import com.welrovex.jdxkcompoents.compoentview.ImageCompoentView;
import com.welrovex.jdxkcompoents.compoentview.MediaCompoentView;
import com.welrovex.jdxkcompoents.compoentview.RecommendImageView;
import com.welrovex.jdxkcompoents.compoentview.RecommendTextCompoentView;
import com.welrovex.jdxkcompoents.compoentview.TextCompoentView;
import com.welrovex.jdxkcompoents.compoentview.TitleCompoentView;
import com.welrovex.jdxkcompoents.constants.ExerciseMode;
import com.welrovex.jdxkcompoents.widget.CircleDrawable;
import com.welrovex.jdxkcompoents.widget.CustomScorollView;
import com.welrovex.jdxkcompoents.widget.RatingBar;
import com.bluejamesbond.text.b.c;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Builds the view of one page component from its content JSON. The shapes read:
 * <ul>
 * <li>title: "title", "subTitle"</li>
 * <li>star: "star" (filled stars), "half" (a half star after them)</li>
 * <li>image, img_link: "img_url" (or "url"), the picture size in "cut_data" {"width", "height"}
 * (or "width", "height")</li>
 * <li>voice: "url", "duration" (seconds)</li>
 * <li>a text paragraph (an entry of a text component's "data"): "text_align" (left, right,
 * center, justify) and "fragments", each with "text", "color", "font_size" (sp), "bold",
 * "italic"</li>
 * <li>dialog: see {@link ChatComponentView}; composing: see {@link ComposeCompoentView}</li>
 * </ul>
 */
public class CompoentViewUtils {

    private CompoentViewUtils() {
    }

    public static TitleCompoentView getTitleView(Context context, JSONObject json) {
        String title = json.optString("title", "");
        String subTitle = json.optString("subTitle", json.optString("subtitle", ""));
        return new TitleCompoentView(context, title, subTitle);
    }

    public static RatingBar getStarView(Context context, JSONObject json) {
        RatingBar ratingBar = new RatingBar(context);
        ratingBar.setStar(json.optInt("star", 0), json.optBoolean("half", false));
        return ratingBar;
    }

    /**
     * mode is the exercise mode ({@link ExerciseMode}); it decides the width the picture is
     * fetched at. courseId is the course whose offline copy is used, -1 for none. pageId and the
     * listener identify the page the image is on.
     */
    public static ImageCompoentView getImageView(Context context, JSONObject json, int mode, long courseId, long pageId,
                                                 CustomScorollView.OnScrollOutTouchListener onScrollOutTouchListener) {
        String url = json.optString("img_url", json.optString("url", ""));
        if (url.length() == 0) {
            return null;
        }
        JSONObject size = json.optJSONObject("cut_data");
        int width = size != null ? size.optInt("width") : json.optInt("width");
        int height = size != null ? size.optInt("height") : json.optInt("height");
        ImageCompoentView imageView = new ImageCompoentView(context);
        imageView.setUpImage(url, width, height, getDisplayWidth(mode), courseId);
        return imageView;
    }

    /**
     * An image that links to another page; the caller sets the click that opens it.
     */
    public static ImageCompoentView getImageLinkView(Context context, JSONObject json, int mode, long courseId, long pageId,
                                                     CustomScorollView.OnScrollOutTouchListener onScrollOutTouchListener) {
        return getImageView(context, json, mode, courseId, pageId, onScrollOutTouchListener);
    }

    /** The width in px pictures are shown at in the given mode. */
    private static int getDisplayWidth(int mode) {
        int screenWidth = Util.getScreenWidthAndSizeInPx()[0];
        if (mode == ExerciseMode.FULL_WIDTH) {
            return screenWidth;
        }
        if (mode == ExerciseMode.QUESTION_GROUP) {
            return (int) (screenWidth * CompoentUtils.EXERCISE_PAGE_SCALE);
        }
        return (int) (screenWidth * (1 - 0.147f));
    }

    public static RecommendImageView getRecommendImageView(Context context, JSONObject json) {
        String url = json.optString("img_url", json.optString("url", ""));
        if (url.length() == 0) {
            return null;
        }
        JSONObject size = json.optJSONObject("cut_data");
        RecommendImageView imageView = new RecommendImageView(context);
        imageView.setUpImageView(url, size != null ? size.optInt("width") : json.optInt("width"),
                size != null ? size.optInt("height") : json.optInt("height"));
        return imageView;
    }

    public static MediaCompoentView getVoiceView(Context context, JSONObject json, long courseId) {
        String url = json.optString("url", "");
        if (url.length() == 0) {
            return null;
        }
        MediaCompoentView voiceView = new MediaCompoentView(context);
        voiceView.setUpVoice(url, courseId, json.optInt("duration", 0));
        return voiceView;
    }

    /**
     * One paragraph of a text component, or null when it has no fragments.
     */
    public static TextCompoentView getTextView(Context context, JSONObject paragraph) {
        ArrayList<Text> fragments = parseFragments(paragraph);
        if (fragments.isEmpty()) {
            return null;
        }
        return new TextCompoentView(context, fragments, parseAlign(paragraph));
    }

    public static void setUpTextView(RecommendTextCompoentView textView, JSONObject paragraph) {
        textView.setUpText(parseFragments(paragraph), parseAlign(paragraph));
    }

    /**
     * The text size in px of the paragraph (its last fragment's "font_size" in sp), or -1 when it
     * has no fragments or no positive size.
     */
    public static float getTextFragmentFontsize(JSONObject paragraph) {
        if (paragraph == null) {
            return -1;
        }
        JSONArray fragments = paragraph.optJSONArray("fragments");
        if (fragments == null || fragments.length() == 0) {
            return -1;
        }
        JSONObject last = fragments.optJSONObject(fragments.length() - 1);
        int fontSize = last == null ? 0 : last.optInt("font_size", 22);
        if (fontSize <= 0) {
            return -1;
        }
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, fontSize, Resources.getSystem().getDisplayMetrics());
    }

    /**
     * A boxed text ("rectangle"); align is left, right or center.
     */
    public static TextView getRectangleTextView(Context context, String text, String align) {
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setTextColor(Color.BLACK);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        int padding = Util.dip2px(12);
        textView.setPadding(padding, padding, padding, padding);
        if ("left".equalsIgnoreCase(align)) {
            textView.setGravity(Gravity.LEFT);
        } else if ("right".equalsIgnoreCase(align)) {
            textView.setGravity(Gravity.RIGHT);
        } else {
            textView.setGravity(Gravity.CENTER_HORIZONTAL);
        }
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(Util.dip2px(4));
        background.setStroke(Util.dip2px(1), Color.parseColor("#47B3FF"));
        background.setColor(Color.WHITE);
        textView.setBackgroundDrawable(background);
        return textView;
    }

    /**
     * A text in a filled circle ("circle").
     */
    public static View getCircleTextView(Context context, String text) {
        final int size = Util.dip2px(80);
        TextView textView = new TextView(context) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                super.onMeasure(MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY));
            }
        };
        textView.setText(text);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        textView.setBackgroundDrawable(new CircleDrawable(Color.parseColor("#47B3FF")));
        return textView;
    }

    public static ChatComponentView getChatView(Context context, JSONObject json, long courseId, long pageId) {
        ChatComponentView chatView = new ChatComponentView(context);
        chatView.setUpChat(json);
        return chatView;
    }

    public static ComposeCompoentView getComposeView(Context context, JSONObject json, int mode, long courseId,
                                                     Course.CoursePage coursePage,
                                                     CustomScorollView.OnScrollOutTouchListener onScrollOutTouchListener) {
        ComposeCompoentView composeView = new ComposeCompoentView(context);
        composeView.setWidgetJson(json, mode, courseId, coursePage, onScrollOutTouchListener);
        return composeView;
    }

    /**
     * The fragments of a paragraph, read as {@link ComposeCompoentView} reads them: blank
     * fragments carry no colour or style.
     */
    private static ArrayList<Text> parseFragments(JSONObject paragraph) {
        ArrayList<Text> list = new ArrayList<>();
        JSONArray fragments = paragraph == null ? null : paragraph.optJSONArray("fragments");
        if (fragments == null) {
            return list;
        }
        for (int i = 0; i < fragments.length(); i++) {
            JSONObject fragment = fragments.optJSONObject(i);
            if (fragment == null) {
                continue;
            }
            Text text = new Text();
            text.fontSize = fragment.optInt("font_size", 22);
            text.color = fragment.optString("color", "#000000");
            text.bold = fragment.optBoolean("bold", false);
            text.italic = fragment.optBoolean("italic", false);
            text.content = fragment.optString("text", "");
            if (text.content.trim().length() == 0) {
                text.color = null;
                text.bold = false;
                text.italic = false;
            }
            list.add(text);
        }
        return list;
    }

    private static c parseAlign(JSONObject paragraph) {
        String align = paragraph == null ? "left" : paragraph.optString("text_align", "left");
        if ("right".equalsIgnoreCase(align)) {
            return c.RIGHT;
        } else if ("center".equalsIgnoreCase(align)) {
            return c.CENTER;
        } else if ("justify".equalsIgnoreCase(align)) {
            return c.JUSTIFIED;
        }
        return c.LEFT;
    }
}
