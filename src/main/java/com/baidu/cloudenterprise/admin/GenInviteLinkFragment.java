/*
 * Lets the user enter a per-member quota in whole gigabytes and an expiry date, then either
 * generates an invite link or, when the EXTRA_MODIFY_LINK_FLAG argument is true, saves changes to
 * an existing one. On view creation it fills the fields from InviteMembersActivity and starts a
 * quota lookup; that lookup's receiver sets mAvailableQuota, the bound for all later validation.
 * The button validates input through getQuotaSize and sends a request. Its result receiver reads
 * and writes this fragment's package-private fields, updates the activity, and calls
 * switchToNormal.
 */
package com.baidu.cloudenterprise.admin;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.account.AccountManager;
import com.baidu.cloudenterprise.base.BaseFragment;
import com.baidu.cloudenterprise.kernel.util.WeakRefResultReceiver;
import com.baidu.cloudenterprise.widget.DatePickerView$OnDateSetListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class GenInviteLinkFragment extends BaseFragment implements OnClickListener {

    private static final String TAG = "GenInviteLinkFragment";

    private static final int GB_THRESHOLD = 1 << 30;

    /**
     * End of the chosen day in epoch milliseconds; both requests send it divided by 1000, in
     * seconds.
     */
    long mDeadlineMills;
    
    TextView mAvailableQuotaView;
    EditText mInputEverageSize;
    TextView mDeadlineText;
    Button mGenLinkButton;
    /**
     * Whole gigabytes still free, written by GetQuotaResultReceiver. It stays 0 until that reply
     * arrives, so until then getQuotaSize rejects every positive entry.
     */
    int mAvailableQuota;
    /**
     * Full link from the generate reply, which also passes it to the activity as the long link.
     */
    String mInviteLink;
    com.baidu.cloudenterprise.widget.h mDatePickerHelper;

    private LinearLayout mDeadlineParent;
    private ProgressBar mProgressBar;
    private Button mSkipGenLinkButton;
    private String mShortLink;
    
    private static final int DEFAULT_EXPIRE = 7;
    
    public static final String EXTRA_MODIFY_LINK_FLAG = "extra_modify_link_flag";
    
    /**
     * Only warns and never blocks typing: onTextChanged toasts for zero or for values above
     * mAvailableQuota. afterTextChanged re-evaluates the button, and only in modify mode.
     */
    private TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
            try {
                // Non-numeric text, or text too long for an int such as 99999999999, throws here;
                // it is logged and shows no toast.
                if(!TextUtils.isEmpty(s.toString()) && Integer.valueOf(s.toString()) == 0) {
                    com.baidu.cloudenterprise.widget.ToastUtils.showToast(R.string.illegal_zero_quota_size);
                }
                
                if(!TextUtils.isEmpty(s.toString()) && Integer.valueOf(s.toString()) > mAvailableQuota) {
                    com.baidu.cloudenterprise.widget.ToastUtils.showToast(R.string.illegal_quota_over_last);
                }
            } catch(NumberFormatException ex) {
                com.baidu.cloudenterprise.kernel.a.e.d(TAG, ex.getMessage(), ex);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (getArguments().getBoolean(EXTRA_MODIFY_LINK_FLAG)) {
                ((InviteMembersActivity) getActivity()).editQuotaAndDueTime();
                int inputQuotaSize = 0;
                if (!TextUtils.isEmpty(s.toString())) {
                    try {
                        inputQuotaSize = Integer.valueOf(s.toString());
                    } catch(NumberFormatException ex) {
                        com.baidu.cloudenterprise.kernel.a.e.d(TAG, ex.getMessage(), ex);
                    }
                }
                
                // With mAvailableQuota 10: 5 enables and unpresses the button, 0 or empty only
                // presses it, 10 only presses it, and 11 leaves it unchanged.
                if(inputQuotaSize < mAvailableQuota) {
                    if(inputQuotaSize != 0) {
                        mGenLinkButton.setPressed(false);
                        mGenLinkButton.setEnabled(true);
                    }else {
                        mGenLinkButton.setPressed(true);
                    }
                } else if(inputQuotaSize == mAvailableQuota) {
                    mGenLinkButton.setPressed(true);
                }
            }
        }
    };
    
    /**
     * Receives the picker's chosen date, shows it as yyyy/MM/dd and turns it into mDeadlineMills.
     */
    DatePickerView$OnDateSetListener mOnDateSetListener = new DatePickerView$OnDateSetListener() {

        @Override
        public void onDateSet(long dateTime) {
            final String pattern = "yyyy/MM/dd";
            SimpleDateFormat formatter = new SimpleDateFormat(pattern);
            mDeadlineText.setText(formatter.format(dateTime));
            // the link stays valid until the end of the chosen day
            Calendar endTime = Calendar.getInstance();
            endTime.setTimeInMillis(dateTime);
            endTime.set(Calendar.HOUR_OF_DAY, 23);
            endTime.set(Calendar.MINUTE, 59);
            endTime.set(Calendar.SECOND, 59);
            // A date picked at 09:00 becomes 23:59:59 that day in the device's default time zone.
            mDeadlineMills = endTime.getTimeInMillis();
            if(getArguments().getBoolean(EXTRA_MODIFY_LINK_FLAG)) {
                ((InviteMembersActivity) getActivity()).editQuotaAndDueTime();
                int inputQuotaSize = 0;
                String expireAtEditQuota = mInputEverageSize.getText().toString();
                if (!TextUtils.isEmpty(expireAtEditQuota)) {
                    inputQuotaSize = Integer.valueOf(expireAtEditQuota);
                }
                // Accepts 1 to mAvailableQuota inclusive: with 10 free, 10 enables the button
                // while 0 or 11 presses it.
                if (inputQuotaSize <= mAvailableQuota && inputQuotaSize != 0) {
                    mGenLinkButton.setPressed(false);
                    mGenLinkButton.setEnabled(true);
                }else {
                    mGenLinkButton.setPressed(true);
                }
            } 
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Made here, before the view exists, because initView's call to getDefaultDeadlineText
        // already uses it.
        mDatePickerHelper = new com.baidu.cloudenterprise.widget.h(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in mLayoutView, a field inherited from BaseFragment.
        mLayoutView = inflater.inflate(R.layout.fragment_gen_invite_link, null, false);
        return (mLayoutView);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        // Runs after initView because the quota receiver writes into mAvailableQuotaView.
        getAvailableQuota();
    }
    
    private void initView(View view) {
        mAvailableQuotaView = (TextView)view.findViewById(R.id.available_quota);
        mInputEverageSize = (EditText)view.findViewById(R.id.input_everage_quota);
        mInputEverageSize.setText(String.valueOf(AccountManager.a().u()));
        // The watcher is attached after setText, so the prefilled value triggers no toast and no
        // button change.
        mInputEverageSize.addTextChangedListener(mTextWatcher);
        mInputEverageSize.requestFocus();
        // Moves the cursor after the prefilled digits.
        mInputEverageSize.setSelection(mInputEverageSize.getText().length());
        mDeadlineText = (TextView) view.findViewById(R.id.invite_deadline);
        // getDefaultDeadlineText also sets mDeadlineMills, so a request sent without opening the
        // picker still carries a deadline.
        mDeadlineText.setText(getDefaultDeadlineText());
        mDeadlineParent = (LinearLayout) view.findViewById(R.id.invite_deadline_parent);
        mDeadlineParent.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mDatePickerHelper.a(mOnDateSetListener);
                hideSoftKeyboard();
            }
        });
        mGenLinkButton = (Button) view.findViewById(R.id.gen_invite_link);
        Bundle bundle = getArguments();
        // Modify mode relabels the button Save, which onBackButtonClicked relies on. The button
        // starts disabled until an edit or a date change re-enables it.
        if (bundle.getBoolean(EXTRA_MODIFY_LINK_FLAG)) {
            mGenLinkButton.setText(R.string.save);
            mGenLinkButton.setEnabled(false);
            showSoftKeyboard();
        }
        mGenLinkButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View button) {
                // Checked here to stop early. genInviteLink and modifyInviteLink check again
                // before sending.
                int inputSize = getQuotaSize();
                if (inputSize < 0) {
                    switchToNormal();
                    return;
                }
                if (getArguments().getBoolean(EXTRA_MODIFY_LINK_FLAG)) {
                    modifyInviteLink();
                } else {
                    genInviteLink();
                }
            }
        });

        Bundle args = getArguments();
        if(args.getBoolean("extra_show_guide")) {
            view.findViewById(R.id.gen_link_parent).setVisibility(View.VISIBLE);
        }
        mSkipGenLinkButton = (Button) view.findViewById(R.id.skip_gen_link);
        mSkipGenLinkButton.setOnClickListener(this);
        mProgressBar = (ProgressBar) view.findViewById(R.id.loading_icon);
    }

    final void getAvailableQuota() {
        WeakRefResultReceiver<GenInviteLinkFragment> receiver =
                new GenInviteLinkFragment$GetQuotaResultReceiver(this, new Handler());
        com.baidu.cloudenterprise.account.api.b.a(
                new com.baidu.cloudenterprise.base.api.d(getActivity(), receiver), 0L);
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.skip_gen_link:
                getActivity().finish();
                break;
            default:
                break;
        }
    }

    /**
     * Sends the quota in whole gigabytes and the deadline in seconds (86400000 ms becomes 86400).
     * It then locks both inputs, which the reply's switchToNormal unlocks again.
     */
    final void genInviteLink() {
        hideSoftKeyboard();
        int quotaSize = getQuotaSize();
        if (quotaSize < 0) {
            switchToNormal();
            return;
        }
        WeakRefResultReceiver<GenInviteLinkFragment> receiver =
                new GenInviteLinkFragment$GenInviteLinkResultReciver(this, new Handler());
        com.baidu.cloudenterprise.admin.api.b.a(new com.baidu.cloudenterprise.base.api.d(getActivity(),
                receiver), quotaSize, mDeadlineMills / 1000);
        mInputEverageSize.setEnabled(false);
        mDeadlineText.setEnabled(false);
    }

    /**
     * Takes the short link from the activity, where the generate receiver stored it. The overload
     * called here takes the deadline before the quota, unlike the generate call.
     */
    final void modifyInviteLink() {
        hideSoftKeyboard();
        int quotaSize = getQuotaSize();
        if (quotaSize < 0) {
            switchToNormal();
            return;
        }
        mShortLink = (((InviteMembersActivity) getActivity()).getShortLink());
        WeakRefResultReceiver<GenInviteLinkFragment> receiver =
                new GenInviteLinkFragment$ModifyInviteLinkResultReceiver(this, new Handler());
        com.baidu.cloudenterprise.kernel.a.e.a("GenInviteLinkFragment", "expire: " + mDeadlineMills + " size: " + quotaSize + " shortLink: " + mShortLink);
        com.baidu.cloudenterprise.admin.api.b.a(new com.baidu.cloudenterprise.base.api.d(getActivity(), receiver), mDeadlineMills / 1000, quotaSize, mShortLink);
    }

    /**
     * set input size and choice date to enable or disable.
     */
    private void setToEnabled(final boolean flag) {
        // The button shows as pressed exactly when the inputs are disabled.
        mGenLinkButton.setPressed(flag ? false : true);
        mInputEverageSize.setEnabled(flag);
        mDeadlineText.setEnabled(flag);
    }
    
    final void switchToLoading() {
        setToEnabled(false);
        mGenLinkButton.setEnabled(false);
        mProgressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Unlocks both inputs and the button and hides the progress bar, undoing switchToLoading step
     * for step.
     */
    final void switchToNormal() {
        setToEnabled(true);
        mGenLinkButton.setEnabled(true);
        mProgressBar.setVisibility(View.GONE);
    }

    /**
     * Uses the activity's stored deadline unless it is 0, in which case mDatePickerHelper.a()
     * supplies one. Sets mDeadlineMills as a side effect and returns that date formatted as
     * yyyy/MM/dd.
     */
    private String getDefaultDeadlineText() {
        InviteMembersActivity activity = (InviteMembersActivity) getActivity();
        mDeadlineMills = activity.getDeadlineMills();
        long timestamp = activity.getTimestamp();
        mDatePickerHelper.a(timestamp, DEFAULT_EXPIRE);
        if (mDeadlineMills == 0) {
            mDeadlineMills = mDatePickerHelper.a();
        }
        final String pattern = "yyyy/MM/dd";
        SimpleDateFormat formatter = new SimpleDateFormat(pattern);
        String str = formatter.format(new Date(mDeadlineMills));
        return (str);
    }

    public void hideSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // Uses the quota field's window token, so the field must be attached for the keyboard to
        // hide.
        imm.hideSoftInputFromWindow(mInputEverageSize.getWindowToken(), 0);
    }
    
    public void showSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(mInputEverageSize, 0);
    }
    
    /**
     * Returns the entered quota in whole gigabytes, or -1 after a toast when the field is empty,
     * is zero, or exceeds mAvailableQuota. Unparsable text is logged and treated as 0, so it gets
     * the zero-quota toast. A negative entry such as -3 is returned as is, and the callers' < 0
     * check rejects it without a toast.
     */
    private int getQuotaSize() {
        if (TextUtils.isEmpty(mInputEverageSize.getText().toString())) {
            com.baidu.cloudenterprise.widget.ToastUtils.showToast(R.string.illegal_quota_size);
            return -1;
        }
        
        int inputSize = 0;
        try {
            inputSize = Integer.valueOf(mInputEverageSize.getText().toString());
        } catch(NumberFormatException ex) {
            com.baidu.cloudenterprise.kernel.a.e.d(TAG, ex.getMessage(), ex);
        }
        if(inputSize == 0) {
            com.baidu.cloudenterprise.widget.ToastUtils.showToast(R.string.illegal_zero_quota_size);
            return -1;
        }
        
        if(inputSize > mAvailableQuota) {
            com.baidu.cloudenterprise.widget.ToastUtils.showToast(R.string.illegal_quota_over_last);
            return -1;
        }
        return inputSize;
    }

    /**
     * Decides by the button's label. The generate label finishes the activity; the Save label, set
     * only in modify mode, hides the keyboard and returns the activity to its success view. Any
     * other label does nothing.
     */
    public void onBackButtonClicked() {
        final String genInviteLinkText = getResources().getString(R.string.gen_invite_link);
        final String saveText = getResources().getString(R.string.save);
        if(mGenLinkButton.getText().equals(genInviteLinkText)) {
            getActivity().finish();
        } else if(mGenLinkButton.getText().equals(saveText)) {
            hideSoftKeyboard();
            ((InviteMembersActivity) getActivity()).switchToSucceedUI(false);
        }
    }

}
