/*
 * Builds, entirely in code, a title-less contact-entry dialog: a rounded panel with a hint line at
 * the top, an EditText below it, and a bottom bar holding two buttons split by a thin divider. All
 * layout happens in onCreate. Views are tied together by ids taken from shared R.id tag constants,
 * which the RelativeLayout rules then reference. Both buttons get a DialogClickListener built with
 * this dialog. The input field and the ContactListener set through setListener are
 * package-visible, so other classes in this package can read the typed contact and the callback.
 */
package com.baidu.ufosdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.cloudenterprise.R;
import com.baidu.ufosdk.UfoTheme;
import com.baidu.ufosdk.util.DensityUtil;

public final class FeedbackContactDialog extends Dialog {

    /**
     * These tag ids are reused only as view ids inside this dialog. Each view needs its own id so
     * that RelativeLayout rules such as BELOW can point at it.
     */
    private final int tagChildPos = R.id.TAG_CHILDPOS;
    private final int tagGroupPos = R.id.TAG_GROUPPOS;
    private final int tagId = R.id.TAG_ID;
    private final int tagLabel = R.id.TAG_LABEL;
    private final int tagAlbumId = R.id.TAG_OF_ALBUMID;
    private final int tagDlink = R.id.TAG_OF_DLINK;

    /**
     * Kept from the constructor because onCreate builds every view against this context.
     */
    private Context context = null;

    /**
     * Set only once onCreate has run, and null before that.
     */
    EditText contactInput = null;
    ContactListener listener = null;


    /**
     * Only stores the callback; this class never invokes it itself.
     */
    public final void setListener(ContactListener listener) {
        this.listener = listener;
    }

    public FeedbackContactDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android rejects window features requested after
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Taps outside the panel don't dismiss the dialog.
        setCanceledOnTouchOutside(false);
        // Replaces the default window background with an empty drawable, so only the rounded panel
        // drawn below is visible.
        getWindow().setBackgroundDrawable(new BitmapDrawable());

        int color = UfoTheme.dialogBgColor;
        GradientDrawable colorBg = new GradientDrawable();
        colorBg.setColor(color);
        // The radius is given in raw pixels, not dp, unlike the margins and sizes below, so the
        // corners look smaller on denser screens.
        colorBg.setCornerRadius(20);


        RelativeLayout contentViewLayout = new RelativeLayout(context);
        contentViewLayout.setId(tagChildPos);
        contentViewLayout.setBackgroundDrawable(colorBg);

        // hint
        TextView hintView = new TextView(context);
        // Setting the id here is required: the input's BELOW rule reads hintView.getId(), and
        // without an id the rule would have nothing to anchor to.
        hintView.setId(tagGroupPos);
        hintView.setTextColor(Color.BLACK);
        hintView.setTextSize(17);
        hintView.setText("\u4E3A\u65B9\u4FBF\u95EE\u9898\u8DDF\u8FDB\uFF0C\u8BF7\u8F93\u5165\u8054\u7CFB\u65B9\u5F0F");
        hintView.setGravity(Gravity.CENTER);

        RelativeLayout.LayoutParams hintParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // A 20dp top gap; on a density-2 screen that is about 40 pixels, depending on how
        // DensityUtil.dip2px rounds.
        hintParams.setMargins(0, DensityUtil.dip2px(context, 20), 0, 0);
        hintParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        contentViewLayout.addView(hintView, hintParams);

        // input area
        {
            int inputBorderColor = Color.parseColor("#2E3135");
            int inputBgColor = Color.parseColor("#DFDFE0");
            GradientDrawable inputBg = new GradientDrawable();
            inputBg.setColor(inputBgColor);
            inputBg.setCornerRadius(15);
            inputBg.setStroke(1, inputBorderColor);

            contactInput = new EditText(context);
            // Gives the input an id distinct from the other views' so it can be told apart in the
            // layout.
            contactInput.setId(tagId);
            contactInput.setTextSize(15);
            contactInput.setHint("\u8BF7\u8F93\u5165\u60A8\u7684\u8054\u7CFB\u65B9\u5F0F");
            contactInput.setBackgroundDrawable(inputBg);

            RelativeLayout.LayoutParams inputParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // Places the input under the hint. Its 25dp side margins and 20dp vertical margins
            // keep it off the panel edges.
            inputParams.addRule(RelativeLayout.BELOW, hintView.getId());
            inputParams.setMargins(DensityUtil.dip2px(context, 25), DensityUtil
                    .dip2px(context, 20), DensityUtil.dip2px(context, 25), DensityUtil
                    .dip2px(context, 20));
            contentViewLayout.addView(contactInput, inputParams);
        }
        
        // Declared outside the block because it is added to the panel after it is built.
        LinearLayout labelLayout;
        {
            /** label */
            labelLayout = new LinearLayout(context);
            {
                labelLayout.setId(tagLabel);
                labelLayout.setOrientation(LinearLayout.HORIZONTAL);
                labelLayout.setBackgroundColor(Color.TRANSPARENT);
                labelLayout.setGravity(Gravity.CENTER);

                {
                    /** label/cancel */
                    TextView cancel = new TextView(context);
                    cancel.setId(tagAlbumId);
                    cancel.setText("取消");
                    cancel.setTextColor(DensityUtil.createColorStateList(UfoTheme.buttonTextColor,
                            UfoTheme.buttonPressedTextColor, UfoTheme.buttonTextColor,
                            UfoTheme.buttonTextColor));
                    cancel.setBackgroundColor(Color.TRANSPARENT);
                    cancel.setTextSize(17);
                    cancel.setGravity(Gravity.CENTER);
                    // Both buttons use the same listener construction, with this dialog and byte
                    // 0. Any difference in how cancel and submit respond must come from
                    // DialogClickListener itself, for example through the view it receives.
                    cancel.setOnClickListener(new DialogClickListener(this, (byte) 0));
                    LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // Both buttons have weight 1, so they share the bar width equally on either
                    // side of the divider.
                    cancelParams.weight = 1;
                    labelLayout.addView(cancel, cancelParams);

                    /** label/line */
                    View line = new View(context);
                    // A 0.8dp-wide vertical divider. Its 10dp top margin keeps it clear of the
                    // bar's upper edge.
                    LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(DensityUtil.dip2px(context, 0.8f), ViewGroup.LayoutParams.MATCH_PARENT);
                    lineParams.setMargins(0, DensityUtil.dip2px(context, 10), 0, 0);
                    line.setBackgroundColor(0xFF999999);
                    labelLayout.addView(line, lineParams);

                    /** label/submit */
                    TextView download = new TextView(context);
                    download.setId(tagDlink);
                    download.setText("提交");
                    download.setTextColor(DensityUtil.createColorStateList(UfoTheme.buttonTextColor,
                            UfoTheme.buttonPressedTextColor, UfoTheme.buttonTextColor,
                            UfoTheme.buttonTextColor));
                    download.setBackgroundColor(Color.TRANSPARENT);
                    download.setTextSize(17);
                    download.setGravity(Gravity.CENTER);
                    // Uses the same listener arguments as the cancel button above.
                    download.setOnClickListener(new DialogClickListener(this, (byte) 0));
                    LinearLayout.LayoutParams addAlbumParams = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    addAlbumParams.weight = 1;
                    labelLayout.addView(download, addAlbumParams);
                }
            }
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(context, 50));
            // The bar is pinned to the panel bottom, and nothing ties it to the input's position.
            // At this fixed panel height, the input's bottom margin and the bar can overlap if the
            // text sizes grow.
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

            contentViewLayout.addView(labelLayout, lp);
        }
        
        // The panel is fixed at 300dp by 150dp; on a density-2 screen that is roughly 600 by 300
        // pixels.
        int dWidth = DensityUtil.dip2px(context, 300);
        int space = DensityUtil.dip2px(context, 150);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(dWidth, space);
        this.setContentView(contentViewLayout, params);
    }

}
