/*
 * Shows a titled horizontal list of category banners whose rows come from CategoryFactory through
 * a CommonRecyclerViewAdapter. The factory map is built once in the constructor. Each bind with a
 * non-empty banner list swaps in a new adapter over that map. An item decoration spaces the items
 * 8 dp apart and leaves the first one flush.
 */
package com.iflytek.uvoice.res.home;

import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aerotools.yqry.voicerecoder.R;
import com.iflytek.domain.bean.Banner;
import com.iflytek.uvoice.common.CommonRecyclerViewAdapter;
import com.iflytek.uvoice.common.CommonRecyclerViewHolder;
import com.iflytek.uvoice.common.RecyclerHolderFactory;
import com.iflytek.uvoice.util.CollectionUtils;

class CategoryHolder extends CommonRecyclerViewHolder<CategoryListData> {

    private final RecyclerView recyclerView;
    /**
     * Maps a class hash code to the factory for that item type; only Banner is registered, in the
     * constructor.
     */
    private final SparseArray<RecyclerHolderFactory<Banner>> itemFactories = new SparseArray<>();

    CategoryHolder(ViewGroup parent, View.OnClickListener clickListener) {
        super(parent, R.layout.fragment_home_category);
        View categoryLayout = itemView.findViewById(R.id.category_layout);
        TextView categoryTitle = (TextView) categoryLayout
                .findViewById(R.id.item_title).findViewById(R.id.title);
        categoryTitle.setText("配音专题");

        recyclerView = (RecyclerView) categoryLayout.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext(), LinearLayoutManager.HORIZONTAL, false));

        recyclerView.addItemDecoration(new ItemSpacingDecoration());
        recyclerView.setHasFixedSize(false);

        itemFactories.put(Banner.class.hashCode(), new CategoryFactory(clickListener));
    }

    @Override
    public void onBindData(CategoryListData data) {
        // 专题（分类）
        if(!CollectionUtils.isEmpty(data.banners)){
            CommonRecyclerViewAdapter adapter = new CommonRecyclerViewAdapter<Banner>(
                    data.banners, itemFactories
            );
            recyclerView.setAdapter(adapter);
        }
    }

    private static class ItemSpacingDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // Position 0 and NO_POSITION (-1) get no left offset, and every later item gets 8 dp,
            // so gaps appear only between items. At density 2, for example, that offset is 16 px.
            if(parent.getChildAdapterPosition(view) > 0) {
                outRect.left = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                        parent.getContext().getResources().getDisplayMetrics());
            }
        }
    }
}
