/*
 * Builds and configures Android dialogs from layout resources: message dialogs, dialogs with an
 * inflated custom content layout, and image dialogs with up to three buttons. Text given as a
 * resource id uses -1 to mean none, and a null or empty text hides the matching title or button.
 * createBaseDialog stores the newest dialog and its buttons in fields, and the base-dialog click
 * listeners read those fields and the shared listener at click time, so setListener and
 * setDismissOnClick may be called after building. Image dialogs are not stored, and their
 * listeners dismiss the dialog they were created with. Only createMessageDialogWithContent and the
 * methods that reach it show the dialog; the other builders return it unshown.
 */
package com.baidu.cloudenterprise.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.LayoutRes;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.kernel.device.display.DisplayUtil;

/**
 * Dialog的构造辅助类
 */
public class BaseDialogBuilder {
    /**
     * Receives confirm and cancel callbacks from the buttons; the center-button handlers also call
     * onNeutral when it is an ExpandDialogCtrListener. When null, clicks skip the callback.
     */
    protected DialogCtrListener listener;
    /**
     * Dialog most recently built by createBaseDialog, read by the base-dialog click listeners and
     * by showLoading, hideLoading, dismiss, isShowing and setCancelable; createImageAlertDialog
     * does not assign it.
     */
    Dialog dialog;
    /**
     * When false, the base-dialog buttons run the callback but leave the dialog open; image-dialog
     * buttons ignore this flag.
     */
    boolean dismissOnClick = true;
    /**
     * These views are captured from the latest base layout so that showLoading and hideLoading can
     * swap the OK button for the loading box.
     */
    private Button okButton;
    private Button cancelButton;
    private LinearLayout loadingBox;

    public void setListener(DialogCtrListener listener) {
        this.listener = listener;
    }

    public void setDismissOnClick(boolean dismissOnClick) {
        this.dismissOnClick = dismissOnClick;
    }

    /**
     * Maps -1 to null so callers can pass -1 for any text they do not want; any other value is
     * looked up as a string resource, so 0 or an unknown id makes getString throw.
     */
    private String getStringOrNull(Activity activity, int stringId) {
        return stringId == -1 ? null : activity.getString(stringId);
    }

    /**
     * Resolves four ids and builds a shown title, message and two-button dialog; e.g.
     * createDialog(a, -1, msgId, okId, -1) gives a centered message with one OK button, no title
     * and no divider.
     */
    public Dialog createDialog(Activity activity, int titleResId, int contextResId, int positiveResId, int negativeResId) {
        return createMessageDialog(activity, getStringOrNull(activity, titleResId),
                getStringOrNull(activity, contextResId),
                getStringOrNull(activity, positiveResId),
                getStringOrNull(activity, negativeResId));
    }

    /**
     * Same as the four-id form, plus an extra info text from infoResId; -1 hides it.
     */
    public Dialog createDialog(Activity activity, int titleResId, int contextResId,
                              int infoResId, int positiveResId, int negativeResId) {
        return createMessageDialogWithContent(activity, getStringOrNull(activity, titleResId),
                getStringOrNull(activity, contextResId),
                getStringOrNull(activity, infoResId),
                getStringOrNull(activity, positiveResId),
                getStringOrNull(activity, negativeResId));
    }

    /**
     * Builds a message dialog with no info text; it is shown before returning unless the activity
     * is finishing.
     */
    public Dialog createMessageDialog(Activity activity, String title, String content, String positiveText,
                                      String negativeText) {
        return createMessageDialogWithContent(activity, title, content, null, positiveText, negativeText);
    }

    public Dialog createMessageDialogWithContent(final Activity activity, String title, String content,
                                                 String contentInfo, String positiveText, String negativeText) {
        // Builds the title and buttons first; no center text is passed, so at most two buttons
        // appear.
        Dialog dialog = createBaseDialog(activity, title, positiveText, negativeText, null);
        TextView textView = (TextView) dialog.findViewById(R.id.text_content);
        TextView infoView = (TextView) dialog.findViewById(R.id.text_info);
        // With neither title nor info text the message is centered horizontally; otherwise it
        // keeps the layout's gravity.
        if (TextUtils.isEmpty(title) && TextUtils.isEmpty(contentInfo)) {
            textView.setGravity(Gravity.CENTER_HORIZONTAL);
        }
        // The info view is hidden whenever contentInfo is null or empty.
        if (!TextUtils.isEmpty(contentInfo)) {
            infoView.setVisibility(View.VISIBLE);
            infoView.setText(contentInfo);
        } else {
            infoView.setVisibility(View.GONE);
        }
        // A scrolling movement method lets a message taller than the view scroll inside the
        // TextView.
        textView.setMovementMethod(ScrollingMovementMethod.getInstance());
        textView.setText(content);
        // Skips show() for a finishing activity, where adding a dialog window can throw; the
        // dialog is still returned, unshown.
        if (!activity.isFinishing())
            dialog.show();
        return dialog;
    }


    /**
     * Resolves the four ids through getStringOrNull, so -1 hides the title or that button.
     */
    protected Dialog createBaseDialog(Activity activity, int titleId, int positiveResId, int negativeResId, int centerResId) {
        return createBaseDialog(activity, getStringOrNull(activity, titleId),
                getStringOrNull(activity, positiveResId),
                getStringOrNull(activity, negativeResId),
                getStringOrNull(activity, centerResId));
    }

    /**
     * 标准弹出框布局,包括标题+内容+按钮
     *
     * @param activity     上下文
     * @param title        标题
     * @param positiveText 确定按钮文字
     * @param negativeText 取消按钮文字
     * @return 标准对话框
     */
    protected Dialog createBaseDialog(final Activity activity, String title, String positiveText,
                                      String negativeText, String centerText) {
        // Each call replaces the stored dialog and button fields, so later showLoading, dismiss
        // and click handling act on this newest dialog.
        dialog = new Dialog(activity, R.style.AppWidget_Dialog);
        LayoutInflater mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mView = mInflater.inflate(R.layout.dialog_base_layout, null);
        dialog.setContentView(mView);

        loadingBox = ((LinearLayout) mView.findViewById(R.id.loadingBox));
        cancelButton = (Button) mView.findViewById(R.id.dialog_button_cancel);
        okButton = (Button) dialog.findViewById(R.id.dialog_button_ok);
        // count tallies the visible buttons so the dividers between them can be chosen below.
        int count = 0;
        if (TextUtils.isEmpty(positiveText)) {
            okButton.setVisibility(View.GONE);
        } else {
            count = count + 1;
            okButton.setVisibility(View.VISIBLE);
            okButton.setText(positiveText);
            // OkClickListener reads owner.listener and owner.dialog when clicked, not at this
            // point.
            okButton.setOnClickListener(new OkClickListener(this));
        }
        if (TextUtils.isEmpty(negativeText)) {
            cancelButton.setVisibility(View.GONE);
        } else {
            count = count + 1;
            cancelButton.setVisibility(View.VISIBLE);
            cancelButton.setText(negativeText);
            cancelButton.setOnClickListener(new CancelClickListener(this));
        }

        Button centerButton = (Button) dialog.findViewById(R.id.dialog_button_center);
        if (TextUtils.isEmpty(centerText)) {
            centerButton.setVisibility(View.GONE);
        } else {
            count = count + 1;
            centerButton.setVisibility(View.VISIBLE);
            centerButton.setText(centerText);
            centerButton.setOnClickListener(new CenterClickListener(this));
        }

        View verticalLine = dialog.findViewById(R.id.vertical_line);
        View verticalLine2 = dialog.findViewById(R.id.vertical_line2);
        // Dividers by button count: 0 hides the whole button row, 2 shows one divider and 3 shows
        // both; with 1 button the dividers keep the layout's own visibility. E.g. OK plus Cancel
        // gives count 2 and shows vertical_line only.
        if (count == 0) {
            View buttonLayout = dialog.findViewById(R.id.button_layout);
            buttonLayout.setVisibility(View.GONE);
        } else if (count == 2) {
            verticalLine.setVisibility(View.VISIBLE);
        } else if (count == 3) {
            verticalLine.setVisibility(View.VISIBLE);
            verticalLine2.setVisibility(View.VISIBLE);
        }

        TextView titleView = (TextView) dialog.findViewById(R.id.txt_confirmdialog_title);
        // An empty title hides the whole title_layout, not just the text.
        if (TextUtils.isEmpty(title)) {
            View titleLayout = dialog.findViewById(R.id.title_layout);
            titleLayout.setVisibility(View.GONE);
        } else {
            titleView.setText(title);
        }
        // Touching outside does not close the dialog; the back key can still cancel it unless
        // setCancelable(false) or showLoading is called.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * Acts only after createBaseDialog has set the fields. Replaces the OK button with the loading
     * box, disables Cancel and blocks cancelling until hideLoading reverses each step.
     */
    public void showLoading() {
        if (null != loadingBox && null != okButton && null != dialog) {
            loadingBox.setVisibility(View.VISIBLE);
            okButton.setVisibility(View.GONE);
            cancelButton.setEnabled(false);
            dialog.setCancelable(false);
        }
    }

    /**
     * Restores what showLoading changed; it sets cancelable to true even if it was false before
     * showLoading.
     */
    public void hideLoading() {
        if (null != loadingBox && null != okButton && null != dialog) {
            loadingBox.setVisibility(View.GONE);
            okButton.setVisibility(View.VISIBLE);
            cancelButton.setEnabled(true);
            dialog.setCancelable(true);
        }
    }

    /**
     * Dismisses only the dialog stored by the last createBaseDialog call, and does nothing before
     * one exists.
     */
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * 标题+内容+按钮1+按钮2
     *
     * @param activity        上下文
     * @param titleId         标题id
     * @param positiveId      确定按钮id
     * @param negativeId      取消按钮id
     * @param contentLayoutId 内容布局id
     * @return Dialog对象
     */
    public Dialog createTwoButtonDialog(Activity activity, int titleId, int positiveId, int negativeId,
                                        int contentLayoutId) {

        // Passes -1 for the center text, so only the positive and negative buttons can appear; the
        // returned dialog is not shown.
        return createDialogWithContentLayout(activity, titleId, positiveId, negativeId, -1, contentLayoutId);

    }


    /**
     * 弹出框中间嵌一个自定义的View
     *
     * @param activity        上下文
     * @param titleId         标题id
     * @param positiveId      确定按钮id
     * @param negativeId      取消按钮id
     * @param contentLayoutId 内容布局id
     * @return Dialog对象
     */
    public Dialog createDialogWithContentLayout(Activity activity, int titleId, int positiveId, int negativeId, int centerResId,
                                                int contentLayoutId) {
        // Hides the default text area and inflates contentLayoutId as a child of contentLayout;
        // the dialog is returned unshown so callers can reach its views first.
        Dialog dialog = createBaseDialog(activity, titleId, positiveId, negativeId, centerResId);

        View contentView = dialog.findViewById(R.id.text);
        contentView.setVisibility(View.GONE);
        LinearLayout linearLayout = (LinearLayout) dialog.findViewById(R.id.contentLayout);
        LayoutInflater.from(activity).inflate(contentLayoutId, linearLayout);
        return dialog;
    }

    /**
     * 自定义弹出框
     *
     * @param activity          上下文
     * @param positiveResId     确定
     * @param negativeResId     取消
     * @param centerResId       center文字
     * @param imageResId        图片id
     * @param positiveImageResId OK键上面的小图标
     * @param positiveBgId      ok按钮背景
     * @return Dialog对象
     */
    public Dialog createCustomLayoutDialog(Activity activity, int positiveResId, int negativeResId, int centerResId,
                                           @DrawableRes int imageResId, int positiveImageResId, int positiveBgId, int centerBgId, @LayoutRes int layoutId) {

        // Returns null when createImageDialog does, that is for a null activity; otherwise adds
        // the views of layoutId to dialog_content.
        Dialog dialog = createImageDialog(activity, positiveResId, negativeResId, centerResId, imageResId, positiveImageResId, positiveBgId, centerBgId);
        if (null != dialog) {
            ViewGroup viewGroup = (ViewGroup) dialog.findViewById(R.id.dialog_content);
            LayoutInflater.from(activity).inflate(layoutId, viewGroup);
        }
        return dialog;
    }

    /**
     * vip图片导览内容，文字，图片。长描述或短描述。
     *
     * @param activity          上下文
     * @param positiveResId     确定
     * @param negativeResId     取消
     * @param centerResId       center文字
     * @param imageResId        图片id
     * @param positiveImageResId OK键上面的小图标
     * @param descResId         描述
     * @param descResId1        描述1
     * @param positiveBgId      ok按钮背景
     * @return Dialog对象
     */
    public Dialog createVipImageGuideDialog(Activity activity, int positiveResId, int negativeResId,
                                            int centerResId, @DrawableRes int imageResId, int positiveImageResId,
                                            String descResId, String descResId1,
                                            int positiveBgId, int centerBgId) {
        // Uses dialog_vip_image_guide as the custom content; each of the two text arguments is
        // shown only when non-empty and otherwise keeps the layout's visibility.
        Dialog dialog = createCustomLayoutDialog(activity, positiveResId, negativeResId, centerResId, imageResId,
                positiveImageResId, positiveBgId, centerBgId, R.layout.dialog_vip_image_guide);
        if (null != dialog) {
            if (!TextUtils.isEmpty(descResId1)) {
                TextView textView1 = (TextView) dialog.findViewById(R.id.text_des1);
                textView1.setVisibility(View.VISIBLE);
                textView1.setText(descResId1);
            }
            if (!TextUtils.isEmpty(descResId)) {
                TextView textView = (TextView) dialog.findViewById(R.id.text_des);
                textView.setVisibility(View.VISIBLE);
                textView.setText(descResId);
            }
        }
        return dialog;
    }

    /**
     * 自定义弹出框
     *
     * @param activity          上下文
     * @param positiveResId     确定
     * @param negativeResId     取消
     * @param centerResId       center文字
     * @param imageResId        图片id
     * @param positiveImageResId OK键上面的小图标
     * @param positiveBgId      ok按钮背景
     * @param centerBgId        中间按钮的背景
     * @return Dialog对象
     */
    public Dialog createImageDialog(Activity activity, int positiveResId, int negativeResId, int centerResId,
                                    @DrawableRes int imageResId, int positiveImageResId, int positiveBgId, int centerBgId) {
        // A null activity yields null instead of throwing, and the callers above check for it.
        if (activity == null) {
            return null;
        }

        // Applies the same -1 rule as getStringOrNull, inline.
        String positiveText = positiveResId == -1 ? null : activity.getString(positiveResId);
        String negativeText = negativeResId == -1 ? null : activity.getString(negativeResId);
        String centerText = centerResId == -1 ? null : activity.getString(centerResId);
        // The alert method takes centerBgId before positiveBgId, the reverse of this method's
        // parameter order, so the arguments are swapped here to match.
        Dialog dialog = createImageAlertDialog(activity, positiveText, negativeText, centerText,
                imageResId, positiveImageResId, centerBgId, positiveBgId);
        return dialog;
    }

    /**
     * 图片弹出框布局,包括图片+按钮
     *
     * @param activity        上下文
     * @param positiveText    确定按钮文字
     * @param negativeText    取消按钮文字
     * @param imageRes        图片id
     * @param positiveImageRes OK键上面的小图标
     * @param positiveBgId    ok按钮背景
     * @param centerBgId      中间按钮背景
     * @return 标准对话框
     */
    public Dialog createImageAlertDialog(final Activity activity, String positiveText, String negativeText,
                                          String centerText, @DrawableRes int imageRes, int positiveImageRes, int centerBgId, int positiveBgId) {

        if (activity == null) {
            return null;
        }

        // Builds a separate dialog with its own theme and layout; it is not stored in the dialog
        // field, so this builder's dismiss, isShowing and loading methods do not reach it.
        Dialog dialog = new Dialog(activity, R.style.BaiduNetDiskDialogTheme);
        LayoutInflater mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mView = mInflater.inflate(R.layout.dialog_image_alert_layout, null);
        dialog.setContentView(mView);

        //添加图片
        ImageView imageView = (ImageView) dialog.findViewById(R.id.dialog_content_image);
        imageView.setImageResource(imageRes);

        // The OK control is a plain View holding an icon and a text view, so its label goes to
        // okText.
        View okButton = dialog.findViewById(R.id.dialog_button_ok);
        ImageView positiveImage = (ImageView) dialog.findViewById(R.id.dialog_button_ok_image);
        TextView okText = (TextView) dialog.findViewById(R.id.dialog_button_ok_text);

        Button cancel = (Button) dialog.findViewById(R.id.dialog_button_cancel);
        Button center = (Button) dialog.findViewById(R.id.dialog_button_center);
        if (!TextUtils.isEmpty(positiveText)) {
            okButton.setVisibility(View.VISIBLE);
            // A background id of -1 or lower keeps the layout's background.
            if (positiveBgId > -1)
                okButton.setBackgroundResource(positiveBgId);
            okText.setText(positiveText);
            // DialogOkListener always dismisses this dialog after onConfirm, whatever
            // dismissOnClick is.
            okButton.setOnClickListener(new DialogOkListener(this, dialog));

            // With an icon, a label longer than five characters gets its text size from
            // DisplayUtil.dpToSp(activity, 14); e.g. a seven-character label is resized, while a
            // four-character one keeps the layout size.
            if (positiveImageRes != -1) {
                positiveImage.setVisibility(View.VISIBLE);
                positiveImage.setImageResource(positiveImageRes);
                if (positiveText.length() > 5)
                    okText.setTextSize(DisplayUtil.dpToSp(activity, 14.0F));
            } else positiveImage.setVisibility(View.GONE);
        } else {
            okButton.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(negativeText)) {
            cancel.setVisibility(View.VISIBLE);
            cancel.setText(negativeText);
            cancel.setOnClickListener(new DialogCancelListener(this, dialog));
        } else {
            cancel.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(centerText)) {
            center.setVisibility(View.VISIBLE);
            if (centerBgId > -1)
                center.setBackgroundResource(centerBgId);
            center.setText(centerText);
            center.setOnClickListener(new DialogCenterListener(this, dialog));
        } else {
            center.setVisibility(View.GONE);
        }
        // As with the base dialog, an outside touch does not close it.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    public boolean isShowing() {
        // Reports false before any base dialog is built; image dialogs are not tracked.
        return dialog != null ? dialog.isShowing() : false;
    }

    public void setCancelable(boolean cancelable) {
        if (dialog != null) {
            // Affects only the stored base dialog.
            dialog.setCancelable(cancelable);
        }
    }

    public Dialog createMessageDialog3(Activity activity, String title, String content, String okLabel) {
        // One-button message dialog: the negative text is null, so only OK shows and no divider
        // appears.
        return createMessageDialog(activity, title, content, okLabel, null);
    }

    public Dialog createDialog3(Activity activity, int titleResId, int contextResId, int okLabelResId) {
        // Resource-id form of the one-button dialog, passing -1 for the negative button.
        return createDialog(activity, titleResId, contextResId, okLabelResId, -1);
    }
}
