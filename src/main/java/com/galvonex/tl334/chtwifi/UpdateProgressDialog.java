/*
 * A dialog that shows a message, a progress bar, a range text and one button, all found in the
 * update_progress_dialog layout when the dialog is constructed. Each setter only pushes its value
 * into the matching view, so callers can update the dialog at any time after it is created.
 */
package com.galvonex.tl334.chtwifi;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

/*
 * Customized dialog showing update progress with a cancel button.
 */
public class UpdateProgressDialog extends Dialog {
    private TextView mMessage;
    private ProgressBar mProgressBar;
    private TextView mRange;
    private Button mCancelBt;

    public UpdateProgressDialog(Context context, int theme) {
        super(context, theme);

        setContentView(R.layout.update_progress_dialog);
        mMessage = (TextView) findViewById(R.id.update_progress_message);
        mProgressBar = (ProgressBar) findViewById(R.id.update_progress_bar);
        mRange = (TextView) findViewById(R.id.update_progress_range);
        mCancelBt = (Button) findViewById(R.id.update_progress_cancel_bt);
        // Starts the bar at 0, so a newly shown dialog is empty until the caller reports progress.
        setProgress(0);
    }

    public void setMessage(String msg) {
        mMessage.setText(msg);
    }

    public void setProgress(int progress) {
        mProgressBar.setProgress(progress);
    }

    public void setRange(String range) {
        mRange.setText(range);
    }

    /**
     * Both the label and the listener come from the caller. Nothing here dismisses the dialog on
     * click, so the listener must do that if it is wanted.
     */
    public void setButton(String text, View.OnClickListener listener) {
        mCancelBt.setText(text);
        mCancelBt.setOnClickListener(listener);
    }
}
