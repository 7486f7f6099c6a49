/*
 * Supplies the virtual-anchor tab of a category tab screen. It loads tags through TagsListRequest
 * with type 1, caches them under key "2", and puts a "推荐" tag first. It then creates a
 * VirtualAnchorSelectFragment for each tag.
 */
package com.iflytek.uvoice.create;

import android.content.Intent;
import android.os.Bundle;

import com.aerotools.yqry.voicerecoder.R;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.commonactivity.BaseFragment;
import com.iflytek.network.http.RequestManager;
import com.iflytek.domain.bean.Scene;
import com.iflytek.domain.bean.Tag;
import com.iflytek.uvoice.helper.CacheManager;
import com.iflytek.uvoice.http.request.TagsListRequest;
import com.iflytek.uvoice.http.result.TagsRequestResult;

import java.util.List;

public class VirtualAnchorSelectViewEntity  extends CategoryTabViewEntity
{
    /**
     * Text that anchors are priced against, passed on to the fragment as "content".
     */
    private String content;

    public VirtualAnchorSelectViewEntity(AnimationActivity activity, String content, Tag paramRecommendTag, Scene scene)
    {
        super(activity, paramRecommendTag, scene);
        this.content = content;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	
    }

    @Override
    public BaseFragment createFragment(Bundle param)
    {
        VirtualAnchorSelectFragment localAnchorSelectFragment = new VirtualAnchorSelectFragment();
        // The content is added only when a parameter bundle is given.
        if(param != null)
        {
        	param.putString("content", this.content);
        }
        return localAnchorSelectFragment;
    }

    @Override
    public RequestManager createRequest()
    {
        return new TagsListRequest(1, this);
    }

    @Override
    public CharSequence getTitle()
    {
        return activity.getString(R.string.anchor_tab_virtual);
    }

    @Override
    public List<Tag> loadTags()
    {
        // Returns the tags cached under key "2", or null when none are stored.
        TagsRequestResult localTagsRequestResult = CacheManager.getTags("2");
        if(localTagsRequestResult != null)
        {
            return localTagsRequestResult.tags;
        }
        return null;
    }

    @Override
    public void onTagsLoaded(TagsRequestResult result)
    {
		// The tag type -1 marks this local entry; the fragment picks its recommended-list path by
		// the tag name "推荐".
		Tag tag = new Tag();
		tag.setTagType(-1);
		tag.setTagName("推荐"); //放到最前面
		result.tags.add(0, tag);

		// The tags are saved with the prepended entry, so cached lists already include it.
		CacheManager.saveTags(result, "2");
		// The result always holds at least the added tag at this point.
		if(result.size() > 0){
			showLoadResult(false, false);
			this.tags = result.tags;
			addFragments(0);
			selectTagByName();
		} else{
			showLoadResult(true, false);
		}
    }

    @Override
    public void onTagsReady()
    {
    }


}
