/*
 * Inflates the flash_message layout into this view and keeps its title, subtitle and button.
 * Callers set the texts, show or hide the button and its refresh icon, then call present() to show
 * the notice on top or hide() to remove it. A button tap goes to the listener set last, with the
 * notice passed in, so one listener can serve several notices. present() and hide() each cancel a
 * running fade first, so the end action of an old fade cannot hide a notice that has just been
 * shown again.
 */
package com.albelix.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.albelix.contrast.R;

/**
 * An in-screen notice: a title, a subtitle and an optional button (retry, log in) with an icon.
 */
public class FlashMessage extends LinearLayout {

    public interface OnClickRefreshListener {
        void onClicked(FlashMessage message);
    }

    private TextView title;
    private TextView subTitle;
    private Button button;
    private OnClickRefreshListener listener;

    public FlashMessage(Context context) {
        super(context);
        init();
    }

    public FlashMessage(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // attachToRoot is true, so the layout's children become children of this view; the
        // findViewById calls below only find them after this inflation.
        LayoutInflater.from(getContext()).inflate(R.layout.flash_message, this, true);
        title = findViewById(R.id.flash_message_title);
        subTitle = findViewById(R.id.flash_message_subtitle);
        button = findViewById(R.id.flash_message_button);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, a tap does nothing.
                if (listener != null) {
                    listener.onClicked(FlashMessage.this);
                }
            }
        });
    }

    public void setTitleText(String text) {
        title.setText(text);
    }

    public void setSubTitleText(String text) {
        subTitle.setText(text);
    }

    /** Sets the button's label and shows it. */
    public void setReTryButtonText(String text) {
        button.setText(text);
        button.setVisibility(VISIBLE);
    }

    /**
     * Same as setReTryButtonText: sets the label and makes the button visible.
     */
    public void setButtonText(String text) {
        setReTryButtonText(text);
    }

    /**
     * Shows the button and keeps its current label.
     */
    public void showRetryButton() {
        button.setVisibility(VISIBLE);
    }

    public void hideButton() {
        button.setVisibility(GONE);
    }

    public void showButtonIcon() {
        // Puts the refresh drawable at the left of the label; a zero for each other side means no
        // drawable there.
        button.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_refresh, 0, 0, 0);
    }

    public void hideButtonIcon() {
        button.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
    }

    public void setOnButtonClickListener(OnClickRefreshListener listener) {
        this.listener = listener;
    }

    public void present() {
        // Cancelling skips the fade's end action, so a notice shown during a fade-out is not set
        // to GONE afterwards; alpha is reset because the fade may have stopped part way.
        animate().cancel();
        setAlpha(1f);
        setVisibility(VISIBLE);
        // Raises the notice above its sibling views.
        bringToFront();
    }

    public void hide(boolean animated) {
        animate().cancel();
        // Without animation, or when the view is already INVISIBLE or GONE, it is set to GONE at
        // once, since a fade would show nothing.
        if (!animated || getVisibility() != VISIBLE) {
            setVisibility(GONE);
            return;
        }
        // A 200 ms fade; the end action sets GONE and then restores alpha to 1, so the next
        // present() starts fully opaque.
        animate().alpha(0f).setDuration(200).withEndAction(new Runnable() {
            @Override
            public void run() {
                setVisibility(GONE);
                setAlpha(1f);
            }
        });
    }
}
