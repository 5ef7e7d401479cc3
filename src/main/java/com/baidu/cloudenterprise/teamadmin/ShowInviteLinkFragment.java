/*
 * Shows one existing invite link: its QR code, the quota each member gets and the deadline, with
 * actions to share, delete, modify or reload the QR image. onViewCreated runs initView,
 * initShowDate and showLinkInfo in that order, because the last one needs both the views and the
 * fields read from the arguments. For an expired link the share button is relabelled and the
 * modify and delete actions are hidden, and onClick later tells the two modes apart by that label.
 * Sharing opens a channel popup whose item type selects a ShareDispatcher call. Deleting goes
 * through a confirmation dialog, and its result receiver closes the host activity on success.
 */
package com.baidu.cloudenterprise.teamadmin;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.account.AccountManager;
import com.baidu.cloudenterprise.base.BaseFragment;
import com.baidu.cloudenterprise.base.imageloader.ImageLoaderHelper;
import com.baidu.cloudenterprise.base.network.ServerUrls;
import com.baidu.cloudenterprise.kernel.util.WeakRefResultReceiver;
import com.baidu.cloudenterprise.share.ShareChannelList;
import com.baidu.cloudenterprise.share.ShareDispatcher;
import com.baidu.cloudenterprise.statistics.StatisticsReporter;
import com.baidu.cloudenterprise.widget.BasePopupMenu;
import com.baidu.cloudenterprise.widget.PopupMenuItem;
import com.baidu.cloudenterprise.widget.ShareItemPopupMenu;
import com.baidu.cloudenterprise.widget.ToastUtils;
import com.baidu.cloudenterprise.widget.dialog.BaseDialogBuilder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 显示邀请链接Fragment
 */
public class ShowInviteLinkFragment extends BaseFragment implements View.OnClickListener, BasePopupMenu.IPopupWindowItemClickListener {
    /**
     * 日志TAG
     */
    private static final String TAG = "ShowInviteLinkFragment";
    /**
     * 可供扫描的默认二维码尺寸
     */
    private static final int DEFAULT_QR_CODE_SIZE = 300;
    /**
     * 邀请链接
     */
    public static final String EXTRA_INVITE_LINK = "extra_invite_link";
    /**
     * 每个人分配的网盘容量
     */
    public static final String EXTRA_ALLOCATE_QUOTA = "extra_allocate_quota";
    /**
     * 链接截止时间
     */
    public static final String EXTRA_AVAILABLE_TIME = "extra_available_time";
    /**
     * 是否过期状态
     */
    public static final String EXTRA_IS_EXPIRE = "extra_is_expire";
    /**
     * 判断是否要直接显示分享界面
     */
    public static final String EXTRA_SHOW_SHARE = "extra_show_share";
    /**
     * 分享按钮
     */
    private Button mShareLinkButton;
    /**
     * 删除链接按钮
     */
    private Button mDeleteLinkButton;
    /**
     * 二维码显示区域
     */
    ImageView mQrcodeView;
    /**
     * 加载二维码前显示的loading图标
     */
    ProgressBar mProgressBar;
    /**
     * 修改链接按钮
     */
    private Button mModifyLinkButton;
    /**
     * 显示每个人分配的网盘容量的TextView
     */
    private TextView mQuotaTextView;
    /**
     * 显示有效截止日期的TextView
     */
    private TextView mDeadlineTextView;
    /**
     * 二维码重新加载按钮
     */
    private TextView mReloadQrCodeView;
    /**
     * 操作容器，包括修改链接和删除链接按钮
     */
    private LinearLayout mOperateParent;
    /**
     * 邀请链接
     */
    private String mInviteLink;
    /**
     * 每人分配的网盘容量
     */
    private int mAllocateQuota;
    /**
     * 链接有效期截止日期，以毫秒为单位
     */
    private long mDeadlineMills;
    /**
     * 邀请链接是否已过期
     */
    boolean mIsExpire;
    /**
     * 加载二维码成功对应的view
     */
    View mLoadQrCodeSuccessView;
    /**
     * 加载二维码失败对应的view
     */
    View mLoadQrCodeFailedView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the root element's layout params are not resolved against
        // container; the view is also kept in mLayoutView.
        mLayoutView = inflater.inflate(R.layout.fragment_show_invite_link, null, false);
        return mLayoutView;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView may post the share popup; the post runs after this method returns, so
        // mInviteLink is already set when the popup is used.
        initView(view);
        initShowDate();
        showLinkInfo();
    }

    /**
     * 初始化要显示的数据
     */
    private void initShowDate() {
        // Arguments must be present. Missing keys give null for the link, 0 for quota and deadline
        // and false for the expired flag; a 0 deadline formats as the epoch day.
        Bundle bundle = getArguments();
        mInviteLink = bundle.getString(EXTRA_INVITE_LINK);
        mAllocateQuota = bundle.getInt(EXTRA_ALLOCATE_QUOTA);
        mDeadlineMills = bundle.getLong(EXTRA_AVAILABLE_TIME);
        mIsExpire = bundle.getBoolean(EXTRA_IS_EXPIRE);
    }

    /**
     * 初始化 View
     *
     * @param view
     */
    private void initView(View view) {
        mLoadQrCodeSuccessView = view.findViewById(R.id.load_qr_code_success_parent);
        mLoadQrCodeFailedView = view.findViewById(R.id.load_qr_code_failed_parent);
        // The first QR load starts with the success container shown and the failure container
        // hidden.
        mLoadQrCodeFailedView.setVisibility(View.GONE);
        mLoadQrCodeSuccessView.setVisibility(View.VISIBLE);
        mShareLinkButton = (Button) view.findViewById(R.id.share_invite_link);
        mShareLinkButton.setOnClickListener(this);
        mDeleteLinkButton = (Button) view.findViewById(R.id.delete_invite_link);
        mDeleteLinkButton.setOnClickListener(this);
        mQrcodeView = (ImageView) view.findViewById(R.id.invite_qrcode);
        mProgressBar = (ProgressBar) view.findViewById(R.id.qrcode_loading_icon);
        mModifyLinkButton = (Button) view.findViewById(R.id.modify_invite_link);
        mModifyLinkButton.setOnClickListener(this);
        mQuotaTextView = (TextView) view.findViewById(R.id.per_allocate_quota);
        mDeadlineTextView = (TextView) view.findViewById(R.id.invite_deadline);
        mReloadQrCodeView = (TextView) view.findViewById(R.id.reload_qr_code);
        mReloadQrCodeView.setOnClickListener(this);
        mOperateParent = (LinearLayout) view.findViewById(R.id.modify_and_delete_parent);
        // Any exception while reading the flag is swallowed, so the rest of the view setup still
        // runs. A missing flag means false. The popup opens once the button is in a window.
        try {
            boolean isShowShare = getArguments().getBoolean(EXTRA_SHOW_SHARE, false);
            if (isShowShare) {
                mShareLinkButton.post(new Runnable() {
                    @Override
                    public void run() {
                        showShareItemPopmenu(mShareLinkButton);
                    }
                });
            }
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * 显示链接信息
     */
    private void showLinkInfo() {
        // Requests a square QR image with DEFAULT_QR_CODE_SIZE on each side.
        getQrCode(mInviteLink, DEFAULT_QR_CODE_SIZE, DEFAULT_QR_CODE_SIZE);

        // Quota is shown as a whole number with a G suffix, e.g. 5 becomes 5G.
        mQuotaTextView.setText(String.valueOf(mAllocateQuota) + "G");

        // Uses the device's default locale and time zone, so the same millisecond value can show a
        // different day in another zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        String deadlineDate = sdf.format(new Date(mDeadlineMills));
        if (mIsExpire) {
            // The out_of_date text is appended after the date rather than replacing it, and the
            // label turns red.
            deadlineDate += getResources().getString(R.string.out_of_date);
            // 链接过期了，将时间显示为红色
            mDeadlineTextView.setTextColor(ContextCompat.getColor(getActivity(), R.color.red));
            // 修改"分享链接"的按钮文字
            mShareLinkButton.setText(R.string.create_new_invite_link);
            // 隐藏"删除链接"和“修改链接”容器
            mOperateParent.setVisibility(View.GONE);
        } else {
            // 链接没有过期，使用正常的文字颜色
            mDeadlineTextView.setTextColor(ContextCompat.getColor(getActivity(), R.color.black_main));
        }
        mDeadlineTextView.setText(deadlineDate);
    }


    @Override
    public void onClick(View v) {
        // Dispatches on view id; initView sets this listener on all four buttons.
        switch (v.getId()) {
            case R.id.share_invite_link:
                // 显示分享界面
                if (mShareLinkButton.getText().equals(getResources().getString(R.string.share_link))) {
                    showShareItemPopmenu(v);
                    StatisticsReporter.getInstance().record("share_invite_link_click");
                } else {
                    // 跳转到创建新的邀请链接界面
                    ((InviteMembersActivity) getActivity()).switchToGenLinkUI(0);
                }

                break;
            case R.id.delete_invite_link:
                // 删除邀请链接
                deleteInviteLink();
                break;
            // Modify opens the link form through switchToGenLinkUI with 2, while a share tap on an
            // expired link passes 0.
            case R.id.modify_invite_link:
                // 修改邀请链接
                modifyLink();
                break;
            case R.id.reload_qr_code:
                // 重新查询下二维码图片
                getQrCode(mInviteLink, DEFAULT_QR_CODE_SIZE, DEFAULT_QR_CODE_SIZE);
                break;
            default:
                break;
        }
    }

    /**
     * 跳转到修改邀请链接界面
     */
    private void modifyLink() {
        ((InviteMembersActivity) getActivity()).switchToGenLinkUI(2);
    }

    /**
     * 使用universal-image-loader 库获取二维码图片
     *
     * @param inviteLink 邀请链接
     * @param h          图片的高度
     * @param w          图片的宽度
     */
    private void getQrCode(String inviteLink, int h, int w) {
        // The query string carries the company id, the link and the requested size, e.g. h=300 and
        // w=300 for the default.
        StringBuilder url = new StringBuilder();
        url.append(ServerUrls.getPanBaseUrl()).append("enterprise/invite/qrcode").
                append("?cid=").append(AccountManager.getInstance().getCompanyId()).
                append("&url=").append(inviteLink).
                append("&h=").append(h).
                append("&w=").append(w);
        // Memory and disk caching are both off, so every call goes to the server. RGB_565 uses two
        // bytes per pixel and has no alpha, and IN_SAMPLE_INT lets the decoder shrink the image by
        // a whole-number factor.
        DisplayImageOptions options = new DisplayImageOptions.Builder().imageScaleType
                (ImageScaleType.IN_SAMPLE_INT).bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true).cacheInMemory
                (false).cacheOnDisc(false).build();

        // Loading progress and outcome go to a QrCodeImageLoadingListener that holds this
        // fragment.
        ImageLoaderHelper.getInstance().displayImageWithOptions(url.toString(), "qrcode", mQrcodeView,
                options, new QrCodeImageLoadingListener(this));
    }

    /**
     * 显示分享弹出框
     *
     * @param view 触发分享按钮操作的view。
     */
    private void showShareItemPopmenu(View view) {

        ShareChannelList channelList = new ShareChannelList();
        // The item array follows the order of these add calls, and its length sets the popup's
        // item count.
        channelList.addWeixinChannels().addQqChannel().addSmsChannel().addCopyLinkChannel();
        final PopupMenuItem[] shareChannels = channelList.toArray();

        String popupMenuBtns = "分享途径方式：" + shareChannels.length;
        ShareItemPopupMenu sharePopMenu = new ShareItemPopupMenu(getActivity(), shareChannels, shareChannels.length);

        // Anchored at the bottom-left of the window that holds view; item clicks arrive in
        // onPopupWindowItemClicked.
        sharePopMenu.showAtLocation(view, Gravity.BOTTOM | Gravity.LEFT, 0, 0);
        sharePopMenu.setPopupWindowItemClickListener(this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onPopupWindowItemClicked(View clickedView, int position, int type) {

        ShareDispatcher dispatcher = new ShareDispatcher(getActivity());
        StringBuilder shareTextBuilder = new StringBuilder();
        // share_commom_text is filled with the current user name and the company name; this prefix
        // is reused as the description for the link shares.
        String sharePreText = String.format(getResources().getString(R.string.share_commom_text), AccountManager
                .getInstance().getUserName(), AccountManager.getInstance().getEnterpriseInfo().getCompanyName());
        shareTextBuilder.append(sharePreText);

        // The full text adds the link and a closing line; only the SMS branch uses it.
        shareTextBuilder.append(String.format(getResources().getString(R.string.share_text_click_link), mInviteLink));
        shareTextBuilder.append(getResources().getString(R.string.share_from_enterprise));

        // Types 1 and 2 make the same call and differ only in the final flag; type 3 passes an
        // empty last argument; 4 sends the full text by SMS; 5 copies the bare link. Any other
        // type does nothing.
        switch (type) {
            case 1:
                dispatcher.shareLinkToWeixin(getActivity().getResources().getString(R.string
                        .weixin_friends_share_title), sharePreText, mInviteLink, false);
                break;
            case 2:
                dispatcher.shareLinkToWeixin(getActivity().getResources().getString(R.string
                        .weixin_friends_share_title), sharePreText, mInviteLink, true);
                break;
            case 3:
                dispatcher.shareLinkToQq(getActivity().getResources().getString(R.string
                        .weixin_friends_share_title), sharePreText, mInviteLink, "");
                break;
            case 4:
                dispatcher.sendSms(shareTextBuilder.toString());
                break;
            case 5:

                // The link is null when the arguments lacked it, and copying then falls back to a
                // failure toast.
                if (mInviteLink != null) {
                    dispatcher.copyLink(mInviteLink);
                } else {
                    ToastUtils.showToast(R.string.copy_invite_link_failed);
                }

                break;

            default:
                break;
        }
    }

    // 删除邀请链接
    private void deleteInviteLink() {

        // The builder creates the dialog; its buttons are handled by a
        // DeleteInviteLinkDialogListener that receives this fragment and the dialog.
        BaseDialogBuilder builder = new BaseDialogBuilder();
        Dialog dialog = builder.createDialog(getActivity(), R.string.delete_invite_link_dialog_title, R.string
                .delete_invite_link_dialog_content, R.string.quick_action_delete, R.string.cancel);
        builder.setListener(new DeleteInviteLinkDialogListener(this, dialog));
    }

    /**
     * 删除邀请链接结果接收者
     */
    static class DeleteInviteLinkResultRececiver extends WeakRefResultReceiver {

        public DeleteInviteLinkResultRececiver(ShowInviteLinkFragment fragment, Handler handler) {
            super(fragment, handler);

        }

        /**
         * {@inheritDoc}
         */
        @Override
        protected void onResult(Object ref, int resultCode, Bundle resultData) {

            // ref is cast back to the fragment type; a null ref passes the cast and is stopped by
            // the guard in handleDeleteResult.
            ShowInviteLinkFragment fragment = (ShowInviteLinkFragment) ref;
            handleDeleteResult(fragment, resultCode);

        }

        protected void handleDeleteResult(ShowInviteLinkFragment fragment, int result) {
            if (fragment == null || fragment.getActivity() == null || fragment.getActivity().isFinishing()) {
                // 界面已经被销毁，直接返回
                return;
            }

            switch (result) {
                // Code 1 is success: a toast, a statistic, then the whole host activity finishes,
                // not just this fragment. Code 2 shows a failure toast and keeps the screen open.
                // Other codes are ignored.
                case 1:
                    ToastUtils.showToast(R.string.delete_invite_link_success);
                    StatisticsReporter.getInstance().record("delete_invite_link_success_users");

                    // 删除成功，关闭当前界面
                    fragment.getActivity().finish();
                    break;
                case 2:
                    ToastUtils.showToast(R.string.delete_invite_link_failed);
                    break;

                default:
                    break;
            }
        }

    }

}
