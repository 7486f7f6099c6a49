package com.iflytek.uvoice.user;

import com.aerotools.yqry.voicerecoder.R;
import com.iflytek.domain.b.UserManager;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.uvoice.http.result.user.User_data_statResult;

class MineTabFragmentClosure5 extends MineTabFragment.RequestFinishCallback {
    final MineTabFragment fragment;

    MineTabFragmentClosure5(MineTabFragment fragment) {
        fragment.super();
        this.fragment = fragment;
    }

    @Override
    public void onResponse(HttpResponse2 result, int requestId) {
        if (requestId == 0) {
            User_data_statResult ures = (User_data_statResult) result;
            if (ures.requestSuccess() && UserManager.getInstance().isLoggedIn()) {
                this.fragment.worksCountView.setText(String.valueOf(ures.works_count));
                this.fragment.storeCountView.setText(String.valueOf(ures.fav_count));
                this.fragment.draftCountView.setText(String.valueOf(ures.drafts_count));
            } else {
                this.fragment.worksCountView.setText(this.fragment.getContext().getString(R.string.mine_no_work));
                this.fragment.storeCountView.setText(this.fragment.getContext().getString(R.string.mine_no_work));
                this.fragment.draftCountView.setText(this.fragment.getContext().getString(R.string.mine_no_work));
            }
        } else {
            this.fragment.loadState = 2;
            this.fragment.worksCountView.setText(this.fragment.getContext().getString(R.string.mine_no_work));
            this.fragment.storeCountView.setText(this.fragment.getContext().getString(R.string.mine_no_work));
            this.fragment.draftCountView.setText(this.fragment.getContext().getString(R.string.mine_no_work));
        }
        super.onResponse(result, requestId);
    }
}
