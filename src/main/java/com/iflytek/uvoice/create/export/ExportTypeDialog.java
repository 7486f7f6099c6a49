/*
 * Shows the export choice dialog: download locally, output a file or output a link, plus help and
 * cancel. onCreate inflates the layout, looks up each button and registers the dialog itself as
 * their click listener, so the view fields stay null until the dialog is created. onClick tells
 * buttons apart by reference. Each export choice dismisses the dialog and then passes a
 * WorksExporter export-type constant to the listener given in the constructor.
 */
package com.iflytek.uvoice.create.export;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.aerotools.yqry.voicerecoder.R;
import com.iflytek.controlview.dialog.BaseDialog;
import com.iflytek.uvoice.util.H5UrlBuilder;
import com.iflytek.uvoice.res.CommonH5Activity;

public class ExportTypeDialog extends BaseDialog implements View.OnClickListener {

    /*
     * 下载到本地
	 * */
    private View downloadFileButton;
    /*
     * 输出文件
	 * */
    private View outputFileButton;
    /*
     * 输出链接
	 * */
    private View outputLinkButton;

    private View helpButton;
    private View cancelButton;

    /**
     * Supplied at construction and may be null, in which case an export choice only dismisses the
     * dialog.
     */
    private ExportTypeSelectedListener typeListener;

    public ExportTypeDialog(Context context, ExportTypeSelectedListener listener) {
        super(context);
        typeListener = listener;
    }

    public interface ExportTypeSelectedListener {
        void onExportTypeSelected(int selection);
    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed before the listener is called, so the callback runs after
        // dismiss has been requested.
        if (v == downloadFileButton) {
            dismiss();
            if (typeListener != null) {
                typeListener.onExportTypeSelected(WorksExporter.EXPORT_TYPE_DOWNLOAD);
            }
        } else if (v == outputFileButton) {
            dismiss();
            if (typeListener != null) {
                typeListener.onExportTypeSelected(WorksExporter.EXPORT_TYPE_EXPORT);
            }
        } else if (v == outputLinkButton) {
            dismiss();
            if (typeListener != null) {
                typeListener.onExportTypeSelected(WorksExporter.EXPORT_TYPE_LINK);
            }
        } else if (v == helpButton) {
            // Help opens CommonH5Activity on the export help page, with the URL passed through
            // H5UrlBuilder, and leaves this dialog showing.
            Intent intent = new Intent(getContext(), CommonH5Activity.class);
            intent.putExtra("link_url", H5UrlBuilder.buildUrl(getContext().getString(R.string.help_url_export), getContext()));
            intent.putExtra("title", getContext().getString(R.string.export_help));
            intent.putExtra("right_action", 2);
            intent.putExtra("righttv_text", "反馈");
            getContext().startActivity(intent);
        } else if (v == cancelButton) {
            dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.video_output_type_dialog);

        downloadFileButton = findViewById(R.id.download_file);
        outputFileButton = findViewById(R.id.output_file);
        outputLinkButton = findViewById(R.id.output_link);
        helpButton = findViewById(R.id.help);
        cancelButton = findViewById(R.id.cancel);

        // All five views share this one listener, and onClick relies on reference comparison to
        // tell them apart.
        helpButton.setOnClickListener(this);
        downloadFileButton.setOnClickListener(this);
        outputLinkButton.setOnClickListener(this);
        outputFileButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

}
