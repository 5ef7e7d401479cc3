package com.baidu.cloudenterprise.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.cloudenterprise.R;

/**
 * A dialog with a title, a byte-limited text field and two buttons, used to enter a name. Once the
 * input is sent it switches to a loading state until the caller dismisses it.
 */
public class EditLoadingDialog extends Dialog {

    private TextView mTitleText;
    private LengthLimitedEditText mEditText;
    private Button mLeftBtn;
    Button mRightBtn;
    /**
     * Counter of the entered length; hidden unless a watcher fills it.
     */
    TextView mInputNumText;
    /**
     * Whether the right button stays usable with an empty input.
     */
    boolean mAcceptEmpty;
    private View mButtonLayout;
    private View mLoadingLayout;

    public EditLoadingDialog(Context context) {
        super(context, R.style.AppWidget_Dialog);
        setContentView(R.layout.edit_loading_dialog_layout);
        mTitleText = (TextView) findViewById(R.id.edit_dialog_title);
        mEditText = (LengthLimitedEditText) findViewById(R.id.edit_dialog_input);
        mInputNumText = (TextView) findViewById(R.id.edit_dialog_input_num);
        mLeftBtn = (Button) findViewById(R.id.edit_dialog_left_button);
        mRightBtn = (Button) findViewById(R.id.edit_dialog_right_button);
        mButtonLayout = findViewById(R.id.edit_dialog_button_layout);
        mLoadingLayout = findViewById(R.id.edit_dialog_loading_layout);

        // Cancel closes the dialog until a caller sets its own listener.
        mLeftBtn.setOnClickListener(new EditDialogDismissListener(this));
        mEditText.setOnFocusChangeListener(new EditDialogFocusListener(this));
        setCanceledOnTouchOutside(false);
    }

    public static EditLoadingDialog build(Activity activity) {
        return new EditLoadingDialog(activity);
    }

    @Override
    public void setTitle(int titleId) {
        mTitleText.setText(titleId);
    }

    @Override
    public void setTitle(CharSequence title) {
        mTitleText.setText(title);
    }

    public LengthLimitedEditText getEditText() {
        return mEditText;
    }

    public Button getRightBtn() {
        return mRightBtn;
    }

    public void setRightBtnText(int textId) {
        mRightBtn.setText(textId);
    }

    public void setRightBtnOnClickListener(View.OnClickListener listener) {
        mRightBtn.setOnClickListener(listener);
    }

    public void setLeftBtnOnClickListener(View.OnClickListener listener) {
        mLeftBtn.setOnClickListener(listener);
    }

    /**
     * Replaces the buttons with the loading line and locks the input and the back key.
     */
    public void switch2LoadingMode() {
        mButtonLayout.setVisibility(View.GONE);
        mLoadingLayout.setVisibility(View.VISIBLE);
        mEditText.setEnabled(false);
        setCancelable(false);
    }

    /**
     * Brings the buttons back and unlocks the input and the back key.
     */
    public void switch2NormalMode() {
        mButtonLayout.setVisibility(View.VISIBLE);
        mLoadingLayout.setVisibility(View.GONE);
        mEditText.setEnabled(true);
        setCancelable(true);
    }
}
