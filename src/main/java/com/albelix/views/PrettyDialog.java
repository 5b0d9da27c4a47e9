/*
 * Builds a titleless dialog from the pretty_dialog layout and fills it through chained setters
 * that each return the dialog. The constructor looks up the four views once. setTitle and
 * setMessage hide their view for null text, the icon setters take resource ids, and each addButton
 * call appends a rounded button to the button container.
 */
package com.albelix.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.albelix.contrast.R;

/** A dialog with a tinted icon, a title, a message and coloured buttons, built fluently. */
public class PrettyDialog extends Dialog {

    private final ImageView icon;
    private final TextView title;
    private final TextView message;
    private final LinearLayout buttons;

    public PrettyDialog(Context context) {
        super(context);
        // The window feature has to be requested before setContentView adds content, or the
        // platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.pretty_dialog);
        icon = findViewById(R.id.pdlg_icon);
        title = findViewById(R.id.pdlg_title);
        message = findViewById(R.id.pdlg_message);
        buttons = findViewById(R.id.pdlg_buttons);
    }

    public PrettyDialog setTitle(String text) {
        title.setText(text);
        // Null collapses the view with GONE so it takes no space; any non-null string, even an
        // empty one, shows it.
        title.setVisibility(text == null ? View.GONE : View.VISIBLE);
        return this;
    }

    public PrettyDialog setMessage(String text) {
        message.setText(text);
        message.setVisibility(text == null ? View.GONE : View.VISIBLE);
        return this;
    }

    public PrettyDialog setIcon(int drawableRes) {
        icon.setImageResource(drawableRes);
        return this;
    }

    /**
     * Takes a colour resource id, not a colour value, and resolves it through the context before
     * filtering the icon.
     */
    public PrettyDialog setIconTint(int colorRes) {
        icon.setColorFilter(getContext().getColor(colorRes));
        return this;
    }

    /**
     * Buttons are only ever added, so two calls give two buttons. A click runs the callback if one
     * was given and does nothing else to the dialog.
     */
    public PrettyDialog addButton(String text, int textColorRes, int backgroundColorRes, final PrettyDialogCallback callback) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setTextColor(getContext().getColor(textColorRes));
        GradientDrawable background = new GradientDrawable();
        background.setColor(getContext().getColor(backgroundColorRes));
        // An 8 dp radius converted to pixels: at density 2.0 the corners are 16 px.
        background.setCornerRadius(8 * getContext().getResources().getDisplayMetrics().density);
        button.setBackground(background);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onClick();
                }
            }
        });
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // An 8 dp gap above each button, truncated to whole pixels: density 1.5 gives 12 px and
        // density 2.625 gives 21 px.
        params.topMargin = (int) (8 * getContext().getResources().getDisplayMetrics().density);
        buttons.addView(button, params);
        return this;
    }
}
