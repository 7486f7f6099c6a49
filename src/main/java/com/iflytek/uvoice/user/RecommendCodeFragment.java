/*
 * Runs the recommendation-code page: it shows a promotional banner, submits the code the user
 * types together with the user's phone, and switches to a success layout showing the reward. The
 * banner comes from a cached list first and then from the network. onDelayedTask reads cache slot
 * 200026 through AppCache.post and posts message 1510; onMessage shows that cached banner and
 * starts the network load. The network reply is written back to the same slot and shown. Only the
 * banner at index 1 is used, for the image, the text and the page title.
 */
package com.iflytek.uvoice.user;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.aerotools.yqry.voicerecoder.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.common.util.StringUtils;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.commonactivity.AnimationPageBase;
import com.iflytek.commonactivity.BaseTitleActivity;
import com.iflytek.commonbizhelper.image.ImageLoader;
import com.iflytek.controlview.dialog.LoadingDialog;
import com.iflytek.network.http.HttpCallback;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.domain.b.UserManager;
import com.iflytek.domain.bean.Banner;
import com.iflytek.domain.bean.PayOrder;
import com.iflytek.domain.bean.UserInfo;
import com.iflytek.uvoice.UVoiceApplication;
import com.iflytek.uvoice.helper.AppCache;
import com.iflytek.uvoice.http.request.BannersRequest;
import com.iflytek.uvoice.http.user.UserBindRecommenderRequest;
import com.iflytek.uvoice.http.result.Banners_qryResult;
import com.iflytek.uvoice.http.result.user.User_bind_recommenderResult;
import com.iflytek.uvoice.service.UVoiceService;

public class RecommendCodeFragment extends AnimationPageBase implements View.OnClickListener, HttpCallback {
  private View                         inputLayout;
  private View                         clearButton;
  private EditText                     codeEdit;
  private View                         confirmButton;
  private View                         successLayout;
  private View                         congratulationView;
  private TextView                     successTips;
  private View                         recommendButton;

  private SimpleDraweeView             bannerImage;
  private TextView                     bannerText;

  private UserBindRecommenderRequest   bindCodeReq;
  private BannersRequest               bannersRequest;
  private Banners_qryResult            bannerList;

  /**
   * Banner replies use this separate callback so they never pass through the fragment's own
   * onResponse. Only error 0 with a successful result is handled; every failure is ignored, which
   * leaves the cached banner on screen.
   */
  private final HttpCallback    bannersHttpCallback = new HttpCallback() {

                                                     @Override
                                                     public void onResponse(HttpResponse2 rsp, int error) {
                                                       if (rsp.getHttpRequest() == bannersRequest) {
                                                         cancelBannersRequest();
                                                         dismissLoadingDialog();
                                                         if (error == 0) {
                                                           Banners_qryResult result = (Banners_qryResult)rsp;
                                                           if (result.requestSuccess()) {
                                                             bannerList = result;
                                                             showBanner();
                                                             // Saved under 200026, the same slot that
                                                             // onDelayedTask reads, so the next visit starts from
                                                             // this list.
                                                             AppCache.saveBannersByIndex(result, 200026);
                                                           }
                                                         }
                                                       }
                                                     }

                                                   };
  public RecommendCodeFragment(AnimationActivity act) {
    super(act);
  }

  /**
   * Cancels any pending banner request first, so only the latest one can match in the callback.
   */
  private void loadBanners() {
    cancelBannersRequest();
    bannersRequest = new BannersRequest("推荐赚声币", bannersHttpCallback);
    bannersRequest.send(activity);
  }

  private void cancelBannersRequest() {
    if (bannersRequest != null) {
      bannersRequest.cancel();
      bannersRequest = null;
    }
  }
  
  /**
   * Needs at least two banners because index 1 is used. The cast requires the hosting activity to
   * be a BaseTitleActivity. refreshTitle makes getTitle run again so the banner name can replace
   * the default title.
   */
  private void showBanner() {
    if (bannerList != null && bannerList.size() > 1) {
      int bannerIndex = 1;
      Banner banner = bannerList.banners.get(bannerIndex);
      if (banner != null) {
        ImageLoader.loadUrl(bannerImage, banner.img_url);
        bannerText.setText(banner.banner_text);
        ((BaseTitleActivity)activity).refreshTitle();
      }
    }
  }

  /**
   * The current activity is finished after launching the list, so going back skips this page.
   */
  private void openRecommendList() {
    Intent intent = new Intent(activity, RecommendFdsActivity.class);
    activity.startActivityWithAnim(intent);
    activity.finish();
  }

  /**
   * The code is trimmed, and a blank entry only shows a toast. Any earlier bind request is
   * cancelled so only the newest response matches in onResponse.
   */
  private void submitRecommendCode() {
    String code = codeEdit.getText().toString().trim();
    if (StringUtils.isBlank(code)) {
      showToast("请输入推荐码");
    } else {
      cancelBindCodeRequest();
      bindCodeReq = new UserBindRecommenderRequest(this,
          2, code, UserManager.getInstance().getPhone());
      bindCodeReq.send(activity);
      showLoadingDialog(-1, false, 0);
    }
  }

  private void cancelBindCodeRequest() {
    if (bindCodeReq != null) {
      bindCodeReq.cancel();
      bindCodeReq = null;
    }
  }
  
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
  }
  
  @Override
  protected void onMessage(Message msg) {
    // The cached list loaded by onDelayedTask is shown at once, and then a network refresh
    // replaces it.
    switch (msg.what) {
      case 1510: {
        showBanner();
        loadBanners();
      }
        break;
    }
  }
  
  @Override
  public void onTimedOut(LoadingDialog dialog, int timeout) {
  }

  /**
   * Error 1 and error 2 are the network-failure codes. On success the award is formatted with
   * PayOrder.getYuan into the tips template. The tips are hidden when that text is "0", and a
   * user-info refresh is started.
   */
  @Override
  public void onResponse(HttpResponse2 rsp, int error) {
    if (rsp.getHttpRequest() == bindCodeReq) {
      cancelBindCodeRequest();
      dismissLoadingDialog();
      if (error == 1) {
        showToastId(R.string.network_exception_retry_later);
      } else if (error == 2) {
        showToastId(R.string.network_timeout);
      } else {
        User_bind_recommenderResult result = (User_bind_recommenderResult)rsp;
        if (result.requestSuccess()) {
          inputLayout.setVisibility(View.GONE);
          successLayout.setVisibility(View.VISIBLE);
          String tips = activity.getString(R.string.recommendcode_success_tips);
          String yuan = PayOrder.getYuan(result.recommended_award_amount);
          tips = String.format(tips, yuan);
          successTips.setText(tips);
          if (PayOrder.getYuan(result.recommended_award_amount).equals("0")) {
            successTips.setVisibility(View.GONE);
          }
          UVoiceService.startRefreshUserInfo(activity);
        } else {
          showToast(result.getMessage());
        }
      }
    }
  }
  
  @Override
  protected void onDelayedTask() {
    AppCache.post(new Runnable() {

      @Override
      public void run() {
        bannerList = AppCache.getBanners(200026);
        messageHandler.obtainMessage(1510).sendToTarget();
      }
    });
  }

  @Override
  protected View createView() {
    LayoutInflater factory = LayoutInflater.from(UVoiceApplication.getInstance());
    View layout = factory.inflate(R.layout.recommendcode_layout, null);
    bannerImage = (SimpleDraweeView)layout.findViewById(R.id.banner);
    bannerText = (TextView)layout.findViewById(R.id.banner_text);
    inputLayout = layout.findViewById(R.id.input_layout);
    clearButton = layout.findViewById(R.id.clear);
    clearButton.setOnClickListener(this);
    codeEdit = (EditText)layout.findViewById(R.id.code_edit);
    confirmButton = layout.findViewById(R.id.confirm);
    confirmButton.setOnClickListener(this);
    successLayout = layout.findViewById(R.id.success_layout);
    congratulationView = layout.findViewById(R.id.congratulation);
    successTips = (TextView)layout.findViewById(R.id.success_tips);
    recommendButton = layout.findViewById(R.id.recommend);
    recommendButton.setOnClickListener(this);
    successLayout.setVisibility(View.GONE);
    // 判断用户是否已经加入过 推荐fds ，如果已经加入，则跳到成功的布局
    UserInfo userInfo = UserManager.getInstance().userInfo;
    if (userInfo != null && StringUtils.isNotBlank(userInfo.recommender_phone)) {
      congratulationView.setVisibility(View.GONE);
      inputLayout.setVisibility(View.GONE);
      successLayout.setVisibility(View.VISIBLE);
      successTips.setText(R.string.recommendcode_recommended);
    }
    
    return layout;
  }
  
  @Override
  public CharSequence getTitle() {
    String title = activity.getString(R.string.recommendcode_title);
    if (bannerList != null && bannerList.size() > 1) {
      int bannerIndex = 1;
      Banner banner = bannerList.banners.get(bannerIndex);
      if (banner != null && StringUtils.isNotBlank(banner.banner_name)) {
        title = banner.banner_name;
      }
    }
    return title;
  }
  
  @Override
  public Intent getResultIntent() {
    Intent intent = new Intent();
    return intent;
  }

  @Override
  public void onCancel(DialogInterface dialog) {
  }

  @Override
  public void onClick(View view) {
    if (view == clearButton) {
      codeEdit.setText("");
    } else if (view == confirmButton) {
      submitRecommendCode();
    } else if (view == recommendButton) {
      openRecommendList();
    }
  }
}
