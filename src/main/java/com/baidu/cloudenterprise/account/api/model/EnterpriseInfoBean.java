/*
 * Holds the enterprise record that Gson fills from the "records" object of the enterprise-info
 * response. It has no logic: every field is public and mutable, and any key missing from the JSON
 * leaves its default of 0 or null.
 */
package com.baidu.cloudenterprise.account.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * Several field names differ from their JSON keys. For example, "package_name" fills mServiceName
 * and "uname" fills mCreateUname, so search by the SerializedName value when tracing server data.
 * The nested "thumbs" and "extra_product" objects are built as EnterpriseThumbsBean and
 * ExtraProductInfo and stay null when absent.
 */
public class EnterpriseInfoBean {
	
	/**
	 * 企业id
	 */
	@SerializedName("cid")
	public String mCid;
	/**
	 * 节点管理员
	 */
	@SerializedName("create_uk")
	public long mCreateUk;
	/**
	 * 创建时间
	 */
	@SerializedName("atime")
	public long mATime;
	/**
	 * 企业配额
	 */
	@SerializedName("company_quota")
	public long mCompanyQuota;
	/**
	 * 企业服务有效期结束时间
	 */
	@SerializedName("end_time")
	public long mEndTime;
	/**
	 * 人均配额
	 */
	@SerializedName("company_user_quota")
	public long mCompanyUserQuota;
	/**
	 * 状态
	 */
	@SerializedName("status")
	public int mStatus;
	/**
	 * 最对人员限制
	 */
	@SerializedName("person_num")
	public int mPersonNum;
	/**
	 * 首次注册阶段 预设人数
	 */
	@SerializedName("expect_person_num")
    public int mExpectPersonNum;
	/**
	 * 企业名称
	 */
	@SerializedName("company_name")
	public String mCompanyName;
	/**
	 * 实际使用人数
	 */
	@SerializedName("user_count")
	public int mUserCount;
	/**
	 * 邮箱通知开关
	 */
	@SerializedName("mail_notice_switch")
	public String mMailNoticeSwitch;
	
	/**
	 * 通过首次注册阶段填写的个人用户企业名称
	 */
	@SerializedName("personal_company_name")
	public String mPersonalCompanyName;
	/**
	 * Web通知开关
	 */
	@SerializedName("web_notice_switch")
	public String mWebNoticeSwitch;
	/**
	 * 域名
	 */
	@SerializedName("domain_name")
	public String mDomainName;
	/**
	 * 增加人数申请手机号码
	 */
	@SerializedName("phone")
	public String mPhone;
	/**
	 * 服务过期是否提醒
	 */
	@SerializedName("remind_day")
	public int mRemindDay;
	/**
	 * 企业服务有效期开始时间
	 */
	@SerializedName("start_time")
	public long mStartTime;
	/**
	 * 创建者名字
	 */
	@SerializedName("uname")
	public String mCreateUname;
	/**
	 * 是否是试用
	 */
	@SerializedName("istrial")
	public int mIsTrial;
	/**
	 * 套餐名称
	 */
	@SerializedName("package_name")
	public String mServiceName;
	/**
	 * 登陆用户名
	 */
	@SerializedName("query_username")
	public String mQueryUsername;
	/**
	 * 企业简介
	 */
	@SerializedName("description")
	public String mDescription;
	/**
	 * logo
	 */
	@SerializedName("logo")
	public String mLogo;
	/**
	 * 行业
	 */
	@SerializedName("industry")
	public String mIndustry;
	
	/**
	 * 本地时间
	 */
	@SerializedName("ctime")
	public long mCTime;
	/**
	 * 本地修改时间
	 */
	@SerializedName("mtime")
	public long mMTime;
	/**
	 * 远端时间
	 */
	@SerializedName("stime")
	public long mSTime;

	/**
	 * 是否购买
	 */
	@SerializedName("is_buy")
	public int mIsBuy;

	/**
	 * 图标
	 */
	@SerializedName("thumbs")
	public EnterpriseThumbsBean mEnterpriseThumbsBean;
	
	/**
	 * 额外购买信息
	 */
	@SerializedName("extra_product")
	public ExtraProductInfo mExtraProduct;
}
