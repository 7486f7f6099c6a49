/*
 * Shows the result after an order is paid: order name, speaker, word count and live synthesis
 * progress of the paid work. Arguments supply the order result and work id; when the view is
 * created the order details are filled in and a SynthProgressTask starts polling, with its
 * listener driving the progress bar, percent and remaining-time text. On success the audio URL is
 * stored and the export button enabled; export hands that URL to a WorksExporter, whose path
 * callback replaces it. Destroying the fragment stops polling and releases the exporter.
 */
package com.iflytek.uvoice.create.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.aerotools.yqry.voicerecoder.R;
import com.facebook.drawee.view.DraweeView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.common.util.StringUtils;
import com.iflytek.commonactivity.BaseFragment;
import com.iflytek.commonbizhelper.image.ImageLoader;
import com.iflytek.domain.bean.PayOrderSpeaker;
import com.iflytek.domain.request.BaseResult;
import com.iflytek.uvoice.create.export.SynthProgressTask;
import com.iflytek.uvoice.create.export.WorksExporter;
import com.iflytek.uvoice.helper.AppState;
import com.iflytek.uvoice.helper.pay.PollingTask;
import com.iflytek.uvoice.http.result.pay.Pay_order_genResult;
import com.iflytek.uvoice.http.result.user.User_works_qry_singleResult;
import com.iflytek.uvoice.res.HometabActivity;
import com.iflytek.uvoice.user.MyWorksActivity;

public class PayOrderSuccessFragment extends BaseFragment implements
        View.OnClickListener
{
    private String workId;
    private SimpleDraweeView anchorHeader;
    private TextView orderNameView;
    private TextView anchorNameView;
    private TextView wordsNumberView;
    private TextView totalTimeView;
    private ProgressBar progressBar;
    private TextView percentView;
    private TextView tipView;
    private View outputWorksButton;
    private View goMyWorksButton;
    private View continueButton;
    private Pay_order_genResult payOrderResult;
    /**
     * Holds the audio URL from a successful poll until an export reports a path; after that it
     * holds the path, and later exports load from it.
     */
    private String outputUrl;
    
    private WorksExporter shareHelper;
    /**
     * Null whenever no polling is active; cancelSynthTask clears it so the next start builds a
     * fresh task.
     */
    private SynthProgressTask synthTask;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null)
        {
            payOrderResult = (Pay_order_genResult)args.getSerializable("payorder");
            workId = args.getString("workid");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.payorder_success_layout, container,
                false);
    }
    
    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState)
    {
        super.onViewCreated(rootView, savedInstanceState);
        
        outputWorksButton = rootView.findViewById(R.id.outputworks);
        goMyWorksButton = rootView.findViewById(R.id.go_mywork);
        continueButton = rootView.findViewById(R.id.create_continue);

        orderNameView = (TextView)rootView.findViewById(R.id.order_name);
        anchorHeader = (SimpleDraweeView)rootView
                .findViewById(R.id.anchor_header);
        anchorNameView = (TextView)rootView.findViewById(R.id.anchor_name);
        wordsNumberView = (TextView)rootView.findViewById(R.id.words_number);

        progressBar = (ProgressBar)rootView.findViewById(R.id.output_progressbar);
        percentView = (TextView)rootView.findViewById(R.id.output_percent);
        totalTimeView = (TextView)rootView.findViewById(R.id.output_total_time);
        tipView = (TextView)rootView.findViewById(R.id.output_tip);
        
        // Order details are filled before polling starts, using only the arguments read in
        // onCreate.
        tryLazyLoad();
        startSynthTask();
        
        outputWorksButton.setOnClickListener(this);
        goMyWorksButton.setOnClickListener(this);
        continueButton.setOnClickListener(this);

        // Sets the shared AppState active flag once this view exists.
        AppState.getInstance().active = true;
    }
    
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Polling is stopped and the exporter's receiver released when the fragment is destroyed.
        cancelSynthTask();
        releaseShare();
    }
    
    private void tryLazyLoad()
    {
        if (payOrderResult != null && payOrderResult.payOrder != null
                && payOrderResult.payOrder.order_name != null)
        {
            orderNameView.setText(payOrderResult.payOrder.order_name);
        }
        if (payOrderResult != null && payOrderResult.payOrderSpeakers != null
                && payOrderResult.speakersSize() > 0)
        {
            PayOrderSpeaker speaker = payOrderResult.getSpeaker(0);
            anchorNameView.setText(speaker.speaker_name);
            // For total_words 120 the label reads "字数: 120字".
            wordsNumberView.setText(String.format("字数: %s字",
                    speaker.total_words));
            // The poster image loads only for a non-blank URL; otherwise the header keeps its
            // layout default.
            if (StringUtils.isNotBlank(speaker.speaker_poster))
            {
                ImageLoader
                        .loadUrl((DraweeView)anchorHeader, speaker.speaker_poster);
            }
        }
    }
    
    private void cancelSynthTask()
    {
        if (synthTask != null)
        {
            synthTask.stop();
            synthTask = null;
        }
    }
    
    private void startSynthTask()
    {
        // Reuses an existing task; a new one uses the single-argument constructor, so mode 1.
        if (synthTask == null)
        {
            synthTask = new SynthProgressTask(workId);
        }
        synthTask.start(activity, new PollingTask.PollingListener()
        {
            // Wait states are ignored here; only progress, success, timeout and failure change
            // anything.
            @Override
            public void onWait(int state, long time, PollingTask polling)
            {
            }
            
            @Override
            public void onTimeout(PollingTask polling)
            {
                // Timeout and failure just stop polling; the last progress shown stays and the
                // export button is untouched.
                cancelSynthTask();
            }
            
            @Override
            public void onSuccess(BaseResult res, PollingTask polling)
            {
                // The task is stopped and cleared before the screen switches to the finished
                // state.
                cancelSynthTask();

                User_works_qry_singleResult result = (User_works_qry_singleResult)res;
                // This URL is what the export button later passes to WorksExporter.
                outputUrl = result.user_works.getAudioUrl();
                progressBar.setProgress(100);
                tipView.setText(R.string.output_complete_tip);
                percentView.setText("100%");
                // Export becomes usable here, after a successful poll has set outputUrl.
                outputWorksButton.setEnabled(true);
                totalTimeView.setText("已合成");
            }
            
            @Override
            public void onProgress(int progress, int time, PollingTask polling)
            {
                progressBar.setProgress(progress);
                percentView.setText("已完成" + progress + "%");
                // Zero or negative remaining time hides the estimate; a positive value is shown
                // through getTimeStr after "预计还要".
                if (time <= 0)
                {
                    totalTimeView.setVisibility(View.GONE);
                }
                else
                {
                    totalTimeView.setVisibility(View.VISIBLE);
                    totalTimeView.setText(String.format("预计还要%s",
                            User_works_qry_singleResult.getTimeStr(time)));
                }
            }
            
            @Override
            public void onFailed(BaseResult res, PollingTask polling)
            {
                cancelSynthTask();
            }
        });
    }
    
    private void startShare()
    {
        // Any earlier exporter is released first, so repeated taps keep only one exporter and
        // receiver.
        releaseShare();

        shareHelper = new WorksExporter(activity, 0);
        if (payOrderResult != null)
        {
            // The save directory is the order name; the share title and content come from the
            // first speaker when present.
            shareHelper.saveDir = payOrderResult.payOrder.order_name;
            PayOrderSpeaker speaker = payOrderResult.getSpeaker(0);
            if (speaker != null)
            {
                shareHelper.shareTitle = speaker.speaker_name;
                shareHelper.shareContent = speaker.speaker_poster;
            }
        }
        shareHelper.setPathListener(new WorksExporter.PathListener()
        {
            @Override
            public void onPathReady(String path)
            {
                // Later exports and this fragment then use the reported path instead of the remote
                // URL.
                outputUrl = path;
            }
        });
        // Loads with whichever URL or path outputUrl holds at this moment, together with the work
        // id.
        shareHelper.loadWorks(outputUrl, workId);
    }
    
    private void releaseShare()
    {
        if (shareHelper != null)
        {
            shareHelper.releaseReceiver();
            shareHelper = null;
        }
    }
    
    private void goToMyWorks()
    {
        // The home tab screen opens with the mine tab flag, then My Works opens over it, and this
        // activity finishes.
        Intent mintent = new Intent(activity, HometabActivity.class);
        mintent.putExtra("key_switch_tab_mine", true);
        startActivity(mintent);
        Intent intent = new Intent(activity, MyWorksActivity.class);
        intent.putExtra("loc_video", 0);
        startActivityWithAnim(intent);
        activity.finish();
    }
    
    private void finishWithResult()
    {
        // Continue returns RESULT_OK to the caller and closes the payment activity.
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }
    
    @Override
    public void onClick(View view)
    {
        if (outputWorksButton == view)
        {
            startShare();
        }
        else if (goMyWorksButton == view)
        {
            goToMyWorks();
        }
        else if (continueButton == view)
        {
            finishWithResult();
        }
    }
}
