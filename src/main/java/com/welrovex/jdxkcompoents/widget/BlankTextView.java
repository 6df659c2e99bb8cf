package com.welrovex.jdxkcompoents.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.welrovex.jdxkcompoents.R;
import com.welrovex.jdxkcompoents.bean.BlankAnswer;
import com.welrovex.jdxkcompoents.bean.BlankItem;
import com.welrovex.jdxkcompoents.constant.BlankState;
import com.welrovex.jdxkcompoents.utils.Util;

import java.util.ArrayList;

/**
 * The stem of a fill-in-the-blank question: its text with the blanks (items of type 1) drawn as
 * slots, wrapped over as many lines as the width needs. Each blank's slot rectangle, in this
 * view's coordinates, is stored in {@link BlankItem#rectf} on every measure, so answers can be
 * flown or dropped onto it.
 * <p>
 * Modes: {@link #MODE_ANSWER} shows the answers placed so far, {@link #MODE_REFERENCE} shows each
 * blank's right answer.
 */
public class BlankTextView extends View {

    public static final int MODE_ANSWER = 0;
    public static final int MODE_REFERENCE = 2;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint slotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ArrayList<BlankItem> items = new ArrayList<>();
    private final ArrayList<TextRun> runs = new ArrayList<>();
    private int mode = MODE_ANSWER;
    private BlankItem hoverItem;
    private final int slotMinWidth;
    private final int slotPadding;
    private float lineHeight;

    public BlankTextView(Context context) {
        this(context, null);
    }

    public BlankTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(getResources().getDimension(R.dimen.blank_select_text_size));
        slotMinWidth = Util.dip2px(50);
        slotPadding = Util.dip2px(8);
    }

    /**
     * The stem to show. textSize is in px; 0 or less keeps the default size.
     */
    public void setup(ArrayList<BlankItem> items, int textSize) {
        this.items = items == null ? new ArrayList<BlankItem>() : items;
        if (textSize > 0) {
            textPaint.setTextSize(textSize);
        }
        requestLayout();
        invalidate();
    }

    public void setMode(int mode) {
        this.mode = mode;
        requestLayout();
        invalidate();
    }

    /**
     * The state of the blanks changed: measure and draw again.
     */
    public void onDateUpdate() {
        requestLayout();
        invalidate();
    }

    /**
     * Reserves the first empty blank for answer (it is marked animating until the flight ends)
     * and returns it, or null when every blank is taken.
     */
    public BlankItem onNewBlankFilled(BlankAnswer answer) {
        for (BlankItem item : items) {
            if (item.type == 1 && item.state != BlankState.selected && item.state != BlankState.animating) {
                item.answer = answer;
                item.state = BlankState.animating;
                requestLayout();
                invalidate();
                return item;
            }
        }
        return null;
    }

    /**
     * A dragged answer is at (x, y) in this view: highlights the empty blank under it. Returns
     * whether it could be dropped there.
     */
    public boolean onAnswerMoved(int x, int y, BlankAnswer answer) {
        BlankItem item = findEmptyBlankAt(x, y);
        if (item != hoverItem) {
            hoverItem = item;
            invalidate();
        }
        return item != null;
    }

    /**
     * A dragged answer was dropped at (x, y): it fills the empty blank there. Returns false when
     * no empty blank is under the point.
     */
    public boolean onAnswerSelected(int x, int y, BlankAnswer answer) {
        hoverItem = null;
        BlankItem item = findEmptyBlankAt(x, y);
        if (item == null) {
            invalidate();
            return false;
        }
        item.answer = answer;
        item.state = BlankState.selected;
        requestLayout();
        invalidate();
        return true;
    }

    private BlankItem findEmptyBlankAt(int x, int y) {
        for (BlankItem item : items) {
            if (item.type == 1 && item.rectf != null && item.rectf.contains(x, y)
                    && item.state != BlankState.selected && item.state != BlankState.animating) {
                return item;
            }
        }
        return null;
    }

    /** The text shown in a blank's slot, or "" for an empty one. */
    private String slotText(BlankItem item) {
        if (mode == MODE_REFERENCE) {
            return item.rightAnswer == null ? "" : item.rightAnswer;
        }
        if (item.state == BlankState.selected && item.answer != null && item.answer.getContent() != null) {
            return item.answer.getContent();
        }
        return "";
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED || width <= 0) {
            width = Util.getScreenWidthAndSizeInPx()[0];
        }
        int lines = layoutRuns(width - getPaddingLeft() - getPaddingRight());
        int height = (int) Math.ceil(lines * lineHeight) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    /**
     * Places the text and the slots line by line and returns the number of lines.
     */
    private int layoutRuns(int maxWidth) {
        runs.clear();
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        lineHeight = (fm.descent - fm.ascent) + Util.dip2px(12);
        if (maxWidth <= 0) {
            return 1;
        }
        float x = 0;
        int line = 0;
        for (BlankItem item : items) {
            if (item.type == 1) {
                float slotWidth = Math.max(slotMinWidth, textPaint.measureText(slotText(item)) + slotPadding * 2);
                slotWidth = Math.min(slotWidth, maxWidth);
                if (x > 0 && x + slotWidth > maxWidth) {
                    line++;
                    x = 0;
                }
                float top = getPaddingTop() + line * lineHeight + Util.dip2px(3);
                item.rectf = new RectF(getPaddingLeft() + x, top, getPaddingLeft() + x + slotWidth, top + lineHeight - Util.dip2px(6));
                runs.add(new TextRun(item, null, 0, 0));
                x += slotWidth;
            } else {
                String text = item.content == null ? "" : item.content;
                int start = 0;
                while (start < text.length()) {
                    int count = textPaint.breakText(text, start, text.length(), true, maxWidth - x, null);
                    if (count <= 0) {
                        if (x == 0) {
                            count = 1;
                        } else {
                            line++;
                            x = 0;
                            continue;
                        }
                    }
                    String part = text.substring(start, start + count);
                    float baseline = getPaddingTop() + line * lineHeight + (lineHeight - (fm.descent - fm.ascent)) / 2 - fm.ascent;
                    runs.add(new TextRun(null, part, getPaddingLeft() + x, baseline));
                    x += textPaint.measureText(part);
                    start += count;
                    if (start < text.length()) {
                        line++;
                        x = 0;
                    }
                }
            }
        }
        return line + 1;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        for (TextRun run : runs) {
            if (run.blank == null) {
                textPaint.setColor(Color.BLACK);
                canvas.drawText(run.text, run.x, run.baseline, textPaint);
                continue;
            }
            RectF rect = run.blank.rectf;
            String text = slotText(run.blank);
            if (run.blank == hoverItem) {
                slotPaint.setColor(Color.parseColor("#3d00ff00"));
            } else if (text.length() > 0) {
                slotPaint.setColor(mode == MODE_REFERENCE ? Color.parseColor("#E8F8E8") : Color.parseColor("#FFF1DC"));
            } else {
                slotPaint.setColor(Color.parseColor("#EFEFEF"));
            }
            slotPaint.setStyle(Paint.Style.FILL);
            canvas.drawRoundRect(rect, Util.dip2px(4), Util.dip2px(4), slotPaint);
            slotPaint.setColor(Color.parseColor("#B0B0B0"));
            slotPaint.setStrokeWidth(Util.dip2px(1));
            canvas.drawLine(rect.left, rect.bottom, rect.right, rect.bottom, slotPaint);
            if (text.length() > 0) {
                textPaint.setColor(mode == MODE_REFERENCE ? Color.parseColor("#00A000") : getResources().getColor(R.color.selected));
                float textWidth = textPaint.measureText(text);
                float baseline = rect.centerY() - (fm.ascent + fm.descent) / 2;
                canvas.drawText(text, rect.centerX() - textWidth / 2, baseline, textPaint);
            }
        }
    }

    /** A piece of text on one line, or a blank's slot. */
    private static class TextRun {
        final BlankItem blank;
        final String text;
        final float x;
        final float baseline;

        TextRun(BlankItem blank, String text, float x, float baseline) {
            this.blank = blank;
            this.text = text;
            this.x = x;
            this.baseline = baseline;
        }
    }
}
