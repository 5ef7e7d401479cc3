/*
 * Screen hosted by InviteMembersActivity where the per-member quota in GB and a deadline are set,
 * then either a new invite link is created or the current one is updated. When the view is
 * created, the fields are filled from the enterprise info and the activity, and the available
 * quota is fetched; that quota caps what getQuotaSize accepts. genInviteLink and modifyInviteLink
 * validate the input and enqueue a job. Three receivers apply the results: each holds the fragment
 * through a weak reference, copies quota, deadline and links into the activity on success, and
 * unlocks the controls through switchToNormal.
 */
package com.baidu.cloudenterprise.teamadmin;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.account.AccountManager;
import com.baidu.cloudenterprise.account.api.AccountTasks;
import com.baidu.cloudenterprise.account.model.QuotaBean;
import com.baidu.cloudenterprise.base.BaseFragment;
import com.baidu.cloudenterprise.base.api.ApiParams;
import com.baidu.cloudenterprise.base.api.ResultUtils;
import com.baidu.cloudenterprise.kernel.util.WeakRefResultReceiver;
import com.baidu.cloudenterprise.statistics.StatisticsReporter;
import com.baidu.cloudenterprise.teamadmin.api.TeamAdminJobs;
import com.baidu.cloudenterprise.widget.DatePickerHelper;
import com.baidu.cloudenterprise.widget.DatePickerView;
import com.baidu.cloudenterprise.widget.ToastUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class GenInviteLinkFragment extends BaseFragment implements View.OnClickListener
{
    private static final String TAG = "GenInviteLinkFragment";

    /**
     * Quota per member in GB as typed; the success receivers read it again after the request
     * finishes.
     */
    EditText mInputAverageSize;
    TextView mAvailableQuotaView;
    /**
     * Available enterprise quota in whole GB, zero until the fetch succeeds, so until then every
     * positive entry is rejected as over the limit.
     */
    int mAvailableQuota;
    /**
     * Full link string from a successful create request.
     */
    String mInviteLink;
    TextView mDeadlineText;
    Button mGenLinkButton;
    /** 邀请链接截止日期 */
    private static final int DEFAULT_EXPIRE = 7;
    /**
     * Bytes per GB, 1,073,741,824, which fits in an int.
     */
    private static final int GB_THRESHOLD = 1024 * 1024 * 1024;
    /**
     * Deadline in epoch milliseconds; requests send it divided by 1000 as seconds.
     */
    long mDeadlineMills;
    private Button mSkipGenLinkButton;

    DatePickerHelper mDatePickerHelper;
    DatePickerView.OnDateSetListener mOnDateSetListener = new DeadlineDateSetListener(this);

    private LinearLayout mDeadlineParent;

    private ProgressBar mProgressBar;

    /**
     * Taken from the activity just before each modify request.
     */
    private String mShortLink;
    /**
     * Argument key; true switches to edit mode, where the button reads save and starts disabled.
     */
    public static final String EXTRA_MODIFY_LINK_FLAG = "extra_modify_link_flag";

    private TextWatcher mTextWatcher = new QuotaTextWatcher(this);

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Created here because initView, through getDefaultDeadlineText, calls shiftDate on it.
        mDatePickerHelper = new DatePickerHelper(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mLayoutView = inflater.inflate(R.layout.fragment_gen_invite_link, null, false);
        return mLayoutView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // initView has to run first, because the quota receiver writes into mAvailableQuotaView.
        initView(view);
        getAvailableQuota();
    }

    private void initView(View view)
    {
        mAvailableQuotaView = (TextView)view.findViewById(R.id.available_quota);
        mInputAverageSize = (EditText) view.findViewById(R.id.input_everage_quota);
        // Prefilled with the enterprise's default per-user quota in GB, and the caret is moved to
        // its end.
        mInputAverageSize.setText(String.valueOf(AccountManager.getInstance().getEnterpriseInfo().getUserQuotaGb()));
        mInputAverageSize.addTextChangedListener(mTextWatcher);

        mInputAverageSize.requestFocus();
        mInputAverageSize.setSelection(mInputAverageSize.getText().length());

        mDeadlineText = (TextView)view.findViewById(R.id.invite_deadline);
        mDeadlineText.setText(getDefaultDeadlineText());
        mDeadlineParent = (LinearLayout)view.findViewById(R.id.invite_deadline_parent);
        mDeadlineParent.setOnClickListener(new DatePickerClickListener(this));

        mGenLinkButton = (Button)view.findViewById(R.id.gen_invite_link);
        // The fragment needs an arguments Bundle; a missing key reads as false.
        boolean isModify = getArguments().getBoolean(EXTRA_MODIFY_LINK_FLAG);
        if (isModify)
        {
            mGenLinkButton.setText(R.string.save);
            mGenLinkButton.setEnabled(false);
            showSoftKeyboard();
        }
        mGenLinkButton.setOnClickListener(new GenLinkButtonClickListener(this));

        // Only this flag makes gen_link_parent visible.
        boolean showGuide = getArguments().getBoolean("extra_show_guide");
        if (showGuide)
        {
            View genLinkParent = view.findViewById(R.id.gen_link_parent);
            genLinkParent.setVisibility(View.VISIBLE);
        }

        mSkipGenLinkButton = (Button)view.findViewById(R.id.skip_gen_link);
        mSkipGenLinkButton.setOnClickListener(this);

        mProgressBar = (ProgressBar) view.findViewById(R.id.loading_icon);
    }

    /**
     * Success fills mAvailableQuota and the quota text, while failure shows the activity's error
     * dialog with a retry listener.
     */
    final void getAvailableQuota()
    {
        GetQuotaResultReceiver receiver = new GetQuotaResultReceiver(this, new Handler());
        ApiParams params = new ApiParams(getActivity(), receiver);
        AccountTasks.fetchQuota(params, 0L);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.skip_gen_link:
                // Skipping closes the whole host activity.
                getActivity().finish();
                break;
            default:
                break;
        }
    }

    /**
     * A negative size means input was rejected, and getQuotaSize has already shown a toast for
     * empty, zero or over-limit input, so the controls are simply restored. Otherwise the deadline
     * goes out in seconds, e.g. 86,400,000 ms becomes 86,400.
     */
    final void genInviteLink()
    {
        hideSoftKeyboard();
        int quotaSize = getQuotaSize();
        if (quotaSize < 0)
        {
            switchToNormal();
            return;
        }

        GenInviteLinkResultReciver receiver = new GenInviteLinkResultReciver(this, new Handler());
        ApiParams params = new ApiParams(getActivity(), receiver);
        TeamAdminJobs.enqueueInviteLink(params, quotaSize, mDeadlineMills / 1000);

        // Inputs stay locked until a receiver calls switchToNormal.
        mInputAverageSize.setEnabled(false);
        mDeadlineText.setEnabled(false);
    }

    /**
     * Same validation as genInviteLink, then updates the link named by the activity's current
     * short link with the new expiry in seconds and size in GB; the host must be
     * InviteMembersActivity.
     */
    final void modifyInviteLink()
    {
        hideSoftKeyboard();
        int quotaSize = getQuotaSize();
        if (quotaSize < 0)
        {
            switchToNormal();
            return;
        }
        InviteMembersActivity activity = (InviteMembersActivity)getActivity();
        mShortLink = activity.getShortLink();

        ModifyInviteLinkResultReceiver receiver = new ModifyInviteLinkResultReceiver(this, new Handler());
        ApiParams params = new ApiParams(getActivity(), receiver);
        long expire = mDeadlineMills / 1000;
        String debugInfo = "expire: " + mDeadlineMills + " size: " + quotaSize + " shortLink: " + mShortLink;
        TeamAdminJobs.enqueueInviteModify(params, expire, quotaSize, mShortLink);
    }

    /**
     * The button is drawn pressed while inputs are disabled; its enabled flag is set by the two
     * callers.
     */
    private void setToEnabled(boolean enabled)
    {
        mGenLinkButton.setPressed(!enabled);
        mInputAverageSize.setEnabled(enabled);
        mDeadlineText.setEnabled(enabled);
    }

    /**
     * Locks inputs and button and shows the spinner while a request runs.
     */
    final void switchToLoading()
    {
        setToEnabled(false);
        mGenLinkButton.setEnabled(false);
        mProgressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Reverse of switchToLoading; the receivers call it for every result.
     */
    final void switchToNormal()
    {
        setToEnabled(true);
        mGenLinkButton.setEnabled(true);
        mProgressBar.setVisibility(View.GONE);
    }

    /**
     * Takes the deadline from the activity. Zero means none is set, so it falls back to the
     * activity timestamp shifted by DEFAULT_EXPIRE days. shiftDate is called even when a deadline
     * already exists.
     */
    private String getDefaultDeadlineText()
    {
        InviteMembersActivity activity = (InviteMembersActivity)getActivity();
        mDeadlineMills = activity.getDeadlineMills();
        long toady = activity.getTimestamp();
        mDatePickerHelper.shiftDate(toady, DEFAULT_EXPIRE);
        if (mDeadlineMills == 0)
        {
            mDeadlineMills = mDatePickerHelper.getSelectedEndMillis();
        }

        // Formatted with SimpleDateFormat's default locale and time zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
        return dateFormat.format(new Date(mDeadlineMills));
    }

    public void hideSoftKeyboard()
    {
        InputMethodManager input = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        input.hideSoftInputFromWindow(mInputAverageSize.getWindowToken(), 0);
    }

    public void showSoftKeyboard()
    {
        InputMethodManager input = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        input.showSoftInput(mInputAverageSize, 0);
    }

    /**
     * 获取用户选择的配额大小
     */
    private int getQuotaSize()
    {
        // Returns -1 after a toast for empty input, zero, or more than the available quota;
        // otherwise returns the value in GB. Non-numeric text leaves value at 0, so it gets the
        // zero-quota toast. With 10 GB available, 12 gives the over-limit toast and -1, while 8
        // returns 8. A negative entry such as -3 passes both checks and is returned unchanged, and
        // callers treat any negative result as invalid.
        int quotaSize = -1;
        String content = mInputAverageSize.getText().toString();
        if (TextUtils.isEmpty(content))
        {
            ToastUtils.showToast(R.string.illegal_quota_size);
        }
        else
        {
            int value = 0;
            try
            {
                value = Integer.valueOf(content);
            }
            catch (NumberFormatException e)
            {
                e.getMessage();
            }

            if (value == 0)
            {
                ToastUtils.showToast(R.string.illegal_zero_quota_size);
            }
            else
            {
                if (value > mAvailableQuota)
                {
                    ToastUtils.showToast(R.string.illegal_quota_over_last);
                }
                else
                {
                    quotaSize = value;
                }
            }
        }


        return quotaSize;
    }

    public void onBackButtonClicked()
    {
        // The mode is read from the button label. The create label closes the activity. The save
        // label hides the keyboard and returns the activity to its success UI with false, without
        // sending anything.
        if (mGenLinkButton.getText().equals(getResources().getString(R.string.gen_invite_link)))
        {
            getActivity().finish();
        }
        else if (mGenLinkButton.getText().equals(getResources().getString(R.string.save)))
        {
            hideSoftKeyboard();
            ((InviteMembersActivity) getActivity()).switchToSucceedUI(false);
        }
    }

    /**
     * Results for a fragment that is gone, detached, or whose activity is finishing are dropped.
     */
    static class GetQuotaResultReceiver extends WeakRefResultReceiver<GenInviteLinkFragment>
    {
        public GetQuotaResultReceiver(GenInviteLinkFragment weakRef, Handler handler)
        {
            super(weakRef, handler);
        }

        @Override
        protected void onResult(GenInviteLinkFragment baseFragment, int resultCode, Bundle resultData)
        {
            if (baseFragment == null || baseFragment.getActivity() == null || baseFragment.getActivity().isFinishing())
            {
                return;
            }

            InviteMembersActivity activity = (InviteMembersActivity)baseFragment.getActivity();
            switch (resultCode)
            {
            // Code 1 carries a QuotaBean under the RESULT key; code 2 wires a retry listener to
            // the error dialog and shows it.
            case 1:
                activity.hideLoadingDialog();
                QuotaBean quota = resultData.getParcelable("com.baidu.cloudenterprise.RESULT");
                // API返回的单位是Byte, 转换成GB
                baseFragment.mAvailableQuota = (int) (quota.getAvailableSize() / GB_THRESHOLD);
                String quotaText = String.format(baseFragment.getResources().getString(R.string.enterprise_all_quota), baseFragment.mAvailableQuota);
                baseFragment.mAvailableQuotaView.setText(quotaText);
                break;
            case 2:
                activity.setRefreshListener(new QuotaRetryClickListener(this, activity, baseFragment));
                activity.showErrorDialog();
                break;
            default:
                break;
            }
        }

    }

    /**
     * Handles the create-link result and skips a fragment that is gone or whose activity is
     * finishing.
     */
    static class GenInviteLinkResultReciver extends WeakRefResultReceiver<GenInviteLinkFragment>
    {
        public GenInviteLinkResultReciver(GenInviteLinkFragment weakRef, Handler handler)
        {
            super(weakRef, handler);
        }

        @Override
        protected void onResult(GenInviteLinkFragment baseFragment, int resultCode, Bundle resultData)
        {
            if (baseFragment == null || baseFragment.getActivity() == null || baseFragment.getActivity().isFinishing())
            {
                return;
            }

            switch (resultCode)
            {
            case 1:
                String result = resultData.getString("com.baidu.cloudenterprise.RESULT");
                // A null result leaves the activity unchanged; only the final switchToNormal runs.
                if (result != null)
                {
                    baseFragment.mInviteLink = result;
                    InviteMembersActivity activity = (InviteMembersActivity)baseFragment.getActivity();
                    // Read before setExpire(false) below, so the outdated-link event is recorded
                    // for a link that had expired.
                    if (activity.isExpire())
                    {
                        StatisticsReporter.getInstance().record("set_invite_link_after_outdate");
                    }
                    StatisticsReporter.getInstance().record("set_invite_link_success_users");
                    int quotaSize = 0;
                    try
                    {
                        // Re-read from the field, which stayed locked during the request;
                        // unparsable text stores 0.
                        quotaSize = Integer.valueOf(baseFragment.mInputAverageSize.getText().toString());
                    }
                    catch (NumberFormatException e)
                    {
                        e.getMessage();
                    }
                    activity.setQuotaSize(quotaSize);
                    activity.setDeadlineMills(baseFragment.mDeadlineMills);
                    activity.setLongLink(baseFragment.mInviteLink);
                    activity.setExpire(false);
                    // The short link is the text after the first '=': for x=ab it is ab, and with
                    // no '=' indexOf gives -1, so the whole string is kept.
                    activity.setShortLink(result.substring(result.indexOf("=") + 1));
                    activity.switchToSucceedUI(true);
                    activity.setResult(Activity.RESULT_OK);
                }
                break;
            case 2:
                ToastUtils.showToast(R.string.gen_invite_link_failed);
                // Inputs come back here and again through switchToNormal.
                baseFragment.mInputAverageSize.setEnabled(true);
                baseFragment.mDeadlineText.setEnabled(true);
                baseFragment.switchToNormal();
                break;
            default:
                break;
            }
            // Runs for every result code, including unknown ones, so the controls are unlocked
            // whenever a result reaches a live fragment.
            baseFragment.switchToNormal();
        }
    }

    /**
     * Handles the modify result and skips a fragment that is gone or whose activity is finishing.
     */
    static class ModifyInviteLinkResultReceiver extends WeakRefResultReceiver<GenInviteLinkFragment>
    {
        public ModifyInviteLinkResultReceiver(GenInviteLinkFragment weakRef, Handler handler)
        {
            super(weakRef, handler);
        }

        @Override
        protected void onResult(GenInviteLinkFragment baseFragment, int resultCode, Bundle resultData)
        {
            if (baseFragment == null || baseFragment.getActivity() == null || baseFragment.getActivity().isFinishing())
            {
                return;
            }

            switch (resultCode)
            {
                case 1:
                    InviteMembersActivity activity = (InviteMembersActivity) baseFragment.getActivity();
                    int quotaSize = 0;
                    try
                    {
                        // Re-read from the field; unparsable text stores 0, as in the create
                        // receiver.
                        quotaSize = Integer.valueOf(baseFragment.mInputAverageSize.getText().toString());
                    }
                    catch (NumberFormatException e)
                    {
                        e.getMessage();
                    }
                    activity.setQuotaSize(quotaSize);
                    activity.setDeadlineMills(baseFragment.mDeadlineMills);
                    activity.setExpire(false);
                    activity.switchToSucceedUI(true);
                    activity.setResult(Activity.RESULT_OK);
                    StatisticsReporter.getInstance().record("modify_invite_link_success_users");
                    break;
                case 2:
                    // A network error gets its own message, and any other failure gets the generic
                    // save-failed toast.
                    if (ResultUtils.hasNetworkError(resultData))
                    {
                        ToastUtils.showToast(R.string.network_exception_message);
                    }
                    else
                    {
                        ToastUtils.showToast(R.string.save_failed);
                    }
                    baseFragment.switchToNormal();
                    break;
                default:
                    break;
            }
            // Unlocks the controls for every result code.
            baseFragment.switchToNormal();
        }
    }
}
