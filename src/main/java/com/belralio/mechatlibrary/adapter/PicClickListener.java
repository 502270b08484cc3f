/*
 * Opens the zoom screen for a tapped chat picture, reaching the Android context through the item's
 * adapter and passing the address under the "picUrl" extra.
 */
package com.belralio.mechatlibrary.adapter;

import android.content.Intent;
import android.view.View;

import com.belralio.mechatlibrary.ui.ZoomImageActivity;

/**
 * 点击图片事件
 *
 * @项目名 mechatlibrary
 */
class PicClickListener implements View.OnClickListener {
    private final String picUrl;
    final PicLoadListener item;

    PicClickListener(PicLoadListener item, String picUrl) {
        this.item = item;
        this.picUrl = picUrl;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(item.adapter.context, ZoomImageActivity.class);
        // The new-task flag lets startActivity run from a context that is not an activity without
        // throwing.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("picUrl", picUrl);
        item.adapter.context.startActivity(intent);
    }
}
