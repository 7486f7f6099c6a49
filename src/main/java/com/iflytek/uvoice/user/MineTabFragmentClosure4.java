/*
 * Handles a finished VIP-info request for the mine tab. It uses login state, request id, success
 * and VipHelper's verdict to pick golden or gray VIP styling and to set the status of the
 * adapter's first item. It then refreshes the adapter and updates the cached user's isVip flag. It
 * writes the fragment's fields directly and passes the response to the base callback last.
 */
package com.iflytek.uvoice.user;

import com.iflytek.common.util.DateUtils;
import com.iflytek.domain.bean.UserInfo;
import com.iflytek.domain.bean.VipUser;
import com.iflytek.domain.b.UserManager;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.uvoice.http.result.UserVipInfoRequestResult;
import com.iflytek.uvoice.util.VipHelper;

class MineTabFragmentClosure4 extends MineTabFragment.RequestFinishCallback {
    final MineTabFragment fragment;

    MineTabFragmentClosure4(MineTabFragment fragment) {
        // An inner-class superclass needs the enclosing fragment as its outer instance.
        fragment.super();
        this.fragment = fragment;
    }

    @Override
    public void onResponse(HttpResponse2 result, int requestId) {
        // Any non-zero request id sets the fragment's load state to 2; id 0 leaves it as it was.
        if (requestId != 0) {
            this.fragment.loadState = 2;
        }
        if (UserManager.getInstance().isLoggedIn()) {
            final UserVipInfoRequestResult vipResult = (UserVipInfoRequestResult) result;
            if (requestId == 0 && vipResult.requestSuccess() && VipHelper.isVipUser(vipResult)) {
                VipUser user = vipResult.vipUser;
                this.fragment.showGoldenVip();
                int days = DateUtils.getDaysBetween(DateUtils.getToday(), DateUtils.formatDate(user.getEnd_at()));
                // Ten days or fewer left counts as expiring: with 3 days left the item shows
                // EXPIREVIP and 3, with 30 it shows NORMALVIP.
                if (days <= 10) {
                    ((MinetabItem) this.fragment.adapter.getItem(0)).setVipStatus(MinetabItem.VipStatus.EXPIREVIP);
                    ((MinetabItem) this.fragment.adapter.getItem(0)).setExpiredDay(days);
                } else {
                    ((MinetabItem) this.fragment.adapter.getItem(0)).setVipStatus(MinetabItem.VipStatus.NORMALVIP);
                }
                this.fragment.adapter.notifyDataSetChanged();
            } else {
                this.fragment.showGrayVip();
                ((MinetabItem) this.fragment.adapter.getItem(0)).setVipStatus(MinetabItem.VipStatus.NOTVIP);
                this.fragment.adapter.notifyDataSetChanged();
            }
            UserInfo info = UserManager.getInstance().userInfo;
            if (info != null) {
                // Stores VipHelper's verdict alone, without the request id and success checks
                // above.
                info.isVip = VipHelper.isVipUser((UserVipInfoRequestResult) result);
            }
        } else {
            ((MinetabItem) this.fragment.adapter.getItem(0)).setVipStatus(MinetabItem.VipStatus.NOTLOGIN);
            this.fragment.adapter.notifyDataSetChanged();
        }
        super.onResponse(result, requestId);
    }
}
