/*
 * Parses privilege configuration JSON and keeps only its normal_privilege object, which nests the
 * cloud-unzip limits. Every parse failure is swallowed, so a consumer must expect mNormalPrivilege
 * to be null.
 */
package com.baidu.cloudenterprise.preview.cloudunzip.io.model;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;

/**
 * 普通用户会员功能权限配置信息
 */
public class CfgConfigPrivilege {
	/**
	 * 普通用户权限
	 */
	@SerializedName("normal_privilege")
	public CfgConfigMemberPrivilege mNormalPrivilege;

	@SuppressWarnings("unused")
	private static final String TAG = CfgConfigPrivilege.class.getSimpleName();

	/**
	 * Null or empty input skips parsing entirely, leaving mNormalPrivilege null.
	 */
	public CfgConfigPrivilege(String json) {
		if (!TextUtils.isEmpty(json)) {
			init(json);
		}
	}

	private void init(String json) {
		try {
			// Parses into a temporary instance of the runtime class, then copies its single field
			// across. A JSON null literal yields a null obj and changes nothing.
			CfgConfigPrivilege obj = new Gson().fromJson(json, getClass());
			if (null != obj) {
				this.mNormalPrivilege = obj.mNormalPrivilege;
			}
		} catch (JsonSyntaxException e) {
			// 解析失败时保持权限为空
		} catch (JsonIOException e) {
		} catch (NullPointerException e) {
		} catch (JsonParseException e) {
		} catch (IllegalArgumentException e) {
		}
	}
}
