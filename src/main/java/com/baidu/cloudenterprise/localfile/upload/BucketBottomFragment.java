/*
 * Bottom bar holding a single button that reports the number of selected albums and forwards taps
 * to a registered listener. onViewCreated sets the button up in its empty, disabled state. The
 * host then calls setBottomBtnText with each new count, which also enables or disables the button.
 * Taps reach IOnBottomClickListener only when one has been set.
 */
package com.baidu.cloudenterprise.localfile.upload;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.base.BaseFragment;

/**
 * the fragment is the bottom of fragment
 *
 */
public class BucketBottomFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = "BucketBottomFragment";

    private Button mBottomBtn;

    private IOnBottomClickListener mOnBottomClickListener;

    public void setOnBottomClickListener(IOnBottomClickListener listener) {
        mOnBottomClickListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null root, so the layout's root params are not applied from a container.
        return inflater.inflate(R.layout.fragment_upload_file_bucket_bottom, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mBottomBtn = (Button) view.findViewById(R.id.bottomBtn);
        mBottomBtn.setOnClickListener(this);
        // Starts at zero, so the button is disabled until something is selected.
        setBottomBtnText(0);
    }

    /**
     * Must be called after onViewCreated, because it uses mBottomBtn. A count above zero shows the
     * formatted selected-album text with that number (for example 2) and enables the button. Zero
     * or a negative count shows the prompt to pick an album and disables the button.
     */
    public void setBottomBtnText(int butketNum) {
        if (butketNum > 0) {
            String str = getResources().getString(R.string.alread_selected_album, butketNum);
            mBottomBtn.setText(str);
            setBottomBtnEnable(true);
        } else {
            mBottomBtn.setText(R.string.please_select_one_album);
            setBottomBtnEnable(false);
        }
    }

    private void setBottomBtnEnable(boolean enable) {
        mBottomBtn.setEnabled(enable);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bottomBtn:
                // With no listener registered, the click is consumed silently.
                if (mOnBottomClickListener != null) {
                    mOnBottomClickListener.onBottomClick();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 底部按钮点击回调接口
     *
     */
    public interface IOnBottomClickListener {

        public void onBottomClick();
    }

}
