/*
 * Stand-in for the app's API server (part of ApiServer): the API method names the app's requests
 * send, answered with the JSON keys the app's parsers read. What the app saves (users and their
 * login, works, drafts, favourites, orders and coin balances, video works, feedback, uploads) is kept
 * in memory; lists are seeded from the data files in stubs/apiserver/data/. Orders are paid only with
 * coins from the user's balance; an Alipay or WeChat order stays unpaid. No SMS is sent: the code is
 * printed and kept (ApiServer.smsCode).
 *
 * Status codes: "0" success, "40003" session token unknown (the app exchanges keys again),
 * "40002" bad sign, "10001" not logged in, "1" any other refusal (message says why).
 */
package apiserver;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

final class ApiMethods {

    static final String OK = "0";
    static final String ERROR = "1";
    static final String NOT_LOGGED_IN = "10001";
    static final String BAD_SIGN = "40002";
    static final String NEED_AUTHORIZE = "40003";

    static final String HOST = "http://m.dubbing.example";
    /** While set (by a test), the audio works the server is making stay unfinished. */
    volatile boolean holdAudioSynthesis;
    /** How long the server takes to finish an audio work (synthesis, or taking in the app's own audio). */
    static final long AUDIO_SYNTH_MILLIS = 3000L;

    /** One call of an API method: its name, the key after it in the path, its data, its uploaded files. */
    static final class Call {
        final String method;
        final String pathKey;
        final JSONObject params;
        final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
        User user;

        Call(String method, String pathKey, JSONObject params) {
            this.method = method;
            this.pathKey = pathKey;
            this.params = params;
        }

        String get(String key) {
            String value = params.getString(key);
            return value == null ? "" : value;
        }

        int getInt(String key, int fallback) {
            try {
                String value = params.getString(key);
                return value == null || value.trim().isEmpty() ? fallback : Integer.parseInt(value.trim());
            } catch (NumberFormatException e) {
                return fallback;
            }
        }

        List<String> getList(String key) {
            List<String> list = new ArrayList<String>();
            Object value = params.get(key);
            if (value instanceof JSONArray) {
                for (Object item : (JSONArray) value) {
                    list.add(String.valueOf(item));
                }
            } else if (value instanceof String && !((String) value).isEmpty()) {
                String text = (String) value;
                if (text.startsWith("[")) {
                    for (Object item : JSON.parseArray(text)) {
                        list.add(String.valueOf(item));
                    }
                } else {
                    for (String item : text.split(",")) {
                        list.add(item.trim());
                    }
                }
            }
            return list;
        }
    }

    /** The answer: status, message, body (the JSON the parser reads). */
    static final class Answer {
        final String status;
        final String message;
        final JSONObject body;

        Answer(String status, String message, JSONObject body) {
            this.status = status;
            this.message = message;
            this.body = body;
        }
    }

    /** A registered user. */
    static final class User {
        String id;
        String phone;
        String password;
        String nickname;
        String token;
        String recommendCode;
        String recommenderId;
        long recommendedAt;
        int coins;
        long vipStart;
        long vipEnd;
        boolean isNew;
        long lastLogin;
        final List<JSONObject> works = new ArrayList<JSONObject>();
        final List<JSONObject> drafts = new ArrayList<JSONObject>();
        final List<JSONObject> favorites = new ArrayList<JSONObject>();
        final List<JSONObject> videoWorks = new ArrayList<JSONObject>();
    }

    private interface Method {
        Answer run(Call call) throws Exception;
    }

    private static final class Refusal extends Exception {
        final String status;

        Refusal(String status, String message) {
            super(message);
            this.status = status;
        }
    }

    private final String dataDir;
    private final Map<String, Method> table = new HashMap<String, Method>();
    private final Random random = new Random();
    private long serial = 1000;

    private final JSONObject config;
    private final JSONArray locations;
    private final JSONArray banners;
    private final JSONArray categories;
    private final JSONArray speakers;
    private final JSONArray sampleWorks;
    private final JSONArray bgmusics;
    private final JSONArray textTemplates;
    private final JSONArray videoTemplates;
    private final JSONArray scenes;
    private final JSONArray tags;
    private final JSONObject prices;

    private final Map<String, User> usersById = new LinkedHashMap<String, User>();
    private final Map<String, String> smsCodes = new HashMap<String, String>();
    private final Map<String, JSONObject> payOrders = new LinkedHashMap<String, JSONObject>();
    private final Map<String, JSONObject> rechargeOrders = new LinkedHashMap<String, JSONObject>();
    private final Map<String, String> ringUrls = new HashMap<String, String>();
    private final List<JSONObject> feedback = new ArrayList<JSONObject>();
    private final List<JSONObject> uploadedMusic = new ArrayList<JSONObject>();
    private final Map<String, byte[]> files = new HashMap<String, byte[]>();

    ApiMethods(String dataDir) throws Exception {
        this.dataDir = dataDir;
        config = (JSONObject) load("config");
        locations = (JSONArray) load("locations");
        banners = (JSONArray) load("banners");
        categories = (JSONArray) load("categories");
        speakers = (JSONArray) load("speakers");
        sampleWorks = (JSONArray) load("works");
        bgmusics = (JSONArray) load("bgmusics");
        textTemplates = (JSONArray) load("text_templates");
        videoTemplates = (JSONArray) load("video_templates");
        scenes = (JSONArray) load("scenes");
        tags = (JSONArray) load("tags");
        prices = (JSONObject) load("prices");
        register();
    }

    private Object load(String name) throws Exception {
        String text = new String(Files.readAllBytes(Paths.get(dataDir, name + ".json")), StandardCharsets.UTF_8);
        return JSON.parse(text);
    }

    long sessionExpire() {
        return config.getLongValue("session_expire");
    }

    synchronized String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    synchronized void grantCoins(String phone, int coins) {
        User user = userByPhone(phone);
        if (user != null) {
            user.coins += coins;
            JSONObject order = newRechargeOrder(user, 4, coins, "0");
            order.put("recharge_status", 1);
            order.put("pay_time", System.currentTimeMillis());
        }
    }

    /**
     * A registered user orders audio works of the text as the app's order path does (works_synth_add,
     * pay_order_gen) and pays each from the coin balance (pay_order_coins_confirm, refused when the balance is
     * short); the works are done.
     */
    synchronized void orderWorks(String phone, String name, String text, int count) {
        User user = userByPhone(phone);
        for (int i = 0; user != null && i < count; i++) {
            try {
                JSONObject info = new JSONObject();
                info.put("speaker_no", "1001");
                info.put("speaker_name", "小燕");
                info.put("speaking_text", text);
                Call add = new Call("works_synth_add", null, new JSONObject());
                add.params.put("synth_infos", new JSONArray(Collections.<Object>singletonList(info)));
                add.user = user;
                String worksId = worksSynthAdd(add).body.getString("temp_works_id");
                JSONObject works = findWorks(user, worksId);
                works.put("works_name", count == 1 ? name : name + (i + 1));
                works.put("synth_end", 0L);
                JSONObject speaker = new JSONObject();
                speaker.put("speaker_id", "1001");
                speaker.put("content", info.getString("speaking_text"));
                Call gen = new Call("pay_order_gen", null, new JSONObject());
                gen.params.put("order_name", works.getString("works_name"));
                gen.params.put("works_id", worksId);
                gen.params.put("works_type", 1);
                gen.params.put("pay_order_speakers", new JSONArray(Collections.<Object>singletonList(speaker)));
                gen.user = user;
                String orderId = payOrderGen(gen).body.getJSONObject("payOrder").getString("id");
                Call pay = new Call("pay_order_coins_confirm", null, new JSONObject());
                pay.params.put("pay_order_id", orderId);
                pay.user = user;
                payOrderCoinsConfirm(pay);
            } catch (Exception e) {
                throw new IllegalStateException(e.getMessage());
            }
        }
    }

    synchronized List<JSONObject> feedback() {
        return new ArrayList<JSONObject>(feedback);
    }

    synchronized void addEntries(String list, JSONArray entries) {
        JSONArray seeded = "works".equals(list) ? sampleWorks : "speakers".equals(list) ? speakers
                : "video_templates".equals(list) ? videoTemplates : null;
        if (seeded == null) {
            throw new IllegalArgumentException("no seeded list " + list);
        }
        seeded.addAll(entries);
    }

    synchronized void latestVersion(String version) {
        config.getJSONObject("app_upgrade").put("latest_version", version);
    }

    synchronized void putFile(String path, byte[] content) {
        files.put(path, content);
    }

    synchronized byte[] getFile(String path) {
        return files.get(path);
    }

    synchronized Answer invoke(Call call) {
        Method method = table.get(call.method);
        if (method == null) {
            ApiServer.log("unknown method " + call.method);
            return new Answer(ERROR, "unknown method " + call.method, null);
        }
        try {
            call.user = userOf(call.params);
            Answer answer = method.run(call);
            ApiServer.log(call.method + " -> " + answer.status);
            return answer;
        } catch (Refusal refusal) {
            ApiServer.log(call.method + " -> " + refusal.status + " " + refusal.getMessage());
            return new Answer(refusal.status, refusal.getMessage(), null);
        } catch (Exception e) {
            ApiServer.log(call.method + " failed: " + e);
            return new Answer(ERROR, String.valueOf(e.getMessage()), null);
        }
    }

    private static Answer ok(JSONObject body) {
        return new Answer(OK, "", body);
    }

    private static JSONObject body() {
        return new JSONObject(true);
    }

    private static Refusal refuse(String message) {
        return new Refusal(ERROR, message);
    }

    /** The user the common params name (uid and token, ParamBuilder.addCommonParams). */
    private User userOf(JSONObject params) {
        User user = usersById.get(params.getString("uid"));
        if (user != null && user.token != null && user.token.equals(params.getString("token"))) {
            return user;
        }
        return null;
    }

    private static User requireUser(Call call) throws Refusal {
        if (call.user == null) {
            throw new Refusal(NOT_LOGGED_IN, "请先登录");
        }
        return call.user;
    }

    private User userByPhone(String phone) {
        for (User user : usersById.values()) {
            if (user.phone.equals(phone)) {
                return user;
            }
        }
        return null;
    }

    private String nextId() {
        return String.valueOf(++serial);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static String newToken() {
        return ApiServer.newSalt();
    }

    // ---------------------------------------------------------------- lists and paging

    private static boolean isBlank(String text) {
        return text == null || text.trim().isEmpty() || "null".equals(text);
    }

    /** Whether item.field equals value, or (for an array field) holds it; a blank value matches all. */
    private static boolean matches(JSONObject item, String field, String value) {
        if (isBlank(value)) {
            return true;
        }
        Object own = item.get(field);
        if (own instanceof JSONArray) {
            for (Object element : (JSONArray) own) {
                if (value.equals(String.valueOf(element))) {
                    return true;
                }
            }
            return false;
        }
        return own != null && value.equals(String.valueOf(own));
    }

    private static List<JSONObject> filter(JSONArray all, String field, String value) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (Object item : all) {
            if (matches((JSONObject) item, field, value)) {
                list.add((JSONObject) item);
            }
        }
        return list;
    }

    private static JSONObject find(JSONArray all, String field, String value) {
        if (isBlank(value)) {
            return null;
        }
        for (Object item : all) {
            if (value.equals(((JSONObject) item).getString(field))) {
                return (JSONObject) item;
            }
        }
        return null;
    }

    /** Puts one page (page_index from 0, page_size) of the list under listKey, with the paging fields. */
    private static JSONObject page(JSONObject body, Call call, List<JSONObject> all, String listKey) {
        int size = call.getInt("page_size", 20);
        if (size <= 0) {
            size = 20;
        }
        int index = Math.max(0, call.getInt("page_index", 0));
        int from = Math.min(all.size(), index * size);
        int to = Math.min(all.size(), from + size);
        body.put(listKey, new ArrayList<JSONObject>(all.subList(from, to)));
        int last = all.isEmpty() ? 0 : (all.size() - 1) / size;
        body.put("total_count", all.size());
        body.put("page_number", index);
        body.put("page_size", size);
        body.put("next_page_number", Math.min(index + 1, last));
        body.put("previous_page_number", Math.max(index - 1, 0));
        body.put("last_page_number", last);
        return body;
    }

    private static JSONObject copy(JSONObject item) {
        return item == null ? null : JSON.parseObject(item.toJSONString());
    }

    // ---------------------------------------------------------------- the table

    private void register() {
        // users and login
        table.put("user_send_sms", this::userSendSms);
        table.put("user_register", this::userRegister);
        table.put("user_login", this::userLogin);
        table.put("user_detail_qry", this::userDetail);
        table.put("user_reset_pwd", this::userResetPwd);
        table.put("user_update_pwd", this::userUpdatePwd);
        table.put("user_wx_login", this::wxLogin);
        table.put("user_wx_info_get", this::wxLogin);
        table.put("user_vip_info", this::userVipInfo);
        table.put("user_data_stat", this::userDataStat);
        table.put("user_bind_recommender", this::userBindRecommender);
        table.put("recharge_recommend_list", this::rechargeRecommendList);
        table.put("comm_qrcode_scanned", call -> ok(body()));
        table.put("feedback", this::feedback);
        // configuration
        table.put("app_base_config", call -> ok(copy(config.getJSONObject("app_base_config"))));
        table.put("app_upgrade", this::appUpgrade);
        table.put("app_cfg_sharing", this::appCfgSharing);
        table.put("app_cfg_synth_server", call -> ok(body().fluentPut("synth_servers", config.getJSONArray("synth_servers"))));
        table.put("location_qry", call -> ok(body().fluentPut("locations", locations)));
        table.put("prog_qry", this::progQry);
        // home screen lists
        table.put("banners_qry", call -> ok(body().fluentPut("banners", filter(banners, "tag", firstOf(call, "tag", "banner_tag", "prog_name")))));
        table.put("category_qry", this::categoryQry);
        table.put("category_qry_by_prog", this::categoryQryByProg);
        table.put("speakers_qry_by_prog", this::speakersQryByProg);
        table.put("speakers_qry_by_categ", this::speakersQryByCateg);
        table.put("speaker_list_qry2", this::speakerList);
        table.put("speaker_qry", this::speakerQry);
        table.put("speaker_works_qry", this::speakerWorksQry);
        table.put("works_qry_by_prog", this::worksQryByProg);
        table.put("works_list_qry2", this::worksList);
        table.put("works_qry", this::worksQry);
        table.put("tag_list_qry2", this::tagList);
        table.put("scene_list_qry2", call -> ok(page(body(), call, filter(scenes, "sceneNo", null), "scenes")));
        table.put("scene_qry2", call -> ok(body().fluentPut("scene", find(scenes, "sceneNo", call.get("scene_no")))));
        table.put("bgmusics_qry_by_categ", this::bgmusicsQry);
        table.put("bgmusic_upload", this::bgmusicUpload);
        table.put("text_template_list_qry2", this::textTemplateList);
        table.put("video_template_list_qry2", this::videoTemplateList2);
        table.put("video_template_list", this::videoTemplateList);
        table.put("video_template_detail", call -> ok(body().fluentPut("template", find(videoTemplates, "id", call.get("template_id")))));
        // prices
        table.put("speaker_price_list", this::speakerPriceList);
        table.put("speaker_price_batch_calc", this::speakerPriceBatchCalc);
        table.put("video_price_list", this::videoPriceList);
        table.put("vip_price_list", call -> ok(body().fluentPut("vipPrices", prices.getJSONArray("vip_prices"))));
        table.put("recharge_template_list", call -> ok(page(body(), call, filter(prices.getJSONArray("recharge_templates"), "id", null), "rechargeTemplates")));
        // synthesis and the user's works
        table.put("text_segment", this::textSegment);
        table.put("comm_aduit_text", this::auditText);
        table.put("works_synth_sign", this::worksSynthSign);
        table.put("works_synth_add", this::worksSynthAdd);
        table.put("works_synth_ret_offline", this::worksSynthRetOffline);
        table.put("free_works_qry", this::freeWorksQry);
        table.put("user_works_qry_list", this::userWorksList);
        table.put("user_works_qry_single", this::userWorksSingle);
        table.put("user_works_delete", this::userWorksDelete);
        table.put("ring_h5_url_gen", this::ringUrlGen);
        table.put("ring_h5_url_get", call -> ok(body().fluentPut("url", ringUrls.get(call.get("gen_id")))));
        // drafts and favourites
        table.put("user_drafts_save", this::draftsSave);
        table.put("user_drafts_list_qry", this::draftsList);
        table.put("user_drafts_del", this::draftsDelete);
        table.put("user_favorite_save", this::favoriteSave);
        table.put("user_favorite_qry", this::favoriteQry);
        table.put("user_favorites_qry_list", this::favoritesList);
        table.put("user_favorites_remove", this::favoritesRemove);
        // video works
        table.put("video_works_img_save", this::videoWorksImgSave);
        table.put("video_works_save", this::videoWorksSave);
        table.put("video_works_list", this::videoWorksList);
        table.put("video_works_detail", this::videoWorksDetail);
        table.put("video_works_delete", this::videoWorksDelete);
        // orders, coins, recharge
        table.put("pay_order_gen", this::payOrderGen);
        table.put("pay_order_coins_confirm", this::payOrderCoinsConfirm);
        table.put("pay_order_detail", this::payOrderDetail);
        table.put("pay_order_list", this::payOrderList);
        table.put("pay_order_qry_message", this::payOrderQryMessage);
        table.put("pay_order_prepayment", this::weixinPrepayInfo);
        table.put("app_weixin_pry_info", this::weixinPrepayInfo);
        table.put("app_alipay_no", this::alipayNo);
        table.put("recharge_order_gen", this::rechargeOrderGen);
        table.put("recharge_order_detail", this::rechargeOrderDetail);
        table.put("recharge_order_list", this::rechargeOrderList);
        table.put("recharge_order_total_coins", call -> ok(body().fluentPut("total", requireUser(call).coins)));
    }

    private static String firstOf(Call call, String... keys) {
        for (String key : keys) {
            if (!isBlank(call.get(key))) {
                return call.get(key);
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- users and login

    private Answer userSendSms(Call call) throws Refusal {
        String phone = call.get("phone");
        if (isBlank(phone)) {
            throw refuse("请输入手机号");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone, code);
        ApiServer.log("SMS code for " + phone + ": " + code);
        return ok(body());
    }

    private void checkSmsCode(String phone, String code) throws Refusal {
        String sent = smsCodes.get(phone);
        if (sent == null || !sent.equals(code)) {
            throw refuse("验证码错误");
        }
        smsCodes.remove(phone);
    }

    private User newUser(String phone, String password) {
        User user = new User();
        user.id = nextId();
        user.phone = phone;
        user.password = password;
        user.isNew = true;
        user.recommendCode = String.format("%06d", random.nextInt(1000000));
        usersById.put(user.id, user);
        int present = config.getIntValue("register_present_coins");
        if (present > 0) {
            user.coins += present;
            JSONObject order = newRechargeOrder(user, 4, present, "0");
            order.put("recharge_status", 1);
            order.put("pay_time", System.currentTimeMillis());
        }
        return user;
    }

    private JSONObject userInfo(User user) {
        JSONObject info = body();
        info.put("id", user.id);
        info.put("phone", user.phone);
        info.put("nickname", user.nickname == null ? "" : user.nickname);
        info.put("poster", "");
        info.put("token", user.token);
        info.put("recommend_code", user.recommendCode);
        info.put("recommend_qrcode_url", "");
        User recommender = user.recommenderId == null ? null : usersById.get(user.recommenderId);
        if (recommender != null) {
            info.put("recommender_id", recommender.id);
            info.put("recommender_phone", recommender.phone);
        }
        info.put("last_login_time", user.lastLogin == 0 ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(user.lastLogin)));
        info.put("u_type", 1);
        info.put("is_new", user.isNew ? 1 : 0);
        return body().fluentPut("userInfo", info);
    }

    private Answer loggedIn(User user) {
        user.token = newToken();
        user.lastLogin = System.currentTimeMillis();
        Answer answer = ok(userInfo(user));
        user.isNew = false;
        return answer;
    }

    private Answer userRegister(Call call) throws Refusal {
        String phone = call.get("phone");
        String password = call.get("pass_word");
        if (isBlank(phone) || isBlank(password)) {
            throw refuse("请输入手机号和密码");
        }
        if (userByPhone(phone) != null) {
            throw refuse("该手机号已注册");
        }
        checkSmsCode(phone, call.get("validate_code"));
        return loggedIn(newUser(phone, password));
    }

    /** With pass_word, or with valid_code (an SMS login also registers a new phone). */
    private Answer userLogin(Call call) throws Refusal {
        String phone = call.get("phone");
        User user = userByPhone(phone);
        if (!isBlank(call.get("pass_word"))) {
            if (user == null || !call.get("pass_word").equals(user.password)) {
                throw refuse("手机号或密码错误");
            }
        } else if (!isBlank(call.get("valid_code"))) {
            checkSmsCode(phone, call.get("valid_code"));
            if (user == null) {
                user = newUser(phone, null);
            }
        } else {
            throw refuse("请输入密码或验证码");
        }
        return loggedIn(user);
    }

    private Answer userDetail(Call call) throws Refusal {
        return ok(userInfo(requireUser(call)));
    }

    private Answer userResetPwd(Call call) throws Refusal {
        User user = userByPhone(call.get("phone"));
        if (user == null) {
            throw refuse("该手机号未注册");
        }
        checkSmsCode(user.phone, call.get("validate_code"));
        user.password = call.get("pass_word");
        return ok(body());
    }

    private Answer userUpdatePwd(Call call) throws Refusal {
        User user = requireUser(call);
        if (user.password != null && !user.password.equals(call.get("source_pwd"))) {
            throw refuse("原密码错误");
        }
        user.password = call.get("new_pwd");
        return ok(body());
    }

    /** WeChat sign-in needs WeChat's own servers: not available here. */
    private Answer wxLogin(Call call) throws Refusal {
        throw refuse("微信登录不可用");
    }

    private Answer userVipInfo(Call call) throws Refusal {
        User user = requireUser(call);
        if (user.vipEnd == 0) {
            // never a VIP: no VIP record (the app takes a record with a uid for a VIP)
            return ok(body());
        }
        JSONObject vip = body();
        vip.put("uid", user.id);
        vip.put("start_at", user.vipStart);
        vip.put("end_at", user.vipEnd);
        return ok(body().fluentPut("userVipInfo", vip));
    }

    private Answer userDataStat(Call call) throws Refusal {
        User user = requireUser(call);
        JSONObject body = body();
        body.put("works_count", user.works.size());
        body.put("fav_count", user.favorites.size());
        body.put("drafts_count", user.drafts.size());
        return ok(body);
    }

    private Answer userBindRecommender(Call call) throws Refusal {
        User user = requireUser(call);
        if (user.recommenderId != null) {
            throw refuse("已绑定推荐人");
        }
        User recommender = null;
        for (User other : usersById.values()) {
            if (call.get("recommender_code").equals(other.recommendCode) || call.get("recommender_code").equals(other.phone)) {
                recommender = other;
            }
        }
        if (recommender == null || recommender == user) {
            throw refuse("推荐码无效");
        }
        user.recommenderId = recommender.id;
        user.recommendedAt = System.currentTimeMillis();
        JSONObject body = body();
        body.put("recommending_award_amount", 0);
        body.put("recommended_award_amount", 0);
        return ok(body);
    }

    private Answer rechargeRecommendList(Call call) throws Refusal {
        User user = requireUser(call);
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (User other : usersById.values()) {
            if (user.id.equals(other.recommenderId)) {
                JSONObject item = body();
                item.put("recommending_user_id", user.id);
                item.put("recommending_user_phone", user.phone);
                item.put("recommending_user_award_amount", 0);
                item.put("recommended_user_id", other.id);
                item.put("recommended_user_phone", other.phone);
                item.put("recommended_user_award_amount", 0);
                item.put("recommended_time", other.recommendedAt);
                list.add(item);
            }
        }
        JSONObject body = page(body(), call, list, "rechargeRecommends");
        body.put("total_coin_amount", 0);
        body.put("total_user_count", list.size());
        return ok(body);
    }

    private Answer feedback(Call call) {
        JSONObject item = body();
        item.put("content", call.get("content"));
        item.put("contacts", call.get("contacts"));
        item.put("user_id", call.user == null ? "" : call.user.id);
        item.put("create_at", now());
        feedback.add(item);
        ApiServer.log("feedback: " + item.toJSONString());
        return ok(body());
    }

    // ---------------------------------------------------------------- configuration and lists

    /**
     * An app older than latest_version (app_upgrade in config.json) is offered it: is_need_upgrade (1 must,
     * 2 may), url, tips and target_version_no; any other needs no update.
     */
    private Answer appUpgrade(Call call) {
        JSONObject upgrade = copy(config.getJSONObject("app_upgrade"));
        String latest = (String) upgrade.remove("latest_version");
        String[] own = call.get("app_version").split("\\.");
        String[] newest = latest.split("\\.");
        int diff = 0;
        for (int i = 0; diff == 0 && i < Math.max(own.length, newest.length); i++) {
            diff = versionPart(own, i) - versionPart(newest, i);
        }
        if (diff >= 0) {
            return ok(body().fluentPut("is_need_upgrade", "0"));
        }
        upgrade.put("target_version_no", latest);
        return ok(upgrade);
    }

    private static int versionPart(String[] parts, int i) {
        return i < parts.length && parts[i].matches("\\d{1,9}") ? Integer.parseInt(parts[i]) : 0;
    }

    private Answer appCfgSharing(Call call) {
        return ok(body().fluentPut("sharingContents",
                filter(config.getJSONArray("sharing_contents"), "content_type", call.get("content_type"))));
    }

    private Answer progQry(Call call) {
        List<JSONObject> progs = new ArrayList<JSONObject>();
        for (Object item : locations) {
            JSONObject prog = ((JSONObject) item).getJSONObject("prog");
            if (matches(prog, "prog_id", call.get("prog_no"))) {
                progs.add(prog);
            }
        }
        return ok(body().fluentPut("progs", progs));
    }

    private Answer categoryQry(Call call) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject category : filter(categories, "categ_type", call.get("categ_type"))) {
            if (matches(category, "parent_id", call.get("parent_id"))) {
                list.add(category);
            }
        }
        return ok(body().fluentPut("categories", list));
    }

    private Answer categoryQryByProg(Call call) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (Object item : categories) {
            JSONObject category = (JSONObject) item;
            if (category.containsKey("prog_no") && matches(category, "prog_no", call.get("prog_no"))) {
                list.add(category);
            }
        }
        return ok(body().fluentPut("categories", list));
    }

    private Answer speakersQryByProg(Call call) {
        return ok(body().fluentPut("speakers", filter(speakers, "progs", call.get("prog_no"))));
    }

    /**
     * Speakers of a type (1 virtual, 2 real; 0 or none: all), a tag (tag, scene or category name,
     * or category id) and, when is_vip is given, of that VIP flag.
     */
    private List<JSONObject> speakersOf(Call call) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        int type = call.getInt("speaker_type", 0);
        String tag = firstOf(call, "tag", "category_id");
        for (Object item : speakers) {
            JSONObject speaker = (JSONObject) item;
            if ((type <= 0 || speaker.getIntValue("speaker_type") == type)
                    && matches(speaker, "is_vip", call.get("is_vip"))
                    && (matches(speaker, "tags", tag) || matches(speaker, "category_id", tag))) {
                list.add(speaker);
            }
        }
        return list;
    }

    private Answer speakersQryByCateg(Call call) {
        return ok(page(body(), call, speakersOf(call), "speakers"));
    }

    private Answer speakerList(Call call) {
        return ok(page(body(), call, speakersOf(call), "speakers"));
    }

    private Answer speakerQry(Call call) {
        return ok(body().fluentPut("speaker", find(speakers, "speaker_no", firstOf(call, "speaker_no", "scene_flag"))));
    }

    private Answer speakerWorksQry(Call call) {
        return ok(page(body(), call, filter(sampleWorks, "speaker_no", call.get("speaker_no")), "works"));
    }

    private Answer worksQryByProg(Call call) {
        JSONObject body = page(body(), call, filter(sampleWorks, "progs", call.get("prog_no")), "works");
        body.put("total_works_count", body.get("total_count"));
        if ("1".equals(call.get("need_banners"))) {
            JSONObject prog = null;
            for (Object item : locations) {
                if (call.get("prog_no").equals(((JSONObject) item).getJSONObject("prog").getString("prog_id"))) {
                    prog = ((JSONObject) item).getJSONObject("prog");
                }
            }
            body.put("banners", prog == null ? new ArrayList<JSONObject>() : filter(banners, "tag", prog.getString("prog_name")));
        }
        return ok(body);
    }

    private Answer worksList(Call call) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject works : filter(sampleWorks, "tags", call.get("tag"))) {
            if (matches(works, "speaker_type", call.get("speaker_type"))) {
                list.add(works);
            }
        }
        return ok(page(body(), call, list, "works"));
    }

    private Answer worksQry(Call call) throws Refusal {
        JSONObject works = find(sampleWorks, "works_id", call.get("works_id"));
        if (works == null) {
            throw refuse("作品不存在");
        }
        return ok(body().fluentPut("works", works));
    }

    private Answer tagList(Call call) {
        return ok(page(body(), call, filter(tags, "tagType", call.get("tag_type")), "tags"));
    }

    private Answer bgmusicsQry(Call call) {
        List<JSONObject> list = filter(bgmusics, "tags", firstOf(call, "tag", "category_id"));
        return ok(page(body(), call, list, "bgmusics"));
    }

    private Answer bgmusicUpload(Call call) {
        JSONObject music = body();
        music.put("music_id", nextId());
        music.put("music_name", call.get("music_name"));
        music.put("audio_url", firstOf(call, "audio_url", "url"));
        music.put("audio_duration", call.getInt("audio_duration", 0));
        music.put("md5", call.get("md5"));
        music.put("author", firstOf(call, "author", "user_name"));
        music.put("ext_field", call.get("ext_field"));
        uploadedMusic.add(music);
        return ok(body().fluentPut("url", music.getString("audio_url")));
    }

    private Answer textTemplateList(Call call) {
        return ok(page(body(), call, filter(textTemplates, "tags", call.get("tag")), "textTemplates"));
    }

    private Answer videoTemplateList2(Call call) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject template : filter(videoTemplates, "tags", call.get("tag"))) {
            if (matches(template, "video_type", call.get("video_type"))) {
                list.add(withoutMaterials(template));
            }
        }
        return ok(page(body(), call, list, "videoTemplates"));
    }

    private Answer videoTemplateList(Call call) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject template : filter(videoTemplates, "progs", call.get("prog_no"))) {
            list.add(withoutMaterials(template));
        }
        return ok(page(body(), call, list, "templates"));
    }

    /** A template as the lists carry it: its materials come only with its detail (video_template_detail). */
    private static JSONObject withoutMaterials(JSONObject template) {
        JSONObject brief = new JSONObject(true);
        brief.putAll(template);
        brief.remove("materials");
        return brief;
    }

    // ---------------------------------------------------------------- prices

    /** Price tiers of a speaker (by speaker_no; the tiers of speaker_id "*" stand for any other). */
    private List<JSONObject> speakerTiers(String speakerNo) {
        List<JSONObject> own = filter(prices.getJSONArray("speaker_prices"), "speaker_id", speakerNo);
        if (isBlank(speakerNo) || own.isEmpty()) {
            own = filter(prices.getJSONArray("speaker_prices"), "speaker_id", "*");
        }
        List<JSONObject> tiers = new ArrayList<JSONObject>();
        for (JSONObject tier : own) {
            JSONObject copy = copy(tier);
            copy.put("speaker_id", isBlank(speakerNo) ? tier.getString("speaker_id") : speakerNo);
            tiers.add(copy);
        }
        return tiers;
    }

    /** The tier whose min_num..max_num holds the word count (the last tier past its end). */
    private JSONObject tierFor(String speakerNo, int words) {
        List<JSONObject> tiers = speakerTiers(speakerNo);
        for (JSONObject tier : tiers) {
            if (words >= tier.getIntValue("min_num") && words <= tier.getIntValue("max_num")) {
                return tier;
            }
        }
        return tiers.isEmpty() ? null : tiers.get(tiers.size() - 1);
    }

    private Answer speakerPriceList(Call call) {
        return ok(page(body(), call, speakerTiers(call.get("speaker_id")), "speakerPrices"));
    }

    private Answer speakerPriceBatchCalc(Call call) {
        int words = firstOf(call, "works_text", "text") == null ? 0 : firstOf(call, "works_text", "text").length();
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (String speakerNo : call.getList("speaker_nos")) {
            JSONObject tier = tierFor(speakerNo, words);
            if (tier != null) {
                list.add(tier);
            }
        }
        return ok(body().fluentPut("speakerPrices", list));
    }

    private Answer videoPriceList(Call call) {
        // a template's own levels (video_tpl_id) stand instead of the general ones
        List<JSONObject> own = new ArrayList<JSONObject>();
        List<JSONObject> general = new ArrayList<JSONObject>();
        for (Object item : prices.getJSONArray("video_prices")) {
            if (!((JSONObject) item).containsKey("video_tpl_id")) {
                general.add((JSONObject) item);
            } else if (!isBlank(call.get("video_tpl_id")) && matches((JSONObject) item, "video_tpl_id", call.get("video_tpl_id"))) {
                own.add((JSONObject) item);
            }
        }
        return ok(page(body(), call, own.isEmpty() ? general : own, "videoPrices"));
    }

    // ---------------------------------------------------------------- synthesis and the user's works

    /** Splits the text at sentence ends into lines of at most line_len characters. */
    private Answer textSegment(Call call) {
        String text = call.get("text");
        int lineLength = Math.max(1, call.getInt("line_len", 50));
        List<String> segments = new ArrayList<String>();
        StringBuilder line = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            line.append(c);
            boolean end = "。！？；!?;\n".indexOf(c) >= 0;
            if (end || line.length() >= lineLength) {
                if (line.toString().trim().length() > 0) {
                    segments.add(line.toString().trim());
                }
                line.setLength(0);
            }
        }
        if (line.toString().trim().length() > 0) {
            segments.add(line.toString().trim());
        }
        return ok(body().fluentPut("segments", segments));
    }

    /** Text audit against the sensitive words of config.json. */
    private Answer auditText(Call call) {
        String text = call.get("text");
        List<String> words = new ArrayList<String>();
        JSONArray details = new JSONArray();
        JSONArray sensitive = config.getJSONArray("sensitive_words");
        if (sensitive != null) {
            for (Object item : sensitive) {
                JSONObject word = (JSONObject) item;
                if (text.contains(word.getString("text"))) {
                    words.add(word.getString("text"));
                    details.add(word);
                }
            }
        }
        JSONObject body = body();
        // 0: the text holds sensitive words (the app then warns); 1: it passed
        body.put("audit_ret", words.isEmpty() ? 1 : 0);
        body.put("audit_ret_desc", words.isEmpty() ? "" : "含敏感词");
        body.put("senstive_words", words);
        body.put("senstive_words_detail", details.toJSONString());
        return ok(body);
    }

    private Answer worksSynthSign(Call call) {
        String time = String.valueOf(System.currentTimeMillis());
        JSONObject body = body();
        body.put("sign_text", Protocol.md5(call.get("synth_text_hash_code") + time));
        body.put("time_stamp", time);
        return ok(body);
    }

    /**
     * A work from synth_infos; the stand-in's "synthesis" is done at once: each portion's text is spoken as the
     * synthesis server speaks it (ApiServer.speak), and the work's audio, served under /audio/works/, is the
     * portions' audio in turn. Durations in milliseconds; a portion's is where it ends in the work's audio (as
     * MultiAnchorTextView reads it).
     */
    private Answer worksSynthAdd(Call call) throws Exception {
        User user = requireUser(call);
        JSONArray infos = call.params.getJSONArray("synth_infos");
        if (infos == null || infos.isEmpty()) {
            throw refuse("合成信息为空");
        }
        JSONObject first = infos.getJSONObject(0);
        String id = nextId();
        String audioPath = "/audio/works/" + id + ".mp3";
        ByteArrayOutputStream audio = new ByteArrayOutputStream();
        long millis = 0;
        StringBuilder text = new StringBuilder();
        JSONArray portions = new JSONArray();
        for (int i = 0; i < infos.size(); i++) {
            JSONObject info = infos.getJSONObject(i);
            String spoken = info.getString("speaking_text") == null ? "" : info.getString("speaking_text");
            text.append(spoken);
            byte[] portionAudio = ApiServer.speak(spoken);
            audio.write(portionAudio);
            millis += ApiServer.mp3Millis(portionAudio);
            JSONObject portion = body();
            portion.put("portion_index", i);
            portion.put("speaker_no", info.getString("speaker_no"));
            portion.put("text_content", info.getString("speaking_text"));
            portion.put("audio_url", HOST + audioPath);
            portion.put("audio_duration", millis);
            portions.add(portion);
        }
        files.put(audioPath, audio.toByteArray());
        JSONObject speaker = find(speakers, "speaker_no", first.getString("speaker_no"));
        JSONObject music = find(bgmusics, "music_id", first.getString("bgmusic_no"));
        JSONObject works = body();
        works.put("id", id);
        works.put("works_name", text.length() > 10 ? text.substring(0, 10) : text.toString());
        for (JSONObject draft : user.drafts) {
            // the work of a saved draft keeps the draft's name
            if (draft.getString("drafts_id").equals(call.get("draft_id")) && !isBlank(draft.getString("work_name"))) {
                works.put("works_name", draft.getString("work_name"));
            }
        }
        works.put("works_type", call.getInt("works_type", 1));
        works.put("user_id", user.id);
        works.put("works_text", text.toString());
        works.put("audio_url", HOST + audioPath);
        works.put("auido_size", audio.size());
        works.put("audio_duration", millis);
        works.put("img_url", speaker == null ? "" : speaker.getString("img_url"));
        works.put("speaker_no", first.getString("speaker_no"));
        works.put("speaker_name", speaker == null ? first.getString("speaker_name") : speaker.getString("speaker_name"));
        works.put("speaker_url", speaker == null ? "" : speaker.getString("img_url"));
        works.put("speaker_type", speaker == null ? 1 : speaker.getIntValue("speaker_type"));
        works.put("bgmusic_no", first.getString("bgmusic_no"));
        works.put("bgmusic_name", music == null ? first.getString("bgmusic_name") : music.getString("music_name"));
        works.put("bgmusic_url", music == null ? "" : music.getString("audio_url"));
        works.put("has_multi_speaker", infos.size() > 1 ? "1" : "0");
        works.put("works_text_portion", portions);
        works.put("labels", new JSONArray());
        // the server's synthesis of the work takes a moment (settleSynthesis)
        works.put("synth_stauts", 2);
        works.put("synth_end", System.currentTimeMillis() + AUDIO_SYNTH_MILLIS);
        works.put("fee_status", 0);
        works.put("export_status", 0);
        works.put("scene_no", call.getInt("scene_no", 0));
        works.put("create_at", System.currentTimeMillis());
        works.put("sensitive_exist", 0);
        works.put("sensitive_checked", 1);
        works.put("sensitive_words_detail", new JSONArray());
        user.works.add(0, works);
        String draftId = call.get("draft_id");
        if (!isBlank(draftId)) {
            removeById(user.drafts, "drafts_id", Collections.singletonList(draftId));
        }
        return ok(body().fluentPut("temp_works_id", works.getString("id")));
    }

    private Answer worksSynthRetOffline(Call call) throws Refusal {
        JSONObject works = findWorks(requireUser(call), call.get("works_id"));
        works.put("audio_url", call.get("audio_url"));
        works.put("audio_duration", call.getInt("audio_duration", 0));
        works.put("bgmusic_url", call.get("bgmusic_url"));
        // the uploaded audio is taken in: the work is done a moment later
        works.put("synth_stauts", 2);
        works.put("synth_end", System.currentTimeMillis() + AUDIO_SYNTH_MILLIS);
        return ok(body());
    }

    private JSONObject findWorks(User user, String worksId) throws Refusal {
        for (JSONObject works : user.works) {
            if (works.getString("id").equals(worksId)) {
                return works;
            }
        }
        throw refuse("作品不存在");
    }

    private Answer freeWorksQry(Call call) throws Refusal {
        User user = requireUser(call);
        int free = config.getIntValue("free_works_count");
        for (JSONObject order : payOrders.values()) {
            if (user.id.equals(order.getString("user_id")) && order.getIntValue("pay_type") == 4) {
                free--;
            }
        }
        return ok(body().fluentPut("count", Math.max(0, free)));
    }

    /**
     * An audio work is synthesising (synth_stauts 2, with its percent and remaining seconds) until its synth_end,
     * then done (1). (0 is a failed synthesis.)
     */
    private void settleAudioSynthesis(JSONObject works) {
        if (works.getIntValue("synth_stauts") != 2 || holdAudioSynthesis) {
            return;
        }
        long left = works.getLongValue("synth_end") - System.currentTimeMillis();
        if (left <= 0) {
            works.put("synth_stauts", 1);
        }
        works.put("percent", Math.max(0, Math.min(100, (int) (100 - left * 100 / AUDIO_SYNTH_MILLIS))));
        works.put("remaining_time", Math.max(0, (left + 999) / 1000));
    }

    private Answer userWorksList(Call call) throws Refusal {
        User user = requireUser(call);
        List<JSONObject> list = new ArrayList<JSONObject>();
        int type = call.getInt("speaker_type", 0);
        for (JSONObject works : user.works) {
            settleAudioSynthesis(works);
            if (type <= 0 || works.getIntValue("speaker_type") == type) {
                list.add(works);
            }
        }
        JSONObject body = page(body(), call, list, "userWorksList");
        if ("0".equals(call.get("need_data_list"))) {
            body.remove("userWorksList");
        }
        return ok(body);
    }

    private Answer userWorksSingle(Call call) throws Refusal {
        JSONObject works = findWorks(requireUser(call), call.get("works_id"));
        settleAudioSynthesis(works);
        JSONObject body = body();
        body.put("user_works", works);
        body.put("percent", works.getIntValue("synth_stauts") == 1 ? 100 : works.getIntValue("percent"));
        body.put("remaining_time", works.getIntValue("synth_stauts") == 1 ? 0 : works.getIntValue("remaining_time"));
        return ok(body);
    }

    private Answer userWorksDelete(Call call) throws Refusal {
        removeById(requireUser(call).works, "id", call.getList("works_ids"));
        return ok(body());
    }

    private Answer ringUrlGen(Call call) throws Refusal {
        JSONObject works = findWorks(requireUser(call), call.get("works_id"));
        String genId = nextId();
        ringUrls.put(genId, works.getString("audio_url"));
        return ok(body().fluentPut("gen_id", genId));
    }

    private static void removeById(List<JSONObject> list, String field, List<String> ids) {
        for (Iterator<JSONObject> it = list.iterator(); it.hasNext();) {
            if (ids.contains(it.next().getString(field))) {
                it.remove();
            }
        }
    }

    // ---------------------------------------------------------------- drafts and favourites

    private Answer draftsSave(Call call) throws Refusal {
        User user = requireUser(call);
        JSONObject draft = null;
        String draftId = call.get("drafts_id");
        for (JSONObject own : user.drafts) {
            if (own.getString("drafts_id").equals(draftId)) {
                draft = own;
            }
        }
        if (draft == null) {
            draft = body();
            draft.put("drafts_id", nextId());
            draft.put("user_id", user.id);
            user.drafts.add(0, draft);
        }
        draft.put("drafts_type", call.getInt("drafts_type", 2));
        draft.put("work_name", call.get("work_name"));
        draft.put("works_text", call.get("works_text"));
        draft.put("update_at", System.currentTimeMillis());
        JSONObject speaker = find(speakers, "speaker_no", call.get("speaker_no"));
        draft.put("speaker_no", call.get("speaker_no"));
        draft.put("speaker_name", speaker == null ? "" : speaker.getString("speaker_name"));
        draft.put("speaker_url", speaker == null ? "" : speaker.getString("img_url"));
        JSONObject music = find(bgmusics, "music_id", call.get("bgmusic_no"));
        draft.put("bgmusic_no", call.get("bgmusic_no"));
        draft.put("bgmusic_name", music == null ? "" : music.getString("music_name"));
        draft.put("bgmusic_url", music == null ? "" : music.getString("audio_url"));
        JSONObject scene = find(scenes, "sceneNo", call.get("scene_no"));
        draft.put("scene_no", call.getInt("scene_no", 0));
        draft.put("scene_name", scene == null ? "" : scene.getString("sceneName"));
        draft.put("scene_url", scene == null ? "" : scene.getString("icon"));
        return ok(body().fluentPut("drafts_id", draft.getString("drafts_id")));
    }

    private Answer draftsList(Call call) throws Refusal {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject draft : requireUser(call).drafts) {
            if (matches(draft, "drafts_type", call.get("drafts_type"))) {
                list.add(draft);
            }
        }
        return ok(page(body(), call, list, "userDrafts"));
    }

    private Answer draftsDelete(Call call) throws Refusal {
        removeById(requireUser(call).drafts, "drafts_id", call.getList("drafts_ids"));
        return ok(body());
    }

    private JSONObject favoriteOf(User user, String worksId) {
        for (JSONObject favorite : user.favorites) {
            if (favorite.getString("works_id").equals(worksId)) {
                return favorite;
            }
        }
        return null;
    }

    private Answer favoriteSave(Call call) throws Refusal {
        User user = requireUser(call);
        String worksId = call.get("works_id");
        if (find(sampleWorks, "works_id", worksId) == null) {
            throw refuse("作品不存在");
        }
        if (favoriteOf(user, worksId) == null) {
            JSONObject favorite = body();
            favorite.put("id", nextId());
            favorite.put("user_id", user.id);
            favorite.put("works_id", worksId);
            favorite.put("channel_no", "");
            favorite.put("create_at", now());
            favorite.put("update_at", now());
            user.favorites.add(0, favorite);
        }
        return ok(body());
    }

    private JSONObject withWorks(JSONObject favorite, boolean needWorks) {
        JSONObject item = copy(favorite);
        if (needWorks) {
            item.put("works", find(sampleWorks, "works_id", favorite.getString("works_id")));
        }
        return item;
    }

    private Answer favoriteQry(Call call) throws Refusal {
        JSONObject favorite = favoriteOf(requireUser(call), call.get("works_id"));
        JSONObject body = body();
        body.put("exists", favorite == null ? "false" : "true");
        if (favorite != null) {
            body.put("favorites", withWorks(favorite, call.getInt("need_works", 0) == 1));
        }
        return ok(body);
    }

    private Answer favoritesList(Call call) throws Refusal {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject favorite : requireUser(call).favorites) {
            list.add(withWorks(favorite, call.getInt("need_works", 1) == 1));
        }
        JSONObject body = page(body(), call, list, "favoritesList");
        if ("0".equals(call.get("need_data_list"))) {
            body.remove("favoritesList");
        }
        return ok(body);
    }

    private Answer favoritesRemove(Call call) throws Refusal {
        removeById(requireUser(call).favorites, "works_id", call.getList("works_ids"));
        return ok(body());
    }

    // ---------------------------------------------------------------- video works

    /** Multipart "files" of video_works_img_save/file: kept and served under /upload/. */
    private Answer videoWorksImgSave(Call call) throws Refusal {
        requireUser(call);
        List<String> urls = new ArrayList<String>();
        for (Map.Entry<String, byte[]> file : call.files.entrySet()) {
            String path = "/upload/" + nextId() + "_" + file.getKey().replaceAll("[^A-Za-z0-9._-]", "_");
            files.put(path, file.getValue());
            urls.add(HOST + path);
        }
        if (urls.isEmpty()) {
            throw refuse("没有上传文件");
        }
        JSONObject body = body();
        body.put("img_url", urls.get(0));
        body.put("urls", urls);
        return ok(body);
    }

    private Answer videoWorksSave(Call call) throws Refusal {
        User user = requireUser(call);
        JSONObject template = find(videoTemplates, "id", call.get("template_id"));
        JSONObject works = body();
        works.put("id", nextId());
        works.put("user_id", user.id);
        works.put("name", call.get("name"));
        works.put("speaker_no", call.get("speaker_no"));
        works.put("speaker_name", call.get("speaker_name"));
        works.put("template_id", call.get("template_id"));
        works.put("materials", call.params.containsKey("materials") ? String.valueOf(call.params.get("materials")) : "[]");
        works.put("bgmusic_id", call.get("bgmusic_id"));
        works.put("description", call.get("description"));
        works.put("resolution", call.get("resolution"));
        works.put("type", call.getInt("template_type", 0));
        // the app makes the video of a template_type 1 template itself and uploads it: done. The video of a
        // template_type 0 template is made here, once its order is paid: until then not started (-1)
        works.put("synth_status", call.getInt("template_type", 0) == 0 ? -1 : 1);
        works.put("idle_synth", 0);
        works.put("created_at", System.currentTimeMillis());
        works.put("thumb_url", !isBlank(call.get("video_thumb_url")) ? call.get("video_thumb_url")
                : template == null ? "" : template.getString("thumb_url"));
        works.put("video_url", !isBlank(call.get("video_url")) ? call.get("video_url")
                : template == null ? "" : template.getString("video_url"));
        works.put("video_duration", call.getInt("video_duration", template == null ? 0 : template.getIntValue("video_duration")));
        works.put("synth_duration_left", 0);
        works.put("sensitive_exist", 0);
        user.videoWorks.add(0, works);
        JSONObject body = body();
        body.put("works_id", works.getString("id"));
        body.put("id", works.getString("id"));
        return ok(body);
    }

    private Answer videoWorksList(Call call) throws Refusal {
        for (JSONObject works : requireUser(call).videoWorks) {
            settleSynthesis(works);
        }
        return ok(page(body(), call, requireUser(call).videoWorks, "workses"));
    }

    /**
     * A paid video work the server makes: synthesising (0) for the template's synth_duration seconds, then done
     * (1) with its video, which (like the app's own video tools here) has no frames.
     */
    private void settleSynthesis(JSONObject works) {
        if (works.getIntValue("synth_status") != 0) {
            return;
        }
        long left = works.getLongValue("synth_end") - System.currentTimeMillis();
        works.put("synth_duration_left", Math.max(0, left / 1000));
        if (left <= 0) {
            String path = "/video/works/" + works.getString("id") + ".mp4";
            files.put(path, new byte[0]);
            works.put("video_url", HOST + path);
            works.put("synth_status", 1);
        }
    }

    /** For a test: the user's video works being made are done now. */
    synchronized void finishVideoSynthesis(String phone) {
        User user = userByPhone(phone);
        if (user != null) {
            for (JSONObject works : user.videoWorks) {
                if (works.getIntValue("synth_status") == 0) {
                    works.put("synth_end", System.currentTimeMillis());
                }
            }
        }
    }

    private Answer videoWorksDetail(Call call) throws Refusal {
        for (JSONObject works : requireUser(call).videoWorks) {
            settleSynthesis(works);
            if (works.getString("id").equals(call.get("works_id"))) {
                return ok(body().fluentPut("works", works));
            }
        }
        throw refuse("作品不存在");
    }

    private Answer videoWorksDelete(Call call) throws Refusal {
        removeById(requireUser(call).videoWorks, "id", call.getList("works_ids"));
        return ok(body());
    }

    // ---------------------------------------------------------------- orders, coins, recharge

    /** An order for a work (its speakers' price tiers), a video template (price level) or VIP (works_type 5). */
    private Answer payOrderGen(Call call) throws Refusal {
        User user = requireUser(call);
        int worksType = call.getInt("works_type", 0);
        int amount = 0;
        int words = 0;
        JSONArray orderSpeakers = new JSONArray();
        if (worksType == 5) {
            JSONObject vip = find(prices.getJSONArray("vip_prices"), "id", call.get("works_id"));
            if (vip == null) {
                throw refuse("VIP价格不存在");
            }
            amount = vip.getIntValue("real_amount");
        } else if (!isBlank(call.get("video_tpl_id"))) {
            JSONObject level = find(prices.getJSONArray("video_prices"), "id", call.get("level"));
            if (level == null) {
                throw refuse("视频价格不存在");
            }
            // gen_type 2: made in idle time, at the level's idle price
            amount = level.getIntValue(call.getInt("gen_type", 1) == 2 ? "discount_amount" : "real_amount");
        } else {
            JSONArray speakersOfOrder = call.params.getJSONArray("pay_order_speakers");
            if (speakersOfOrder != null) {
                for (int i = 0; i < speakersOfOrder.size(); i++) {
                    JSONObject item = speakersOfOrder.getJSONObject(i);
                    int count = item.getIntValue("total_words");
                    if (count <= 0 && item.getString("content") != null) {
                        count = item.getString("content").length();
                    }
                    JSONObject tier = tierFor(item.getString("speaker_id"), count);
                    amount += tier == null ? 0 : tier.getIntValue("real_amount");
                    words += count;
                    item.put("total_words", count);
                    orderSpeakers.add(item);
                }
            }
        }
        JSONObject order = body();
        order.put("id", nextId());
        order.put("order_no", "PO" + order.getString("id") + System.currentTimeMillis());
        order.put("sn", call.get("sn"));
        order.put("order_name", call.get("order_name"));
        order.put("user_id", user.id);
        order.put("works_id", call.get("works_id"));
        order.put("works_type", worksType);
        order.put("gen_type", call.get("gen_type"));
        order.put("source_type", call.get("source_type"));
        order.put("video_tpl_id", call.get("video_tpl_id"));
        order.put("source_amount", amount);
        order.put("real_amount", amount);
        order.put("pay_amount", 0);
        order.put("total_words", words);
        order.put("scene_no", call.getInt("scene_no", 0));
        order.put("pay_type", call.getInt("pay_type", 0));
        order.put("order_status", 0);
        order.put("create_at", now());
        order.put("is_ring", 0);
        payOrders.put(order.getString("id"), order);
        JSONArray discounts = new JSONArray();
        if (amount <= 0) {
            // nothing to pay: a free order (pay_type 4)
            order.put("pay_type", 4);
            paid(user, order);
        } else {
            // what the order costs in coins (discount_source 3), nothing off: the pay page holds it against the
            // user's balance and offers a recharge when it falls short
            JSONObject coins = body();
            coins.put("discount", "1");
            coins.put("amount", amount);
            coins.put("discount_source", 3);
            coins.put("pay_amount", amount);
            discounts.add(coins);
        }
        JSONObject body = body();
        body.put("payOrder", order);
        body.put("payOrderSpeakers", orderSpeakers);
        body.put("payDiscounts", discounts);
        return ok(body);
    }

    /** What a paid order gives: the work is paid for, or VIP time is added. */
    private void paid(User user, JSONObject order) {
        order.put("order_status", 1);
        order.put("pay_amount", order.getIntValue("real_amount"));
        order.put("pay_time", System.currentTimeMillis());
        order.put("pay_no", "PN" + order.getString("id"));
        if (order.getIntValue("works_type") == 5) {
            JSONObject vip = find(prices.getJSONArray("vip_prices"), "id", order.getString("works_id"));
            long days = vip == null ? 0 : vip.getIntValue("vip_time") + vip.getIntValue("send_time");
            long start = Math.max(System.currentTimeMillis(), user.vipEnd);
            if (user.vipEnd < System.currentTimeMillis()) {
                user.vipStart = System.currentTimeMillis();
            }
            user.vipEnd = start + days * 24L * 3600L * 1000L;
            return;
        }
        for (JSONObject works : user.works) {
            if (works.getString("id").equals(order.getString("works_id"))) {
                works.put("fee_status", 1);
                works.put("order_id", order.getString("id"));
                works.put("pay_amount", order.getIntValue("real_amount"));
            }
        }
        for (JSONObject works : user.videoWorks) {
            if (works.getString("id").equals(order.getString("works_id"))) {
                works.put("order_id", order.getString("id"));
                if (works.getIntValue("synth_status") == -1) {
                    // paid: the server starts making the video
                    JSONObject template = find(videoTemplates, "id", works.getString("template_id"));
                    long seconds = template == null ? 0 : template.getLongValue("synth_duration");
                    works.put("synth_status", 0);
                    works.put("synth_end", System.currentTimeMillis() + seconds * 1000L);
                    works.put("synth_duration_left", seconds);
                }
            }
        }
    }

    private JSONObject ownOrder(Map<String, JSONObject> orders, User user, String id) throws Refusal {
        JSONObject order = orders.get(id);
        if (order == null || !user.id.equals(order.getString("user_id"))) {
            throw refuse("订单不存在");
        }
        return order;
    }

    /** Pays an order from the user's coin balance. */
    private Answer payOrderCoinsConfirm(Call call) throws Refusal {
        User user = requireUser(call);
        JSONObject order = ownOrder(payOrders, user, call.get("pay_order_id"));
        if (order.getIntValue("order_status") != 1) {
            int amount = order.getIntValue("real_amount");
            if (user.coins < amount) {
                throw refuse("声币余额不足");
            }
            user.coins -= amount;
            order.put("pay_type", 3);
            paid(user, order);
        }
        return ok(body().fluentPut("payOrder", order));
    }

    private Answer payOrderDetail(Call call) throws Refusal {
        return ok(body().fluentPut("payOrder", ownOrder(payOrders, requireUser(call), call.get("pay_order_id"))));
    }

    private Answer payOrderList(Call call) throws Refusal {
        User user = requireUser(call);
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject order : payOrders.values()) {
            if (user.id.equals(order.getString("user_id")) && matches(order, "order_status", call.get("order_status"))) {
                list.add(0, order);
            }
        }
        return ok(page(body(), call, list, "payOrders"));
    }

    /**
     * The app asks the server to check an Alipay/WeChat payment with the platform. Nothing is ever
     * paid through them here: the request is taken and the order stays unpaid.
     */
    private Answer payOrderQryMessage(Call call) throws Refusal {
        requireUser(call);
        return ok(body());
    }

    /** WeChat prepay data for the WeChat stand-in (which never pays). */
    private Answer weixinPrepayInfo(Call call) throws Refusal {
        requireUser(call);
        JSONObject info = body();
        // Unlike WeChat Pay, whose app payment request needs a real merchant app id, a partner id
        // and a non-empty signature, these are fixed placeholder values and an empty signature, so
        // they only fill the app's parser and cannot start a payment.
        info.put("app_id", "stand-in");
        info.put("partner_id", "stand-in");
        info.put("prepay_id", "prepay-" + call.get("target"));
        info.put("nonce", ApiServer.newSalt());
        info.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        info.put("package_string", "Sign=WXPay");
        info.put("signature", "");
        return ok(body().fluentPut("appWeiXinPayInfo", info));
    }

    /** Alipay order string for the Alipay stand-in (which never pays). */
    private Answer alipayNo(Call call) throws Refusal {
        requireUser(call);
        // Unlike an Alipay order string, which carries sign and sign_type fields and URL-encoded
        // values, this joins the raw request values with no signature, so the Alipay SDK could not
        // pay it.
        String order = "out_trade_no=" + call.get("out_trade_no") + "&subject=" + call.get("subject")
                + "&body=" + call.get("body") + "&target_id=" + call.get("target_id");
        return ok(body().fluentPut("app_alipay_no", order));
    }

    private JSONObject newRechargeOrder(User user, int payType, int coins, String amount) {
        JSONObject order = body();
        order.put("id", nextId());
        order.put("recharge_no", "RO" + order.getString("id") + System.currentTimeMillis());
        order.put("user_id", user.id);
        order.put("pay_type", payType);
        order.put("source_amount", amount);
        order.put("real_amount", amount);
        order.put("pay_amount", "0");
        order.put("coins", coins);
        order.put("surplus_coins", String.valueOf(user.coins));
        order.put("recharge_status", 0);
        order.put("create_at", System.currentTimeMillis());
        order.put("status_at", 1);
        rechargeOrders.put(order.getString("id"), order);
        return order;
    }

    /** A recharge through Alipay or WeChat: the order is made and stays unpaid. */
    private Answer rechargeOrderGen(Call call) throws Refusal {
        User user = requireUser(call);
        JSONObject template = find(prices.getJSONArray("recharge_templates"), "id", call.get("recharge_template_id"));
        if (template == null) {
            throw refuse("充值模板不存在");
        }
        JSONObject order = newRechargeOrder(user, call.getInt("pay_type", 1), template.getIntValue("coins"),
                template.getString("real_amount"));
        order.put("sn", call.get("sn"));
        return ok(body().fluentPut("rechargeOrder", order));
    }

    private Answer rechargeOrderDetail(Call call) throws Refusal {
        return ok(body().fluentPut("rechargeOrder", ownOrder(rechargeOrders, requireUser(call), call.get("recharge_order_id"))));
    }

    private Answer rechargeOrderList(Call call) throws Refusal {
        User user = requireUser(call);
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject order : rechargeOrders.values()) {
            if (user.id.equals(order.getString("user_id"))) {
                list.add(0, order);
            }
        }
        return ok(page(body(), call, list, "rechargeOrders"));
    }
}
