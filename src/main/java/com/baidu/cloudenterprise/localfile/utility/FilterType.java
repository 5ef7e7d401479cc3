/*
 * Lists the categories a file listing can be filtered by. matches tests a file name against one
 * category by passing it to the FileType check for image, audio, video, document or app.
 */
package com.baidu.cloudenterprise.localfile.utility;

import com.baidu.cloudenterprise.base.utils.FileType;

public enum FilterType{
     EAllFiles,		//所有文件
     EVideo,			//视频
     EAudio,			//音频
     EImage,			//图像
     EDocument,		//文档
     EApp,				//安装包
     EOther,			//其他
     EBT,				//bt种子
     EDirectory;		//文件夹
    
     public static boolean matches(String fileName, FilterType type)
     {
    	 if (type == EImage)
    	 {
    		return FileType.isImage(fileName);
    	 }
       	 if (type == EAudio)
       	 {
       		return FileType.isMusic(fileName);
       	 }
       	 if (type == EVideo)
       	 {
       		return FileType.isVideo(fileName);
       	 }
       	 if (type == EDocument)
       	 {
       		return FileType.isDocument(fileName);
       	 }
       	 if (type == EApp)
       	 {
       		return FileType.isApk(fileName);
       	 }

    	 // EAllFiles, EOther, EBT and EDirectory have no name test here, so matches returns false
    	 // for them.
    	 return false;
     }
}
