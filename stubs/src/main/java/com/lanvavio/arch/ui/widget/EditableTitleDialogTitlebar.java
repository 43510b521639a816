package com.lanvavio.arch.ui.widget;

import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvavio.psdmyhoard.R;

/**
 * Toolbar of a dialog-like screen: a title the user may tap to edit (with an edit icon), and Cancel
 * and OK buttons whose clicks go to the activity's onButtonClick (set in the layout). The title
 * shows in the bar's own text view, also when the activity makes the bar its action bar.
 */
public class EditableTitleDialogTitlebar extends Toolbar {

    private TextView titleView;
    private ImageView titleIcon;
    private View cancelButton;
    private View okButton;
    private CharSequence pendingTitle;

    public EditableTitleDialogTitlebar(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.psdarch_dialog_titlebar, this, true);
        titleView = (TextView) findViewById(R.id.psdarch_dialog_titlebar_txt_title);
        titleIcon = (ImageView) findViewById(R.id.psdarch_dialog_titlebar_img_title);
        cancelButton = findViewById(R.id.psdarch_btn_cancel);
        okButton = findViewById(R.id.psdarch_btn_ok);

        if (pendingTitle != null) {
            titleView.setText(pendingTitle);
        }
    }

    /** Also receives the activity title when the bar becomes the action bar. */
    @Override
    public void setTitle(CharSequence title) {
        if (titleView == null) {
            // Toolbar's own constructor may set a title before the views exist.
            pendingTitle = title;
            return;
        }
        titleView.setText(title);
    }

    @Override
    public CharSequence getTitle() {
        return titleView != null ? titleView.getText() : pendingTitle;
    }

    public void setTitleIconVisibility(int visibility) {
        titleIcon.setVisibility(visibility);
    }

    /** A tap on the title or its icon; null makes the title plain text again. */
    public void setOnTitleClickListener(View.OnClickListener listener) {
        titleView.setOnClickListener(listener);
        titleIcon.setOnClickListener(listener);
        titleView.setClickable(listener != null);
        titleIcon.setClickable(listener != null);
    }

    public void setCancelVisibility(int visibility) {
        cancelButton.setVisibility(visibility);
    }

    public void setOKVisibility(int visibility) {
        okButton.setVisibility(visibility);
    }
}
