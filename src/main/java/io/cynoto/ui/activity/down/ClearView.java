/*
 * Builds a storage panel that shows total and free space and a usage bar. initView inflates the
 * layout, finds its views and calls refreshView once. refreshView must not run before initView,
 * because the text and progress fields are null until then. The text labels come from
 * Utils.getSpaceStorage, while the bar's percentage is computed separately with StatFs on the
 * external storage directory.
 */
package io.cynoto.ui.activity.down;

import android.content.Context;
import android.graphics.Color;
import android.os.Environment;
import android.os.StatFs;
import android.view.View;
import android.widget.TextView;

import zentaria.hi.wifi.R;

import io.cynoto.bean.Storage;
import io.cynoto.ui.view.tasklist.TaskProgressView;
import io.cynoto.utils.Utils;

import java.io.File;

public class ClearView {
    private Context context;

    private TaskProgressView capacityView;
    private TextView totalCapacity;
    private TextView usefulCapacity;

    public void setCLearButtonStatus(int flag) {
    }

    public ClearView(Context context) {
        this.context = context;
    }

    public View initView() {
        View view = View.inflate(context, R.layout.view_downcenter_clear, null);
        capacityView = (TaskProgressView) view.findViewById(R.id.capacity_progress);
        capacityView.setColor(context.getResources().getColor(R.color.green_pressed),
                Color.parseColor("#ffffff"), context.getResources().getColor(R.color.down_button));
        totalCapacity = (TextView) view.findViewById(R.id.tvTotalCapacity);
        usefulCapacity = (TextView) view.findViewById(R.id.tvUsefulCapacity);
        refreshView();
        return view;
    }

    public void refreshView() {
        // Labels are reset first, so when getSpaceStorage returns null only the prefixes remain
        // and no earlier figures stay on screen.
        totalCapacity.setText("总共: ");
        usefulCapacity.setText("剩余: ");
        Storage storage = Utils.getSpaceStorage();
        if (null != storage) {
            totalCapacity.setText("总共: " + this.sizeFormat(storage.getMaxsize()));
            usefulCapacity.setText("剩余: " + this.sizeFormat(storage.getFreesize()));
        }
        // Used fraction rounded to two decimals. With 100 GB total and 25.5 GB available, 74.5
        // rounds to 75, divided by 100 gives 0.75, and setProgress receives 75.0.
        float persent = (float) (Math.round((float) (getAllSize() - getAvailaleSize()) / getAllSize() * 100) / 100.0);
        capacityView.setProgress(persent * 100);
    }

    /**
     * 获取sd卡剩余空间
     *
     * @return
     */
    public long getAvailaleSize() {
        File path = Environment.getExternalStorageDirectory(); // 取得sdcard文件路径
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        // The block size and block count are widened to long before multiplying, so large volumes
        // do not overflow int.
        return availableBlocks * blockSize;
    }

    /**
     * 获取sd卡总空间
     *
     * @return
     */
    public long getAllSize() {
        File path = Environment.getExternalStorageDirectory(); // 取得sdcard文件路径
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getBlockCount();
        return availableBlocks * blockSize;
    }

    /**
     * 格式化上报空间
     *
     * @param size
     * @return
     */
    public String sizeFormat(long size) {
        String str_size = "";
        // Thresholds use binary units. size/1024 is integer division, so anything below 1,048,576
        // bytes is shown in K, for example 1536 bytes gives 1.50K. Below 1024 M, 5,242,880 bytes
        // gives 5.00M, and 1 GiB and up is shown in G. String.format uses the default locale, so
        // the decimal separator can vary.
        if (size / 1024 < 1024) {
            // 单位k
            float size_float = (float) size / 1024;
            str_size = String.format("%.2f", size_float) + "K";
        } else if (size / (float) (1024 * 1024) < 1024) {
            // 单位M
            float size_float = (float) size / (float) (1024 * 1024);
            str_size = String.format("%.2f", size_float) + "M";
        } else if (size / (1024 * 1024) >= 1024) {
            float size_float = (float) size / (float) (1024 * 1024 * 1024);
            str_size = String.format("%.2f", size_float) + "G";
        } else {
            str_size = "小于1K";
        }
        return str_size;
    }
}
