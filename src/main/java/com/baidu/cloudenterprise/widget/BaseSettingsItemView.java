/*
 * Builds a settings row from XML attributes. Subclasses inflate the child views in initView. The
 * attribute constructor then reads the CommonSettingsItemView styleable to choose checkbox mode or
 * status mode (status text, status image and guide arrow), and to set the icon, title, info text,
 * entry class, statistics strings and new-tag key. The checkbox state and the new-tag flag are
 * both booleans in ConfigStore2 under keys taken from the attributes: they are read back on
 * creation and written on change. A click is throttled and logged through the two abstract
 * statistics hooks, then opens the configured Activity or goes to the listener from
 * setOnItemClickListener, and finally clears the new-tag flag.
 */
package com.baidu.cloudenterprise.widget;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.baidu.cloudenterprise.kernel.device.display.DisplayUtil;
import com.baidu.cloudenterprise.kernel.storage.config.ConfigStore2;

/**
 * 设置项通用控件<br>
 */
public abstract class BaseSettingsItemView extends RelativeLayout implements
		View.OnClickListener {

	private static final String TAG = "BaseSettingsItemView";

	/**
	 * Minimum row height in pixels, used when the layout gives none; it is halved to 56 on a
	 * density-1.0 screen.
	 */
	private static final int DEFAULT_MIN_HEIGHT = 112;

	/**
	 * Marks a resource id that was not supplied; refreshNewTag treats it as meaning no new-tag
	 * drawable.
	 */
	private static final int DEFAULT_RESOURCE = -1;
	/**
	 * 容器控件
	 */
	protected RelativeLayout mRootView;

	/**
	 * 图标控件
	 */
	protected ImageView mIcon;

	/**
	 * 标题控件
	 */
	protected TextView mTitle;

	/**
	 * 提示信息控件
	 */
	protected TextView mInfo;

	/**
	 * 当用户点击控件时需要跳转的类名
	 */
	private String mEntryClassName;

	/**
	 * 控件状态显示控件
	 */
	protected ImageView mStatusImage;

	/**
	 * 控件状态显示控件
	 */
	protected TextView mStatusText;

	/**
	 * CheckBox 控件
	 */
	protected CheckBox mCheckBox;

	/**
	 * CheckBox加载圈控件
	 */
	protected ProgressBar mCheckBoxLoading;

	/**
	 * 点击CheckBox的事件监听器
	 */
	View.OnClickListener mCheckBoxClickListener;

	/**
	 * 向右指示箭头控件
	 */
	protected ImageView mGuideArrow;

	/**
	 * 控件状态显示动画
	 */
	private Animation mStatusAnimation;

	/**
	 * 点击控件后统计信息
	 */
	private String mItemStatisticsString;

	/**
	 * 点击控件后mtj统计信息
	 */
	private String mItemMTJStatisticsString;

	/**
	 * <CODE>ConfigStore2</CODE> 中存储确定是否进入该控件后不再显示new标记
	 */
	private String mKeyOfNewTag;

	/**
	 * 手动执行点击事件, 为true时不会执行控件默认的点击事件
	 */
	private boolean mIsManualClick = false;

	/**
	 * 控制快速点击
	 */
	private ClickThrottle mButtonClickCtrl = new ClickThrottle();

	/**
	 * <CODE>checkbox</CODE> 存储使用的<CODE>key</CODE>
	 */
	String mKeyOfCheckBox;

	/**
	 * <CODE>checkbox</CODE> 默认值
	 */
	private boolean mCheckBoxDefaultValue = false;

	/**
	 * <CODE>checkbox</CODE> 状态切换监听器
	 */
	BaseSettingsItemView.OnCheckBoxChanged mCheckBoxChangedListener;

	/**
	 * 控件点击事件监听器
	 */
	private View.OnClickListener mManualClickListener;

	/**
	 * Drawable for the new-tag marker; it stays 0 unless both the new-tag key and its drawable
	 * attribute are set, and 0 leaves the title's right drawable empty.
	 */
	protected int mNewTagResourceId;

	/**
	 * Statistics string read only in checkbox mode.
	 */
	String mCheckboxStatisticsString;

	/**
	 * Only builds the RelativeLayout: initView, attribute parsing and the row click listener are
	 * all skipped here, so the child view fields stay null.
	 */
	public BaseSettingsItemView(Context context) {
		super(context);
	}

	public BaseSettingsItemView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// do initialize
		initView(context);

		// initView must assign every child field first, because attribute parsing dereferences
		// them while applying values.
		initParmsAndStatus(attrs);

		// add event handler
		setOnClickListener(this);
	}

	/**
	 * Applies the styleable to the children; the TypedArray is recycled at the end, so every
	 * attribute read must happen before that.
	 */
	private void initParmsAndStatus(AttributeSet attrs) {

		TypedArray a = getContext().obtainStyledAttributes(attrs,
				WidgetStyleables.CommonSettingsItemView);

		boolean hasSetMinHeight = false;
		// An explicit height at index 15 wins and marks the height as set, so the density rule
		// below is skipped.
		if (a.hasValue(15)) {

			int minHeight = a.getDimensionPixelSize(
					15,
					DEFAULT_MIN_HEIGHT);
			mRootView.setMinimumHeight(minHeight);

			hasSetMinHeight = true;
		}

		// 屏幕密度为1.0（160dpi）时，高度需要除以2
		if (!a.hasValue(2)) {
			// Reached only with no icon and no explicit height, so getDimensionPixelSize falls
			// back to DEFAULT_MIN_HEIGHT: 112 px, or 56 px at density 1.0.
			if (!hasSetMinHeight) {

				int minHeight = a.getDimensionPixelSize(
						15,
						DEFAULT_MIN_HEIGHT);
				if (DisplayUtil.getDensity() == 1.0f) {
					mRootView.setMinimumHeight(minHeight / 2);
				} else {
					mRootView.setMinimumHeight(minHeight);
				}
			}
		}

		// When true, onClick skips onClickEvent and forwards the click to mManualClickListener
		// instead.
		mIsManualClick = a.getBoolean(
				16, false);

		if (a.hasValue(2)) {

			mIcon.setVisibility(View.VISIBLE);
			mIcon.setImageResource(a.getResourceId(
					2, -1));
		} else {

			mIcon.setVisibility(View.GONE);
		}

		if (a.hasValue(8)) {
			mTitle.setText(a
					.getText(8));
		}

		if (a.hasValue(3)) {
			mInfo.setText(a
					.getText(3));
			mInfo.setVisibility(View.VISIBLE);
		} else {

			mInfo.setVisibility(View.GONE);
		}

		// Index 17 selects checkbox mode, which hides the status image, status text and arrow; the
		// else branch is status mode.
		if (a.getBoolean(
				17, false)) {

			mStatusImage.setVisibility(View.GONE);
			mStatusText.setVisibility(View.GONE);
			mGuideArrow.setVisibility(View.GONE);
			mCheckBox.setVisibility(View.VISIBLE);

			if (a.hasValue(9)) {
				mKeyOfCheckBox = a
						.getString(9);

				mCheckBoxDefaultValue = a
						.getBoolean(
								10,
								false);
				// The checked state is loaded before the change listener is attached below, so
				// this first setChecked neither writes back to ConfigStore2 nor notifies
				// mCheckBoxChangedListener.
				refreshCheckboxStatus();
			}
			mCheckBox
					.setOnCheckedChangeListener(new CheckBoxCheckedListener());

			if (a.hasValue(11)) {
				mCheckboxStatisticsString = a
						.getString(11);
			}

			mCheckBox.setOnClickListener(new CheckBoxClickListener());
		} else {

			mStatusImage.setVisibility(View.VISIBLE);
			mStatusText.setVisibility(View.VISIBLE);
			mGuideArrow.setVisibility(View.VISIBLE);
			// INVISIBLE rather than GONE keeps the checkbox's space in the layout.
			mCheckBox.setVisibility(View.INVISIBLE);

			// The arrow defaults to visible when index 18 is absent.
			int arrowVisibility = a
					.getBoolean(
							18,
							true) ? View.VISIBLE : View.GONE;
			mGuideArrow.setVisibility(arrowVisibility);

			if (a.hasValue(6)) {
				mStatusText.setVisibility(View.VISIBLE);
				mStatusText
						.setText(a
								.getText(6));
			} else {
				mStatusText.setVisibility(View.GONE);
			}

			if (a.hasValue(7)) {

				mStatusText
						.setTextAppearance(getContext(),
								a.getResourceId(
										7,
										0));
			}

			if (a.hasValue(4)) {
				mStatusImage.setVisibility(View.VISIBLE);
				mStatusImage
						.setImageResource(a.getResourceId(
								4,
								DEFAULT_RESOURCE));
			} else {

				mStatusImage.setVisibility(View.GONE);
			}
		}

		if (a.hasValue(1)) {
			mEntryClassName = a
					.getString(1);
		}

		if (a.hasValue(13)) {
			mItemStatisticsString = a
					.getString(13);
		}

		if (a.hasValue(12)) {
			mItemMTJStatisticsString = a
					.getString(12);
		}

		if (a.hasValue(5)) {
			mStatusAnimation = AnimationUtils.loadAnimation(getContext(),
					a.getResourceId(
							5,
							DEFAULT_RESOURCE));
		}

		if (a.hasValue(14)) {

			mKeyOfNewTag = a
					.getString(14);

			// The stored flag defaults to true, so a key that was never clicked shows the tag; in
			// the layout editor ConfigStore2 is not consulted.
			if (!TextUtils.isEmpty(mKeyOfNewTag) && (isInEditMode() ||
			// 存储的值，true显示，false不显示
					ConfigStore2.getInstance().getBoolean(mKeyOfNewTag, true))) {

				if (a.hasValue(19)) {

					mNewTagResourceId = a
							.getResourceId(
									19,
									DEFAULT_RESOURCE);

					setIsShowNewTag(true);
				} else {

					setIsShowNewTag(false);
				}
			} else {

				setIsShowNewTag(false);
			}
		} else {
			setIsShowNewTag(false);
		}

		// 不显示new标记
		setIsShowNewTag(false);

		a.recycle();
	}

	/**
	 * Re-reads the checkbox from ConfigStore2 using mKeyOfCheckBox and its attribute default. With
	 * no key it does nothing, and in edit mode it always shows checked. Once the change listener
	 * is attached, any change this makes also persists and notifies like any other setChecked.
	 */
	public void refreshCheckboxStatus() {

		if (!TextUtils.isEmpty(mKeyOfCheckBox)) {

			mCheckBox
					.setChecked(isInEditMode() ? true
							: (ConfigStore2.getInstance().getBoolean(
									mKeyOfCheckBox, mCheckBoxDefaultValue)));
		}
	}

	/**
	 * Applies the background and the top and bottom margins from a style resource; a background id
	 * not above 0, or a margin read as -1, leaves the current value untouched.
	 */
	public void changeStyle(int style) {

		TypedArray arr = getContext().obtainStyledAttributes(style,
				new int[] { android.R.attr.background,
						android.R.attr.layout_marginTop,
						android.R.attr.layout_marginBottom });

		int backImageResId = arr.getResourceId(0, DEFAULT_RESOURCE);
		if (backImageResId > 0) {

			this.setBackgroundResource(backImageResId);
		}

		// 设置外边距
		ViewGroup.LayoutParams param = getLayoutParams();

		// Margins are applied only once the view already has layout params of a margin type.
		if (null != param) {

			if (param instanceof MarginLayoutParams) {

				MarginLayoutParams newLayoutParams = (MarginLayoutParams) param;

				int topMargin = arr.getDimensionPixelSize(1, -1);
				if (topMargin >= 0) {
					newLayoutParams.topMargin = topMargin;
				}

				int bottomMargin = arr.getDimensionPixelSize(2, -1);
				if (bottomMargin >= 0) {
					newLayoutParams.bottomMargin = bottomMargin;
				}

				arr.recycle();

				// Reassigning the params requests a new layout so the changed margins take effect.
				setLayoutParams(newLayoutParams);
			}
		}
	}

	@Override
	public void onClick(View view) {

		// Taps the throttle judges too fast are dropped entirely, including logging and new-tag
		// clearing.
		if (!mButtonClickCtrl.isFastClick()) {

			netdiskStatisticsLogForMutilFieldsUpdateCount(mItemStatisticsString);
			netdiskStatisticsLogCountByMobileCount(mItemMTJStatisticsString);

			if (!mIsManualClick) {
				onClickEvent(mEntryClassName);
			} else if (null != mManualClickListener) {
				mManualClickListener.onClick(view);
			}

			// 如新功能描述配置了key，则点击一次后设置为false
			if (!TextUtils.isEmpty(mKeyOfNewTag)) {

				// Storing false under the new-tag key makes later constructions and refreshNewTag
				// calls hide the tag; commit persists it.
				ConfigStore2.getInstance().putBoolean(mKeyOfNewTag, false);
				ConfigStore2.getInstance().commit();

				setIsShowNewTag(false);
			}
		}
	}

	/**
	 * Hook called on each accepted click with the string from attribute 13; it is null when that
	 * attribute is absent.
	 */
	protected abstract void netdiskStatisticsLogForMutilFieldsUpdateCount(
			String itemStatisticsString);

	/**
	 * Hook called on each accepted click with the string from attribute 12; it is null when that
	 * attribute is absent.
	 */
	protected abstract void netdiskStatisticsLogCountByMobileCount(
			String itemMTJStatisticsString);

	/**
	 * 点击事件处理函数，默认是打开配置中默认的Activity
	 * 
	 * @param entryClassName
	 *            入口类名
	 */
	protected void onClickEvent(String entryClassName) {

		// The class is resolved by name and started as an Activity from this view's context; an
		// unknown class name is ignored without any feedback.
		if (!TextUtils.isEmpty(mEntryClassName)) {

			Context context = getContext();
			try {

				Intent intent = new Intent(context, Class.forName(entryClassName));
				if (null != context) {
					context.startActivity(intent);
				}
			} catch (ClassNotFoundException e) {
				// 找不到入口类时不跳转
			}
		}
	}

	/**
	 * Sets or clears the title's right compound drawable; showMessageTag writes the same slot, so
	 * the last call wins.
	 */
	private void setIsShowNewTag(boolean isShowNewTag) {
		int newsTagId = 0;
		if (isShowNewTag) {
			newsTagId = mNewTagResourceId;
		}

		mTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, newsTagId, 0);
	}

	/**
	 * Recomputes the tag from stored state: it shows only when the key is non-empty, the stored
	 * flag (default true) is true and the drawable id is not -1. For example, with the key set,
	 * never clicked, and id 0, nothing is drawn.
	 */
	public void refreshNewTag() {

		boolean isShowNewTag = !(TextUtils.isEmpty(mKeyOfNewTag) || (!ConfigStore2.getInstance()
				.getBoolean(mKeyOfNewTag, true)) || mNewTagResourceId == DEFAULT_RESOURCE);

		int newsTagId = 0;
		if (isShowNewTag) {
			newsTagId = mNewTagResourceId;
		}

		mTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, newsTagId, 0);
	}

	/**
	 * 供外部使用的监听CheckBox事件的接口
	 */
	public interface OnCheckBoxChanged {

		public void onCheckedChanged(boolean isChecked);
	}

	public void setOnCheckBoxChangedListener(BaseSettingsItemView.OnCheckBoxChanged listener) {

		mCheckBoxChangedListener = listener;
	}

	/**
	 * Switches the status area to the image alone by hiding the text.
	 */
	public void setStatusIcon(int resId) {

		mStatusText.setVisibility(View.GONE);
		mStatusImage.setImageResource(resId);
		mStatusImage.setVisibility(View.VISIBLE);
	}

	public void setStatusIconShow(boolean flag) {

		// Hiding stops the status animation first.
		if (!flag) {
			stopStatusAnimation();
		}

		mStatusImage.setVisibility(flag ? View.VISIBLE : View.GONE);
	}

	public void setStatusTextStyle(int resId) {

		mStatusText.setTextAppearance(getContext(), resId);
	}

	public void showStatusText(int stringResId) {

		mStatusText.setVisibility(View.VISIBLE);
		mStatusText.setText(stringResId);
	}

	public void showStatusText(CharSequence charSequence) {

		mStatusText.setVisibility(View.VISIBLE);
		mStatusText.setText(charSequence);
	}

	public void hideStatusText() {

		mStatusText.setVisibility(View.GONE);
		mStatusText.setText("");
	}

	/**
	 * Only loads the animation; startStatusAnimation must be called to play it.
	 */
	public void setStatusIconAnimation(int animationId) {

		mStatusAnimation = AnimationUtils.loadAnimation(getContext(), animationId);
	}

	public boolean isStatusIconVisible() {

		return mStatusImage.getVisibility() == View.VISIBLE;
	}

	public void startStatusAnimation() {

		if (null != mStatusAnimation) {

			mStatusImage.startAnimation(mStatusAnimation);
		}
	}

	public void stopStatusAnimation() {

		if (null != mStatusAnimation) {

			mStatusImage.clearAnimation();
		}
	}

	public void setIcon(int iconResId) {

		mIcon.setVisibility(View.VISIBLE);
		mIcon.setImageResource(iconResId);
	}

	public void setTitle(int stringResId) {

		mTitle.setText(stringResId);
	}

	public void setTitle(String title) {

		mTitle.setText(title);
	}

	/**
	 * Puts resId on the title's right side, or clears it when isShow is false; either way it
	 * replaces any new-tag drawable.
	 */
	public void showMessageTag(int resId, boolean isShow) {

		int messageTagId = 0;
		if (isShow) {

			messageTagId = resId;
		}

		mTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, messageTagId, 0);
	}

	public void setOnItemClickListener(View.OnClickListener l) {

		// Used only when the manual-click attribute is true; otherwise onClick never calls it.
		mManualClickListener = l;
	}

	public void setOnCheckBoxClickListener(View.OnClickListener mCheckBoxClickListener) {
		this.mCheckBoxClickListener = mCheckBoxClickListener;
	}

	/**
	 * Persists every checkbox change under mKeyOfCheckBox and commits, then notifies the external
	 * listener; calls to setChecked from code trigger it too.
	 */
	private class CheckBoxCheckedListener implements CompoundButton.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

			if (!TextUtils.isEmpty(mKeyOfCheckBox)) {

				ConfigStore2.getInstance().putBoolean(mKeyOfCheckBox, isChecked);
				ConfigStore2.getInstance().commit();
			}

			if (null != mCheckBoxChangedListener) {

				mCheckBoxChangedListener.onCheckedChanged(isChecked);
			}
		}
	};

	/**
	 * Swaps the checkbox for the progress bar; both views use INVISIBLE so the row does not
	 * reflow.
	 */
	public void switchCheckboxLoadingMode() {

		mCheckBox.setVisibility(View.INVISIBLE);
		mCheckBoxLoading.setVisibility(View.VISIBLE);
	}

	public void switchCheckboxNormalMode() {

		mCheckBox.setVisibility(View.VISIBLE);
		mCheckBoxLoading.setVisibility(View.INVISIBLE);
	}

	public void setChecked(boolean checked) {

		mCheckBox.setChecked(checked);
	}

	public void showGuideArrow() {

		mGuideArrow.setVisibility(View.VISIBLE);
	}

	public void hideGuideArrow() {

		mGuideArrow.setVisibility(View.GONE);
	}

	/**
	 * 获取状态控件的String
	 */
	public CharSequence getStatusText() {
		return mStatusText.getText();
	}

	public boolean isChecked() {
		return mCheckBox.isChecked();
	}

	public void setCheckBoxDrawable(int resId) {
		mCheckBox.setButtonDrawable(resId);
	}

	public void setCheckBoxEnabled(boolean enabled) {
		mCheckBox.setEnabled(enabled);
	}

	/**
	 * Subclasses must inflate the layout here and assign mRootView, mIcon, mTitle, mInfo,
	 * mStatusImage, mStatusText, mCheckBox and mGuideArrow; mCheckBoxLoading is needed before the
	 * loading-mode switches are used.
	 */
	protected abstract void initView(Context context);

	/**
	 * Forwards checkbox taps to the listener set by setOnCheckBoxClickListener, if any.
	 */
	private class CheckBoxClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			if (null != mCheckBoxClickListener) {
				mCheckBoxClickListener.onClick(v);
			}
		}
	}
}
