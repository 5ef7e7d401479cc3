/*
 * Builds and shows the deadline dialogs for one activity. The deadline and first-guide dialogs
 * share createDeadlineDialog. It inflates a layout with a title, a body, an optional close icon
 * and a list comparing the current product with its fallback, mNormal. buildDeadlineItems supplies
 * only the rows where the current product is better. The try-version dialog instead uses
 * BaseDialogBuilder's two-button layout with a know-it label. Callers must pass a
 * CompanyProductListInfo whose mSelf and mNormal are non-null, since both are dereferenced.
 */
package com.baidu.cloudenterprise.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.cloudenterprise.R;
import com.baidu.cloudenterprise.account.api.model.CompanyProductInfo;
import com.baidu.cloudenterprise.account.api.model.CompanyProductListInfo;
import com.baidu.cloudenterprise.widget.dialog.BaseDialogBuilder;

import java.util.ArrayList;
import java.util.List;

public class DeadlineDialogHelper {

    /**
     * Used as the dialog context and as the source of system services and resources, so it must be
     * an activity able to host windows.
     */
    private Activity activity;

    public DeadlineDialogHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * 创建到期弹窗
     *
     * @param title
     * @param content
     * @param currentProduct
     * @param tryProduct
     * @param needCancelButton
     */
    private Dialog createDeadlineDialog(String title, String content, CompanyProductInfo currentProduct,
                                             CompanyProductInfo tryProduct, boolean needCancelButton) {
        // Views are looked up through the dialog after setContentView, so every id below must
        // exist in layout_deadline_dialog_content.
        Dialog dialog = new Dialog(activity, R.style.AppWidget_Dialog);
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View root = inflater.inflate(R.layout.layout_deadline_dialog_content, null);
        dialog.setContentView(root);

        TextView titleText = (TextView) dialog.findViewById(R.id.deadline_title);
        TextView contentText = (TextView) dialog.findViewById(R.id.deadline_content);
        ImageView closeButton = (ImageView) dialog.findViewById(R.id.close_button);
        titleText.setText(title);


        contentText.setText(content);
        closeButton.setOnClickListener(new DeadlineCloseListener(this, dialog));
        // A false value hides the close icon and is also passed to the adapter. The first-guide
        // dialog, which passes false, therefore relies on its own button to close.
        if (!needCancelButton) {
            closeButton.setVisibility(View.GONE);
        }

        TextView firstItem = (TextView) dialog.findViewById(R.id.first_item_title);
        TextView secondItem = (TextView) dialog.findViewById(R.id.second_item_title);
        // The first column always names the current product and the second the product it falls
        // back to.
        firstItem.setText(currentProduct.getProductName());
        secondItem.setText(tryProduct.getProductName());
        ListView listView = (ListView) dialog.findViewById(R.id.deadline_list_content);
        List<DeadlineAlertItem> items = buildDeadlineItems(activity, currentProduct, tryProduct);
        listView.setAdapter(new DeadlineAlertAdapter(activity, items, needCancelButton));

        // An outside touch does not close the dialog; it closes only through its own controls.
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    /**
     * 显示到期提醒的弹窗
     *
     * @param title   标题文本
     * @param content 内容文本
     */
    public void showDeadlineDialog(String title, String content, CompanyProductListInfo productList) {

        // Deadline dialogs always keep the close icon, unlike the first-guide dialog.
        Dialog dialog = createDeadlineDialog(title, content, productList.mSelf, productList.mNormal, true);
        dialog.show();

    }

    /**
     * 到期提醒，不过弹窗的按钮和事件不一样了……
     *
     * @param title
     * @param content
     */
    public void showTryVersionDialog(String title, String content) {
        // Title and body are set afterwards on the title and content views, so those ids must
        // exist in deadline_try_version_after_current_product_dialog.
        BaseDialogBuilder builder = new BaseDialogBuilder();
        Dialog dialog = builder
                .createTwoButtonDialog(activity, -1, R.string.know_it, -1,
                        R.layout.deadline_try_version_after_current_product_dialog);

        TextView titleText = (TextView) dialog.findViewById(R.id.title);
        TextView contentText = (TextView) dialog.findViewById(R.id.content);
        titleText.setText(title);
        contentText.setText(content);

        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }


    public void showFirstGuideDialog(CompanyProductListInfo productInfo) {
        // The title and body are both formatted with the current product's name. Passing false
        // hides the close icon.
        Dialog dialog = createDeadlineDialog(String.format(activity.getResources().
                        getString(R.string.first_guide_try_to_use_title),
                productInfo.mSelf.getProductName()),
                String.format(activity.getResources().
                        getString(R.string.first_guide_try_to_use_content),
                        productInfo.mSelf.getProductName())
                , productInfo.mSelf, productInfo.mNormal, false);
        TextView bottomText = (TextView) dialog.findViewById(R.id.deadline_bottom_text);

        // 重新设置按钮
        bottomText.setVisibility(View.GONE);
        Button goForIt = (Button) dialog.findViewById(R.id.experienceProduct);
        goForIt.setVisibility(View.VISIBLE);
        goForIt.setOnClickListener(new ExperienceDismissListener(this, dialog));
        dialog.show();
    }

    /**
     * 构造到期后提示列表的内容
     *
     * @param context
     * @param currentProduct
     * @param tryProduct
     * @return
     */
    public List<DeadlineAlertItem> buildDeadlineItems(Context context, CompanyProductInfo currentProduct,
                                                      CompanyProductInfo tryProduct) {
        // Rows are added in a fixed order: storage, members, speed-up, then picture search. A row
        // is added only when the current value is strictly greater than the fallback value. Equal
        // or lower values add nothing, so the list can be empty.
        List<DeadlineAlertItem> items = new ArrayList<>();
        // 空间有变化
        if (currentProduct.getQuota() > tryProduct.getQuota()) {
            items.add(new DeadlineAlertItem(R.drawable.deadline_storage_quota,
                    R.string.deadline_item_storage_quota, formatStorage(currentProduct.getQuota()),
                    formatStorage(tryProduct.getQuota())));
        }

        if (currentProduct.getPersonNum() > tryProduct.getPersonNum()) {
            items.add(new DeadlineAlertItem(R.drawable.deadline_member_num_icon,
                    R.string.deadline_item_member_num, currentProduct.getPersonNum() + "人",
                    tryProduct.getPersonNum() + "人"));
        }

        // Speed-up and picture search are compared as ints; getFeatureText shows 1 as supported
        // and any other value as without.
        if (currentProduct.getSpeedUp() > tryProduct.getSpeedUp()) {
            items.add(new DeadlineAlertItem(R.drawable.deadline_transport_speed_icon,
                    R.string.deadline_item_transport_speedup, getFeatureText(currentProduct.getSpeedUp(), context),
                    getFeatureText(tryProduct.getSpeedUp(), context)));
        }

        if (currentProduct.getPicSearch() > tryProduct.getPicSearch()) {
            items.add(new DeadlineAlertItem(R.drawable.deadline_search_image_use_text,
                    R.string.deadline_item_picture_search, getFeatureText(currentProduct.getPicSearch(), context),
                    getFeatureText(tryProduct.getPicSearch(), context)));
        }
        return items;
    }

    private String getFeatureText(int value, Context context) {
        return value == 1 ? context.getResources().getString(R.string.support) :
                context.getResources().getString(R.string.without);
    }

    private String formatStorage(long quota) {
        // Quota is in bytes, shown in whole T above exactly 1 TiB and in whole G otherwise,
        // truncated by integer division. For example, 2199023255552 bytes gives "2T" and
        // 536870912000 gives "500G". Exactly 1099511627776 is not greater than 1 TiB, so it gives
        // "1024G".
        if (quota > 1024L * 1024 * 1024 * 1024) {
            return String.format("%dT", quota / (1024L * 1024 * 1024 * 1024));
        } else {
            return String.format("%dG", quota / (1024L * 1024 * 1024));
        }
    }

}
