/*
 * Shows an update notice built from UpdateInfo, then the state of the download. All three buttons
 * get their listeners from the caller; none has one until it is set, and none dismisses the dialog
 * by itself. The caller moves it through its states: showProgress when the download starts,
 * setDownloadedBytes and then setProgress for each update, showMessage for a red notice line, and
 * setInstallClickListener once the file is ready.
 */
package cn.draritro.gamesdk.fuse.util;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.Locale;

import cn.draritro.gamesdk.fuse.entity.UpdateInfo;

/**
 * 版本更新：说明、下载进度和提示。Starts with cancel and download buttons; showProgress swaps
 * them for the progress bar, and setInstallClickListener leaves only the install button.
 * A forced update (updateType 1) names its cancel button "退出游戏".
 */
public class UpdateDialog extends Dialog {
    private final Button cancelButton;
    private final Button downloadButton;
    private final Button installButton;
    private final ProgressBar progressBar;
    private final TextView progressText;
    private final TextView messageText;
    /**
     * Read only by setProgress, so it has to be set before the matching setProgress call to appear
     * in the text.
     */
    private long downloadedBytes;

    public UpdateDialog(Activity activity, UpdateInfo info) {
        super(activity);
        LinearLayout root = DialogFactory.createCard(this, activity);

        TextView title = new TextView(activity);
        // Falls back to a default title when the update title is empty.
        title.setText(TextUtils.isEmpty(info.getUpdateTitle()) ? "发现新版本" : info.getUpdateTitle());
        title.setTextSize(18);
        title.setTextColor(Color.BLACK);
        root.addView(title);
        TextView content = new TextView(activity);
        content.setTextColor(Color.DKGRAY);
        // The update content is rendered as HTML; null content shows nothing.
        content.setText(Html.fromHtml(info.getUpdateContent() == null ? "" : info.getUpdateContent()));
        ScrollView scroll = new ScrollView(activity);
        scroll.addView(content);
        // Weight 1 gives the scroll view the height left over by the other rows.
        root.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        messageText = new TextView(activity);
        messageText.setTextColor(Color.RED);
        messageText.setVisibility(View.GONE);
        root.addView(messageText);
        // A horizontal bar with max 100, matching the percent passed to setProgress.
        progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        progressBar.setVisibility(View.GONE);
        root.addView(progressBar);
        progressText = new TextView(activity);
        progressText.setTextColor(Color.DKGRAY);
        progressText.setVisibility(View.GONE);
        root.addView(progressText);

        LinearLayout buttons = new LinearLayout(activity);
        cancelButton = new Button(activity);
        // updateType 1 gets the quit label; what either label does is up to the caller's cancel
        // listener.
        cancelButton.setText(info.getUpdateType() == 1 ? "退出游戏" : "暂不更新");
        buttons.addView(cancelButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        downloadButton = new Button(activity);
        downloadButton.setText("立即更新");
        buttons.addView(downloadButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        installButton = new Button(activity);
        installButton.setText("立即安装");
        installButton.setVisibility(View.GONE);
        buttons.addView(installButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        root.addView(buttons);
        setContentView(root);
    }

    public void setCancelClickListener(View.OnClickListener listener) {
        cancelButton.setOnClickListener(listener);
    }

    public void setDownloadClickListener(View.OnClickListener listener) {
        downloadButton.setOnClickListener(listener);
    }

    public void setInstallClickListener(View.OnClickListener listener) {
        // Cancel and download stay hidden from here on, because no method in this class shows them
        // again.
        cancelButton.setVisibility(View.GONE);
        downloadButton.setVisibility(View.GONE);
        installButton.setVisibility(View.VISIBLE);
        installButton.setOnClickListener(listener);
    }

    public void showProgress() {
        cancelButton.setVisibility(View.GONE);
        downloadButton.setVisibility(View.GONE);
        messageText.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        progressText.setVisibility(View.VISIBLE);
        // Starts at 0%, but the text shows whatever downloadedBytes already holds.
        setProgress(0);
    }

    public void setDownloadedBytes(long bytes) {
        downloadedBytes = bytes;
    }

    /**
     * @param progress 0-100，与 setDownloadedBytes 一起显示为 “已下载 12.3MB（45%）”
     */
    public void setProgress(int progress) {
        // Any message shown earlier is hidden by the next progress update.
        messageText.setVisibility(View.GONE);
        progressBar.setProgress(progress);
        // Bytes are divided by 1048576 and shown with one decimal, e.g. 5242880 bytes at 20 gives
        // "已下载 5.0MB（20%）"; %% prints the percent sign.
        progressText.setText(String.format(Locale.CHINA, "已下载 %.1fMB（%d%%）", downloadedBytes / 1048576f, progress));
    }

    public void showMessage(String message) {
        messageText.setText(message);
        // The progress bar and text keep their state; only the message line appears.
        messageText.setVisibility(View.VISIBLE);
    }
}
