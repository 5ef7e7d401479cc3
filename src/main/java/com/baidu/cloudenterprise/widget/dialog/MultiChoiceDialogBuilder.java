/*
 * Fluent builder for a two-button dialog with a message and a checkbox, built on
 * BaseDialogBuilder.createTwoButtonDialog. The setters only store values; show() builds the
 * dialog, wires MultiChoiceDialogCallback as the button listener and displays it. The callback
 * reports the checkbox state to the multi-choice listener on OK and calls the negative listener on
 * Cancel, so both listeners must be set before either button is clicked.
 */
package com.baidu.cloudenterprise.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.baidu.cloudenterprise.R;

public class MultiChoiceDialogBuilder {
    private boolean showCheckBox = true;
    /**
     * Starts checked unless setCheckBoxChecked(false) is called before show().
     */
    private boolean checkBoxChecked = true;
    /**
     * Passed to TextView.setText(int) in show(), so it must name a string resource.
     */
    private int messageRes;
    private Activity activity;
    CheckBox checkBox;
    DialogInterface.OnMultiChoiceClickListener multiChoiceListener;
    DialogInterface.OnClickListener negativeClickListener;
    /**
     * The title, positive and negative ids default to 0, and only -1 hides a part, so each must be
     * set to a real string id or -1 before show().
     */
    private int titleRes;
    private int positiveButtonRes;
    private int negativeButtonRes;

    public MultiChoiceDialogBuilder(Activity activity) {
        this.activity = activity;
    }


    public MultiChoiceDialogBuilder setMessage(int messageRes) {
        this.messageRes = messageRes;
        return this;
    }


    public MultiChoiceDialogBuilder setTitle(int titleRes) {
        this.titleRes = titleRes;
        return this;
    }


    public MultiChoiceDialogBuilder setPositiveButton(int positiveButtonRes) {
        this.positiveButtonRes = positiveButtonRes;
        return this;
    }


    public MultiChoiceDialogBuilder setMultiChoiceListener
            (DialogInterface.OnMultiChoiceClickListener multiChoiceListener) {
        this.multiChoiceListener = multiChoiceListener;
        return this;
    }

    public MultiChoiceDialogBuilder setNegativeButton
            (int negativeButtonRes, DialogInterface.OnClickListener negativeClickListener) {
        this.negativeButtonRes = negativeButtonRes;
        this.negativeClickListener = negativeClickListener;
        return this;
    }

    public MultiChoiceDialogBuilder setCheckBoxChecked(boolean checked) {
        this.checkBoxChecked = checked;
        return this;
    }


    /**
     * Builds the dialog and shows it.
     */
    public Dialog show() {
        activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        BaseDialogBuilder builder = new BaseDialogBuilder();
        // The content layout supplies the message and checkbox views; no center button is created.
        Dialog dialog = builder.createTwoButtonDialog(activity, titleRes, positiveButtonRes,
                negativeButtonRes, R.layout.dialog_delete_task_file_layout);

        TextView message = (TextView) dialog.findViewById(R.id.dialog_textview_message);
        message.setText(messageRes);

        // Kept in a field because the callback reads its checked state when OK is clicked.
        checkBox = (CheckBox) dialog.findViewById(R.id.dialog_textview_checkbox);
        checkBox.setChecked(checkBoxChecked);
        if (!showCheckBox) {
            checkBox.setVisibility(View.GONE);
        } else {
            checkBox.setVisibility(View.VISIBLE);
        }
        // Set after building; this works because the button handlers read the builder's listener
        // at click time.
        builder.setListener(new MultiChoiceDialogCallback(this, dialog));
        dialog.show();
        return dialog;
    }

}
