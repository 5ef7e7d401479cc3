/*
 * Sorts File objects by name, with any file whose trimmed name equals the download path placed
 * ahead of all others. The rest are ordered by Chinese-locale collation of their lowercased names.
 * compare casts both arguments to File, so elements of any other type throw ClassCastException.
 */
package com.baidu.cloudenterprise.localfile.utility;

import com.baidu.cloudenterprise.localfile.DownloadPaths;

import java.io.File;
import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/**
 * File 文件排序
 *
 */@SuppressWarnings({"rawtypes","unchecked"})
public class FileNameComparator implements Comparator{

	//按中文区域规则比较文件名
	public Collator collator = Collator.getInstance(Locale.CHINA);

	@Override
	public int compare(Object lhs, Object rhs) {
		
		return compareFiles((File)lhs, (File)rhs);		
	}

	public int compareFiles(File a, File b){
		
		//获取download文件路径
		String downloadPath=DownloadPaths.getDownloadPath();
		
		// 获取传入文件a,b文件名字
		String name_a = a.getName();
		String name_b = b.getName();

		// 如果文件a的字符串和downloadPath相等，但是文件b的字符串和downloadPath不相等,则a<b
		if (name_a.trim().equals(downloadPath) && !name_b.trim().equals(downloadPath)) return -1; //a<b

		// a不等于downloadPath,b等于downloadPath,则a>b
		if (!name_a.trim().equals(downloadPath) && name_b.trim().equals(downloadPath)) return 1;

		// 用Collator比较小写文件名
		return collator.compare(name_a.toLowerCase(), name_b.toLowerCase());
	
	}
}
