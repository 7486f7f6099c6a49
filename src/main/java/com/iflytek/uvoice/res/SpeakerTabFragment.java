/*
 * Shows a tab strip and pager of tags of one type, fetched over HTTP, or an empty view with a
 * retry message when no tags can be shown. onCreate reads the type argument and restores saved
 * tags and a page index, and onViewCreated wires the pager, tabs and empty-view stub.
 * onActivityCreated then calls loadTags, which cancels any pending request and sends a new one. On
 * success, tagsCallback replaces the tags, rebuilds the pager adapter and caches the result. On
 * failure it shows the empty view only if no tags are held. A tap on the empty view reloads with a
 * loading dialog, and cancelling that dialog cancels the request.
 */
package com.iflytek.uvoice.res;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import com.aerotools.yqry.voicerecoder.R;
import com.iflytek.commonactivity.BaseFragment;
import com.iflytek.controlview.dialog.LoadingDialog;
import com.iflytek.network.http.HttpCallback;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.domain.bean.Tag;
import com.iflytek.uvoice.util.CollectionUtils;
import com.iflytek.uvoice.helper.AppCache;
import com.iflytek.uvoice.helper.SunflowerHelper;
import com.iflytek.uvoice.http.request.TagsListRequest;
import com.iflytek.uvoice.http.result.TagsRequestResult;
import com.iflytek.uvoice.res.adapter.AnchorFragmentStatePagerAdapter;

import java.util.ArrayList;

public class SpeakerTabFragment extends BaseFragment implements View.OnClickListener{

    // 标签类型
    private int type = 1;

    // fragment获得的标签记录值
    private ArrayList<Tag> tabs;

    // 记录每个标签指示的页面
    private int tabIndex;

    // 请求标签列表
    private TagsListRequest tagsRequest;



    // 默认全局标签为空
    private boolean tabsEmpty = true;

    // 空资源布局
    private View emptyView;
    /**
     * Cleared after its first inflation so the empty view is inflated at most once.
     */
    private ViewStub emptyViewStub;
    private TextView emptyText;

    private View contentLayout;

    private ViewPager viewPager;

    /**
     * viewpager滑动改变监听器
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            tabIndex = position;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    private HttpCallback tagsCallback = new HttpCallback() {

        @Override
        public void onResponse(HttpResponse2 response, int error) {
            dismissLoading();

            // Error codes 1 and 2 are handled alike. Pages already built from earlier tags stay
            // visible, and the empty view appears only when nothing is held.
            if (error == 1) {
                if (tabs == null || tabs.isEmpty())
                    showEmptyState(true, true);

            } else if (error == 2) {
                if (tabs == null || tabs.isEmpty())
                    showEmptyState(true, true);

            } else {
                // Any response without error 1 or 2 is assumed to be a TagsRequestResult.
                TagsRequestResult result = (TagsRequestResult) response;
                if (result.requestSuccess() && result.size() > 0) {
                    showEmptyState(false, false);
                    // 初始化标签数据
                    tabs = new ArrayList<Tag>();
                    tabs.addAll(result.tags);
                    // Index 0 passes setupPager's bounds check whenever the result has at least
                    // one tag.
                    setupPager(0);
                    // The cache key is the type as text, for example type 2 gives "2".
                    AppCache.saveAnchorTabs(String.valueOf(type), result);
                } else {
                    if (tabs == null || tabs.isEmpty())
                        showEmptyState(true, true);
                }
            }
        }

    };

    /**
     * 更新空布局状态
     *
     * @param show 是否显示空布局
     * @param error 是否显示网络失败提示
     */
    private void showEmptyState(boolean show, boolean error) {
        if (show) {
            inflateEmptyView();
            // When the stub was never found and nothing was inflated, both stay null and the call
            // does nothing.
            if (emptyText == null || emptyView == null)
                return;

            if (error) {
                emptyText.setText(R.string.net_fail_tip);
            } else {
                emptyText.setText(R.string.no_resource_try_click_again);
            }
            // contentLayout is assigned in onViewCreated, so this needs the view to exist before a
            // callback arrives.
            contentLayout.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);

        } else {
            contentLayout.setVisibility(View.VISIBLE);
            if (emptyView != null)
                emptyView.setVisibility(View.GONE);
        }
    }

    private void setupPager(int index) {
        // Example: with 3 tags, index 3 fails the check and the old adapter stays. Any index from
        // 0 to 2 builds a new adapter over all tags.
        if(tabs == null || tabs.size() == 0 || index < 0 || index >= tabs.size()) return;

        AnchorFragmentStatePagerAdapter adapter = new AnchorFragmentStatePagerAdapter(getChildFragmentManager(), getContext(), tabs, type);
        viewPager.setAdapter(adapter);
    }

    private void loadTags(boolean refresh) {
        // 取消之前未完成的请求
        tryLazyLoad();
        tagsRequest = new TagsListRequest(type,tagsCallback);
        tagsRequest.send(activity);

        // The dialog is shown after sending, and only for user-started reloads. Its tag 0 is the
        // case onCancel handles.
        if (refresh)
            showLoadingDialog(true, -1, 0);
    }

    private View.OnClickListener customServiceListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final CustomerServiceDialog csd = new CustomerServiceDialog(activity, "");
            csd.show();
        }
    };

    private void tryLazyLoad() {
        if (tagsRequest != null) {
            tagsRequest.cancel();
            tagsRequest = null;
        }
    }

    private void inflateEmptyView() {
        if (emptyView == null && emptyViewStub != null) {
            emptyView = emptyViewStub.inflate();
            emptyText = (TextView) emptyView.findViewById(R.id.empty_image);
            // Routes taps on the empty view to onClick, which reloads with a dialog.
            emptyView.setOnClickListener(this);
            emptyViewStub = null;
        }
    }

    @Override
    protected void onHandlerMessage(Message msg) {
        switch (msg.what) {
            // Reuses held tags to rebuild the pager; with none, it fetches again without a dialog.
            case 100001:
                if (tabs != null && tabs.size()>0) {
                    setupPager(tabIndex);
                }else{
                    loadTags(false);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        if(visible){
            onFragmentShow();
            SunflowerHelper.onPageStart(activity, "0500000_06");
        }else{
            onFragmentHide();
            SunflowerHelper.onPageEnd(activity, "0500000_07", "0500000_06");
        }
    }

    @Override
    protected void onLazyLoad() {
        // Starts from an empty list, so a failed load after this still shows the empty view.
        tabs = new ArrayList<Tag>();
        onFragmentShow();
        SunflowerHelper.onPageStart(activity, "0500000_06");
    }

    @Override
    protected boolean canLazyLoad() {
        return tabsEmpty;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first fetch runs without a loading dialog.
        loadTags(false);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Only dialogs created as LoadingDialog may reach here, since the cast is unchecked.
        int tag = ((LoadingDialog) dialog).getTag();
        switch (tag) {
        case 0:
            tryLazyLoad();
            break;
        default:
            break;
        }
    }

    @Override
    public void onClick(View v) {
        if (v == emptyView) {
            loadTags(true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null)
            type = args.getInt("type");
       
        if (savedInstanceState != null) {
            String key;
            Bundle bandle = savedInstanceState;
            // 恢复保存的标签
            key = "anchor_tabs";
            // The key is present only when a non-empty list was saved.
            if (bandle.containsKey(key))
                tabs = (ArrayList<Tag>) bandle.getSerializable(key);

            // 标签指示
            key = "anchor_tab_index";
            tabIndex = bandle.getInt(key);

            tabsEmpty = CollectionUtils.isEmpty(tabs);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.typed_anchor_tab_layout, container, false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (!CollectionUtils.isEmpty(tabs))
            outState.putSerializable("anchor_tabs", tabs);

        // Saves the pager's current item rather than the tabIndex field.
        outState.putInt("anchor_tab_index", viewPager.getCurrentItem());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        contentLayout = view.findViewById(R.id.contentlayout);

        viewPager = (ViewPager) view.findViewById(R.id.pager);

        // 初始化Pager后设置Tablayout
        viewPager.addOnPageChangeListener(pageChangeListener);
        TabLayout tabLayout = (TabLayout) view.findViewById(R.id.tablayout);

        // The tab strip follows the pager; its adapter is attached later in setupPager.
        tabLayout.setupWithViewPager(viewPager);

        // emptyview
        emptyViewStub = (ViewStub) view.findViewById(R.id.query_failed_view_stub);
        View serviceView = view.findViewById(R.id.rl_user_server);
        // Type 1 hides the customer-service entry; other types open a CustomerServiceDialog on
        // tap.
        if (type == 1) {
            serviceView.setVisibility(View.GONE);
        } else {
            serviceView.setOnClickListener(customServiceListener);
        }
    }

}
