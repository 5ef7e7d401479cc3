/*
 * Shows the footer bar under the unzip file list. Its single button forwards clicks to the hosting
 * UnzipFileListActivity, which passes them on to the list fragment's unzip-all handling. Arguments
 * are stored when the view is created.
 */
package com.baidu.cloudenterprise.preview.cloudunzip;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.base.BaseFragment;

public class UnzipFileFooterFragment extends BaseFragment implements View.OnClickListener {

    public static final String TAG = "UnzipFileFooterFragment";
    
    private Button mFooterUnzip;
    
    private Bundle mBundle;

    public UnzipFileFooterFragment() {
        
    }

    // 需要创建新的fragment实例时要保存参数，并当作构造实例的参数传入
    public static UnzipFileFooterFragment newInstance(Bundle bundle) {
        // Arguments must go through setArguments so the framework restores them when it recreates
        // the fragment with the empty constructor.
        UnzipFileFooterFragment f = new UnzipFileFooterFragment();
        f.setArguments(bundle);
        return f;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The arguments are read before the view is inflated.
        parseParams();

        // With a null parent, the layout root's own layout_* attributes are not applied against
        // the container.
        mLayoutView = inflater.inflate(R.layout.fragment_unzip_filelist_footer_layout, null, false);
        
        // init UI
        mFooterUnzip = (Button) mLayoutView.findViewById(R.id.footer_unzip);
        
        mFooterUnzip.setOnClickListener(this);
        
        return mLayoutView;
    }

    private void parseParams() {
        
        Bundle bundle = getArguments();
        
        mBundle = bundle;
        
    }
    
    @Override
    public void onClick(View view) {
        // The host must be an UnzipFileListActivity; any other activity makes the cast fail with a
        // ClassCastException.
        switch (view.getId()) {
        case R.id.footer_unzip:
            ((UnzipFileListActivity)getActivity()).clickUnzipAllButton();
            break;

        default:
            break;
        }
    }
}
