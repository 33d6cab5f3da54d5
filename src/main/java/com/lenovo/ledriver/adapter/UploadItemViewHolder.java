/*
 * Holds no logic: each field is set and read directly by the code that binds the row, and
 * uploadTask records which TransferItem the row is bound to.
 */
package com.lenovo.ledriver.adapter;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.ledriver.netdisk.model.TransferItem;
import com.lenovo.ledriver.view.CBProgressBar;

/**
 * Views of one transfer row (item_allcontent_adapter) and the item it shows; sizeText holds the
 * file name and nameText the size, as TransferListAdapter binds them.
 */
class UploadItemViewHolder {
    ImageView thumbnail;
    CheckBox checkBox;
    TextView sizeText;
    TextView timeText;
    TextView statusText;
    TextView nameText;
    CBProgressBar progressBar;
    TransferItem uploadTask;
}
