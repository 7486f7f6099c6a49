/*
 * Turns a push payload from a fastjson object into a serializable message, then uses its fields to
 * build Android intents. Each supported key fills one field; absent keys leave strings null and
 * numbers 0. The two notification methods first reject a message with a blank id or one that
 * `isSupportedType` refuses, then wrap a broadcast intent that carries this object as the "msg"
 * extra. `getJumpIntent` maps `type` to an activity screen. `getRequestCode` gives the click and
 * delete intents their request code.
 */
package com.iflytek.uvoice.push;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.NumberUtils;
import com.iflytek.common.util.StringUtils;
import com.iflytek.common.util.log.AppLogger;
import com.iflytek.domain.bean.Prog;
import com.iflytek.domain.bean.Speaker;
import com.iflytek.domain.bean.VideoTemplate;
import com.iflytek.domain.bean.Works;
import com.iflytek.uvoice.create.video.VideoDetailActivity;
import com.iflytek.uvoice.res.CommonH5Activity;
import com.iflytek.uvoice.res.SampleActivity;
import com.iflytek.uvoice.res.VirtualAnchorDetailActivity;
import com.iflytek.uvoice.res.WorksPlayActivity;
import com.iflytek.uvoice.user.RechargeActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Random;

/**
 * Serializable is required because the object itself travels as the "msg" extra of the broadcast
 * intents.
 */
public class PushMessage implements Serializable {

    //推送消息的主键Id
    public String msgId;

    /**
     * 推送消息模式
     * mode == 1  表示启用；
     */
    public int mode;

    //推送消息类型
    public int type;

    //推送消息标题
    public String alert;

    //推送消息的名称
    public String name;

    //推送消息的资源id
    public String resourceId;

    //推送消息的url地址
    public String url;

    //特殊类型
    public int specialType;

    /**
     * 空构造函数
     */
    public PushMessage() {
        super();
    }

    /**
     * 从代表推送消息的JSON对象构建一个推送消息对象
     */
    public PushMessage(JSONObject pushMessageJSONObject){
        super();
        // Every key is checked before reading, so a partial payload still builds. A missing "mt"
        // leaves mode at 0, which makes the message disabled.
        if (pushMessageJSONObject.containsKey("id")) {
            msgId = pushMessageJSONObject.getString("id");
        }

        if (pushMessageJSONObject.containsKey("mt")) {
            mode = NumberUtils.toInt(pushMessageJSONObject.getString("mt"));
        }

        if (pushMessageJSONObject.containsKey("type")) {
            type = NumberUtils.toInt(pushMessageJSONObject.getString("type"));
        }

        if (pushMessageJSONObject.containsKey("alert")) {
            alert = pushMessageJSONObject.getString("alert");
        }

        if (pushMessageJSONObject.containsKey("name")) {
            name = pushMessageJSONObject.getString("name");
        }

        if (pushMessageJSONObject.containsKey("rid")) {
            resourceId  = pushMessageJSONObject.getString("rid");
        }

        if (pushMessageJSONObject.containsKey("url")) {
            url  = pushMessageJSONObject.getString("url");
        }
        if (pushMessageJSONObject.containsKey("spe_t")) {
            specialType = NumberUtils.toInt(pushMessageJSONObject.getString("spe_t"));
        }
    }

    /**
     * 判断，该消息类型是否是支持的类型
     * @return  返回true表示支持该类型
     */
    public boolean isSupportedType(){
        // Both conditions must hold: mode 1 with type 3 passes, but mode 0 with type 3 fails, and
        // so does mode 1 with type 8. Type 0 is accepted here, yet `getJumpIntent` has no case for
        // it.
        return (isEnabled() && (type == 0
                || type == 1
                || type == 4
                || type == 5
                || type == 3
                || type == 2
                || type == 6
                || type == 7
                ));
    }


    /**
     * 获取通知被点击的时候，触发的广播
     * @param context
     * @return
     */
    public PendingIntent getClickIntent(Context context) {
        // An empty or blank id stops processing before the type check.
        if (StringUtils.isBlank(this.msgId)) {
            AppLogger.log("jdoe", "消息的ID为空，直接忽略");
            return null;
        }

        if (!isSupportedType()) {
            AppLogger.log("jdoe", "不支持的类型2");
            return null;
        }
        //设置intent
        Intent intent = new Intent("com.iflytek.uvoice.pushservice.action.notification.CLICK");
        // Attaching the whole message lets the receiver read every parsed field.
        intent.putExtra("msg", this);

        //生成pendingIntent
        int requestCode = this.getRequestCode();
        // FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent with the
        // same request code. The click and delete intents differ by action, so one does not
        // overwrite the other.
        return PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }


    /**
     * 获取通知被删除的时候的广播
     * @param context
     * @return
     */
    public PendingIntent getDeleteIntent(Context context) {
        if (StringUtils.isBlank(this.msgId)) {
            AppLogger.log("jdoe", "消息的ID为空，直接忽略");
            return null;
        }

        if (!isSupportedType()) {
            AppLogger.log("jdoe", "不支持的类型3");
            return null;
        }

        //设置intent
        Intent intent = new Intent("com.iflytek.uvoice.pushservice.action.notification.DELETE");
        intent.putExtra("msg", this);

        //生成pendingIntent
        int requestCode = this.getRequestCode();
        return PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }


    /**
     * 消息是否处于启用状态
     * @return  启用状态返回true，不启用状态返回false
     */
    public boolean isEnabled(){
        return this.mode == 1;
    }

    /**
     * @return  返回当前消息的requestCode
     */
    public int getRequestCode(){
        int requestCode;
        // A numeric id is used as is, so "1024" gives 1024. A non-numeric id such as "abc", or one
        // outside the int range, makes `parseInt` throw; the catch then substitutes a random code
        // from 0 to 9998.
        if(msgId != null){
            try{
                requestCode = Integer.parseInt(msgId);
            }catch (Exception e){
                // Each call draws a new random value, so the click and delete intents for the same
                // non-numeric id get unrelated codes.
                requestCode = new Random().nextInt(9999);
            }
        }else{
            requestCode = new Random().nextInt(9999);
        }
        return requestCode;
    }
    /*
     * 生成设定的跳转规则
     */
    public Intent getJumpIntent(Context context) {
        Intent intent = null;
        // There is no default branch. Unlisted types, and branches whose required field is blank,
        // return null.
        switch (type) {
            case 1://推荐发音人：跳入发音人主页
                if (StringUtils.isNotBlank(resourceId)) {
                    // The detail screen takes a list plus an index, so a one-element list with
                    // index 0 selects the single speaker, known only by its number.
                    ArrayList<Speaker> list = new ArrayList<Speaker>();
                    Speaker speaker = new Speaker();
                    speaker.speaker_no = resourceId;
                    list.add(speaker);

                    intent = new Intent(context, VirtualAnchorDetailActivity.class);
                    intent.putExtra("speakers", list);
                    intent.putExtra("index", 0);
                    // FLAG_ACTIVITY_NEW_TASK lets the activity start from a non-Activity context;
                    // every branch adds it.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                break;
            case 4://跳到一个url
                if(StringUtils.isNotBlank(url)){
                    intent = new Intent(context, CommonH5Activity.class);
                    intent.putExtra("link_url", url);
                    // name becomes the page title and may be null if the payload lacked it.
                    intent.putExtra("title", name);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                break;
            case 2://跳到作品
                if(StringUtils.isNotBlank(resourceId)){
                    Works worksInfo = new Works();
                    worksInfo.works_id = resourceId;
                    // mHasInfo false marks a `Works` that holds only its id.
                    worksInfo.mHasInfo = false;

                    intent = new Intent(context, WorksPlayActivity.class);
                    intent.putExtra("works", worksInfo);//带上作品标识
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                break;
            case 5://跳到充值
                // Recharge needs no payload fields, so this branch always yields an intent.
                intent = new Intent(context, RechargeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                break;
            case 3://方案
                //跳到方案播放页
                intent = new Intent(context, SampleActivity.class);
                Prog prog = new Prog();
                prog.prog_id = resourceId;
                prog.prog_name = name;
                intent.putExtra("prog", prog);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                break;
            case 6://模板
                if(StringUtils.isNotBlank(resourceId)) {
                    VideoTemplate videoTemplate = new VideoTemplate();
                    videoTemplate.id = resourceId;
                    // The template_type value is the only difference between cases 6 ("0") and 7
                    // ("1").
                    videoTemplate.template_type = "0";

                    intent = new Intent(context, VideoDetailActivity.class);
                    intent.putExtra("video_template", videoTemplate);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                break;
            case 7://（视频）模板
                if(StringUtils.isNotBlank(resourceId)) {
                    VideoTemplate videoTemplate = new VideoTemplate();
                    videoTemplate.id = resourceId;
                    videoTemplate.template_type = "1";

                    intent = new Intent(context, VideoDetailActivity.class);
                    intent.putExtra("video_template", videoTemplate);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                break;
        }
        return intent;
    }
}
