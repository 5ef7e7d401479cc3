/*
 * Bottom bar of the upload screen: shows the chosen upload folder on a tappable row and an OK
 * button whose label carries the number of chosen files. Both clicks are forwarded to
 * mClickListener, and nothing happens while it is null. setFirstUploadPath must be called before
 * onViewCreated for its path to appear, because onViewCreated passes mFirstUploadPath to
 * setUploadPath. setSelectOKBtnText and setUploadPath change views, so they need the view to
 * exist.
 */
package com.baidu.cloudenterprise.localfile.upload;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.kernel.mime.FileUtils;
import com.baidu.cloudenterprise.localfile.baseui.UploadFileOperationBaseFragment;

/**
 * 上传界面，用于选择上传路径
 */

public class SelectPathFragment extends UploadFileOperationBaseFragment implements View.OnClickListener {

	private final static String TAG = SelectPathFragment.class.getSimpleName();
    /**新建文件夹*/
    private static final int CREATE_FOLDER = 5;

    /**上传路经显示文本*/
    private  TextView uploadPath;
    /**顶部文本视图*/
    private  TextView uploadToText;
    
    /** 默认上传路径*/
    protected    String mFirstUploadPath;

    
    /**修改上传路径按钮*/
    private       RelativeLayout mUploadPathBtn;
    
    
    /**确定按钮*/
    protected       Button mSelectOkBtn;
    
    /**
     * 设置第一次进入的上传路径
     * @param path
     */
    public void setFirstUploadPath(String path){
    	this.mFirstUploadPath = path;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
              Bundle savedInstanceState) {

        return inflater.inflate(R.layout.select_remote_path_view, null);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        /**顶部文本视图*/
        uploadToText = (TextView) view.findViewById(R.id.upload_to_count);
        
        mUploadPathBtn = (RelativeLayout) view.findViewById(R.id.upload_layout);
        mUploadPathBtn.setOnClickListener(this);

        uploadPath = (TextView) view.findViewById(R.id.upload_path);
        // Shows the path given earlier through setFirstUploadPath; a null or empty one leaves the
        // text as the layout set it.
        setUploadPath(mFirstUploadPath);

        mSelectOkBtn = (Button) view.findViewById(R.id.button_select_ok);
        mSelectOkBtn.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {

        // Dispatches on the clicked view's id; only the OK button and the path row register this
        // listener.
        switch (view.getId()) {

        // 点击确认按钮
        case R.id.button_select_ok:

            if (mClickListener != null) {

            	mClickListener.clickSelectOkBtn();
            }
            break;

        case R.id.upload_layout:

        	if(mClickListener != null){
        		mClickListener.clickUploadPathBtn();
        	}
        	break;

        default:
            break;
        }
    }

   
    /**
     * 设置上传路径 按钮上的文本
     * @param text 文本
     */
    protected void setUploadPathText(String text){
    	uploadPath.setText(text);
    }
    
    

    
    /**
     * 设置确定按钮和上传路径按钮是否启用
     * @param enable 真则启用，否则不启用
     */
    private void setSelectOKSelectPathBtnsEnable(boolean enable) {
        // The null checks cover calls made before onViewCreated has looked the buttons up.
        if (mSelectOkBtn != null) {

            mSelectOkBtn.setEnabled(enable);
        }
        
        if(mUploadPathBtn != null){
        	mUploadPathBtn.setEnabled(enable);
        }
       
        
    }

    
    /**
     * 设置底部上传按钮 显示信息
     * @param numOfChosenFiles
     */
    public void setSelectOKBtnText(int numOfChosenFiles) {
    	

        // 设置确定按钮是否可以点击，当已选中文件数大于0时确定按钮可点击
    	mSelectOkBtn.setEnabled(numOfChosenFiles > 0);

        // 设置确定按钮文字，用以更新当前文件选择数量
        if (numOfChosenFiles > 0) {

            // 设置按钮文字为带数量的上传文字
            String text = getString(R.string.upload_num_btn,
                    numOfChosenFiles);
            // For example, 3 chosen files gives the upload_num_btn string formatted with 3; zero
            // or a negative count falls back to the plain upload label and a disabled button.
            mSelectOkBtn.setText(text);

        } else {

            // 没有选择时默认显示上传文字
            mSelectOkBtn.setText(R.string.upload);

        }
    }
    
    /**
     * 设置选择上传路径
     * @param path 显示在按钮上的路径
     */
    public void setUploadPath(String path){
        // Null or empty input is ignored, keeping whatever the row showed before.
        if (TextUtils.isEmpty(path)){
            return;
        }
        
    	// 判断是否为根目录，根目录显示网盘标签的文字
        if (path.equalsIgnoreCase(FileUtils.PATH_SEPARATOR)) {

        	// The root folder is shown with the cloud-file tab's label instead of a bare
        	// separator.
        	path = getString(R.string.tab_cloudfile);

        }else{
        	// 如果目录以分隔符结尾，则去除最后一个字符
            if (path.endsWith(FileUtils.PATH_SEPARATOR)) {
                // Drops one trailing separator so the lastIndexOf below finds the separator before
                // the last folder name, not the final character.
                path = path.substring(0, path.length() - 1);
            }

            // 获取最后的文件夹名称
            int separatorPosition = path.lastIndexOf(FileUtils.PATH_SEPARATOR);

            if (separatorPosition != -1) {

                // Keeps only the last folder name; if the separator is "/", "/docs/work/" becomes
                // "/docs/work" above and then "work" here. A path with no separator is shown
                // unchanged.
                path = path.substring(separatorPosition + 1);
            }
        }
        
        
        setUploadPathText(path);
    	
    }

}
