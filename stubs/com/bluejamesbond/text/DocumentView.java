// Stand-in for TextJustify-Android's DocumentView (com.bluejamesbond.text.DocumentView): a view that
// shows justified, styled text. Built on TextView (justification through the platform from API 26);
// the obfuscated nested names the app calls are kept (b_2 = CacheConfig, d = ITween).
package com.bluejamesbond.text;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.os.SystemClock;
import android.text.Layout;
import android.view.Gravity;
import android.widget.TextView;

import com.bluejamesbond.text.b.c;

public class DocumentView extends TextView {
    /** Text shown without its spans. */
    public static final int PLAIN_TEXT = 0;
    /** Text shown with its spans (colours, styles). */
    public static final int FORMATTED_TEXT = 1;

    /** CacheConfig: this view draws its text directly, so no cache is kept whatever the setting. */
    public enum b_2 {
        NO_CACHE
    }

    /** ITween: the fade-in curve, value at {@code time} of {@code duration} going from begin by change. */
    public interface d {
        float get(float time, float begin, float change, float duration);
    }

    private final int type;
    private final DocumentParams params = new DocumentParams();
    private int fadeInDuration;
    private int fadeInStepDelay = 30;
    private d fadeInTween;

    public DocumentView(Context context) {
        this(context, PLAIN_TEXT);
    }

    public DocumentView(Context context, int type) {
        super(context);
        this.type = type;
    }

    public DocumentParams getDocumentLayoutParams() {
        return params;
    }

    /** Plain documents drop the spans; a set fade-in duration fades the new text in. */
    @Override
    public void setText(CharSequence text, BufferType bufferType) {
        super.setText(type == PLAIN_TEXT && text != null ? text.toString() : text, bufferType);
        if (fadeInDuration > 0) {
            fadeIn(SystemClock.uptimeMillis());
        }
    }

    private void fadeIn(final long start) {
        float elapsed = Math.min(SystemClock.uptimeMillis() - start, fadeInDuration);
        setAlpha(fadeInTween != null ? fadeInTween.get(elapsed, 0f, 1f, fadeInDuration) : elapsed / fadeInDuration);
        if (elapsed < fadeInDuration) {
            postDelayed(() -> fadeIn(start), fadeInStepDelay);
        }
    }

    public void setFadeInDuration(int duration) {
        fadeInDuration = duration;
    }

    public void setFadeInAnimationStepDelay(int delay) {
        fadeInStepDelay = delay;
    }

    public void setFadeInTween(d tween) {
        fadeInTween = tween;
    }

    public void setCacheConfig(b_2 config) {
    }

    /** The document's layout settings; each setter applies to the view at once. */
    public class DocumentParams {

        /** {@code setTextColor(int)}. */
        public DocumentParams b(int color) {
            setTextColor(color);
            return this;
        }

        /** {@code setTextTypeface(Typeface)}. */
        public DocumentParams a(Typeface typeface) {
            setTypeface(typeface);
            return this;
        }

        /** {@code setTextSize(unit, size)}: {@link #getPaint()} gives the pixel size right after. */
        public DocumentParams a(int unit, float size) {
            setTextSize(unit, size);
            return this;
        }

        /** {@code setTextAlignment(TextAlignment)}. */
        public DocumentParams a(c alignment) {
            boolean justified = alignment == c.JUSTIFIED;
            setGravity(Gravity.TOP | (alignment == c.RIGHT ? Gravity.RIGHT
                    : alignment == c.CENTER ? Gravity.CENTER_HORIZONTAL : Gravity.LEFT));
            if (Build.VERSION.SDK_INT >= 26) {
                setJustificationMode(justified ? Layout.JUSTIFICATION_MODE_INTER_WORD : Layout.JUSTIFICATION_MODE_NONE);
            }
            return this;
        }

        /** {@code setInsetPaddingLeft(px)}. */
        public DocumentParams b(float px) {
            setPadding((int) px, getPaddingTop(), getPaddingRight(), getPaddingBottom());
            return this;
        }

        /** {@code setInsetPaddingRight(px)}. */
        public DocumentParams e(float px) {
            setPadding(getPaddingLeft(), getPaddingTop(), (int) px, getPaddingBottom());
            return this;
        }

        /** {@code setInsetPaddingTop(px)}. */
        public DocumentParams c(float px) {
            setPadding(getPaddingLeft(), (int) px, getPaddingRight(), getPaddingBottom());
            return this;
        }

        /** {@code setInsetPaddingBottom(px)}. */
        public DocumentParams d(float px) {
            setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), (int) px);
            return this;
        }

        /** {@code setLineHeightMultiplier}: in formatted documents, px added to each line's height. */
        public DocumentParams i(float px) {
            setLineSpacing(px, 1f);
            return this;
        }

        /** {@code setHyphenated(boolean)}. */
        public DocumentParams b(boolean hyphenated) {
            if (Build.VERSION.SDK_INT >= 23) {
                setHyphenationFrequency(hyphenated ? Layout.HYPHENATION_FREQUENCY_NORMAL : Layout.HYPHENATION_FREQUENCY_NONE);
            }
            return this;
        }
    }
}
