/*
 * Resolves a file name to a MIME type using Android's system MimeTypeMap first. It falls back to
 * extension-to-type pairs registered through addMimeType, whose type values are stored lowercased.
 */
package com.baidu.cloudenterprise.localfile.utility;

import android.webkit.MimeTypeMap;

import com.baidu.cloudenterprise.kernel.mime.FileUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Mimetype注册表
 */
public class MimeTypeRegistry {
	private Map<String /*扩展名*/, String /*类型*/> mimeTypes = new HashMap<String /*扩展名*/, String /*类型*/>();
	
    public void addMimeType(String extension, String mimeType){
        mimeType = mimeType.toLowerCase();
        // Keys are stored as given, but getMimeType looks them up with a lowercased extension, so
        // only lowercase keys can match.
        mimeTypes.put(extension, mimeType);
    }
   
    /**
     * getMimeType：根据文件名获取文件的Mime类型
     * 
     */
    public String getMimeType(String filename){
    	
        String extension = FileUtils.getExtension(filename).toLowerCase();

        if(extension.length() > 0){ 
        	//获取系统单例mime对象，并根据扩展名获取mimetype
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.substring(1).toLowerCase());
            
            //如果存在，返回此mimeType
            if (mimeType != null){
                return mimeType;
            }
        }
        
        //否则，从注册表中取mime类型
        return mimeTypes.get(extension);
    }
}
