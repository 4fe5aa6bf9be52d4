package backend;

import static backend.BackendServer.map;

import backend.BackendServer.Call;
import backend.BackendServer.Raw;
import backend.BackendState.Account;
import backend.BackendState.ApiFailure;
import backend.BackendState.Order;
import backend.BackendState.Token;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the backend stand-in (see BackendServer): what each endpoint does with the state.
 * Error names and codes are the ones the app's login and code screens map to messages.
 */
final class BackendApi {
    private final BackendServer server;
    private final BackendState state;

    BackendApi(BackendServer server) {
        this.server = server;
        this.state = server.state;
    }

    // Verification codes

    Object sendSmsCode(Call call) {
        String phone = phone(call);
        String code = state.issueCode(phone);
        // Unlike a real SMS gateway, this sends nothing to the phone: the code is only printed to
        // standard output, and the voice and email senders below do the same.
        System.out.println("[sms] to +" + nation(call) + " " + phone + ": " + code);
        return map("expire_in", BackendState.CODE_TTL_MS / 1000);
    }

    Object sendVoiceCode(Call call) {
        String phone = phone(call);
        String code = state.issueCode(phone);
        System.out.println("[voice call] to +" + nation(call) + " " + phone + ": " + code);
        return map("expire_in", BackendState.CODE_TTL_MS / 1000);
    }

    Object sendEmailCode(Call call) {
        String email = email(call);
        String code = state.issueCode(email);
        System.out.println("[email] to " + email + ": " + code);
        return map("expire_in", BackendState.CODE_TTL_MS / 1000);
    }

    Object verifySmsCode(Call call) {
        state.checkCode(phone(call), call.str("code"), true);
        return map("verified", true);
    }

    private static String phone(Call call) {
        String phone = call.str("phone");
        if (phone.isEmpty()) phone = call.str("mobile");
        phone = phone.replace(" ", "");
        if (!phone.matches("\\d{5,15}") || "86".equals(nation(call)) && phone.length() != 11) {
            throw new ApiFailure(400, "PHONE_FORMAT_ERROR", 1103);
        }
        return phone;
    }

    private static String nation(Call call) {
        String nation = call.str("nation_code").replace("+", "");
        return nation.isEmpty() ? "86" : nation;
    }

    private static String email(Call call) {
        String email = call.str("email").trim().toLowerCase();
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new ApiFailure(400, "EMAIL_FORMAT_ERROR", 1103);
        return email;
    }

    // Login, tokens and devices

    Object login(Call call) throws Exception {
        String device = call.deviceUuid();
        if (device.isEmpty()) throw new ApiFailure(401, "LACK_DEVICE_INFO", 1200);
        String type = call.str("login_type");
        Account account;
        if (!call.str("bind_type").isEmpty()) {
            String phone = phone(call);
            // Only a social id this server answered to an unbound social login can be bound.
            if (!state.pendingSocial.contains(call.str("social_id"))) throw new ApiFailure(401, "AUTH_TOKEN_CHECK_FAILED", 401);
            state.checkCode(phone, call.str("code"), true);
            state.pendingSocial.remove(call.str("social_id"));
            account = state.findOrCreate("mobile", phone, defaultPosition(call));
            account.nationCode = nation(call);
            account.socialId = call.str("social_id");
        } else if ("mobile".equals(type)) {
            String phone = phone(call);
            state.checkCode(phone, call.str("code"), true);
            account = state.findOrCreate("mobile", phone, defaultPosition(call));
            account.nationCode = nation(call);
        } else if ("email".equals(type)) {
            String email = email(call);
            state.checkCode(email, call.str("code"), true);
            account = state.findOrCreate("email", email, defaultPosition(call));
        } else if ("social_cn".equals(type) || "social".equals(type)) {
            String socialId = socialId(call);
            account = state.findBySocial(socialId);
            if (account == null) {
                // Not bound yet: the app goes on to bind a phone with this id.
                state.pendingSocial.add(socialId);
                return map("social_id", socialId, "social_type", call.str("social_type"), "server_time", now());
            }
        } else if ("mobile_one_step".equals(type)) {
            // The operator's one-tap token can't be checked without the operator.
            throw new ApiFailure(401, "AUTH_TOKEN_CHECK_FAILED", 401);
        } else {
            throw new ApiFailure(400, "UNKNOWN_LOGIN_TYPE", 400);
        }
        return loginAnswer(account, device);
    }

    private Map<String, Object> loginAnswer(Account account, String device) {
        boolean isNew = account.fresh;
        account.fresh = false;
        List<String> others = state.otherAccountsIfFull(device, account);
        boolean admitted = others != null || state.admitDevice(device, account);
        Token token = state.issueToken(account, device);
        Map<String, Object> info = userInfo(account);
        if (others != null) {
            info.put("device_too_many_users", true);
            info.put("login_accounts", others);
        }
        return map("token", token.value, "account_uuid", account.uuid, "user_uuid", account.uuid,
                "is_new", isNew, "server_time", now(), "is_device_limited", !admitted,
                "show_student_questionnaire", isNew && !"teacher".equals(account.position) && account.questionnaire.isEmpty(),
                "user_info", info);
    }

    /** WeChat's servers, which turn a grant into an account id, can't be had: the grant itself stands for the account. */
    private static String socialId(Call call) throws Exception {
        String grant = call.str("wx_auth_code");
        if (grant.isEmpty()) grant = call.str("code");
        if (grant.isEmpty()) grant = call.str("social_access_token");
        if (grant.isEmpty()) throw new ApiFailure(400, "NO_SOCIAL_TYPE_OR_ACCESS_TOKEN", 400);
        return "wx_" + BackendServer.hex(MessageDigest.getInstance("SHA-256")
                .digest(grant.getBytes(StandardCharsets.UTF_8))).substring(0, 24);
    }

    /** New accounts take the role of the app they sign up through; only stored state changes it later. */
    private static String defaultPosition(Call call) {
        Map<String, Object> device = call.headerDeviceInfo();
        Object info = call.json().get("device_info");
        if (info instanceof Map) device = castMap(info);
        String app = String.valueOf(device.getOrDefault("app_name", "")) + device.getOrDefault("app_bundle_id", "");
        return app.toLowerCase().contains("teacher") ? "teacher" : "student";
    }

    Object refreshToken(Call call) {
        Token old = call.token;
        Token fresh = state.issueToken(old.account, old.deviceUuid);
        state.revoke(old);
        return map("token", fresh.value, "expired_at", fresh.expiresAt, "server_time", now());
    }

    Object deleteAccount(Call call) {
        state.deleteAccount(call.account());
        return map("deleted", true);
    }

    /** Signs a device out of an account: the caller's own token, or the named device of the caller's account. */
    Object deviceLogout(Call call) {
        String device = call.params.get("uuid");
        if (call.token == null) return map("logout", false);
        if (device.equals(call.token.deviceUuid)) {
            state.leaveDevice(call.token);
        } else {
            state.removeDevice(call.account(), device);
        }
        return map("logout", true, "devices", new ArrayList<>(call.account().devices));
    }

    /**
     * Signs in again with the saved device (the app's daily token refresh): only the token's own
     * device; answers the stored user with a new token, and the old one stops working.
     */
    Object loginDevice(Call call) {
        Token old = call.token;
        if (!call.str("device_uuid").equals(old.deviceUuid)) throw new ApiFailure(401, "AUTH_TOKEN_CHECK_FAILED", 401);
        Token fresh = state.issueToken(old.account, old.deviceUuid);
        state.revoke(old);
        Map<String, Object> info = userInfo(old.account);
        info.put("token", fresh.value);
        return info;
    }

    Object verifyParentControl(Call call) {
        Account account = call.account();
        state.checkCode(account.email.isEmpty() ? account.mobile : account.email,
                call.str("authCode").isEmpty() ? call.str("code") : call.str("authCode"), true);
        return map("verified", true);
    }

    Object pushRegistration(Call call) {
        String device = call.deviceUuid();
        state.putRecord("push_registration", device, call.account().uuid, call.json());
        return map("registered", true);
    }

    /** A push the app asks to send (a call's wake-up), kept with its target ids and contents. */
    Object push(Call call) {
        String uuid = call.str("push_uuid").isEmpty() ? BackendServer.newUuid() : call.str("push_uuid");
        state.putRecord("push", uuid, call.account().uuid, call.json());
        return map("push_uuid", uuid);
    }

    Object pushAck(Call call) {
        String owner = call.token == null ? "" : call.account().uuid;
        state.putRecord("push_ack", call.params.get("uuid"), owner, call.json());
        return map("acknowledged", true);
    }

    Object networkConfig(Call call) {
        return map("domains", List.of(server.baseUrl()), "server_time", now());
    }

    Object registerDevice(Call call) {
        String device = call.str("device_uuid");
        if (device.isEmpty()) device = call.deviceUuid();
        if (device.isEmpty()) throw new ApiFailure(400, "LACK_DEVICE_INFO", 1200);
        state.registerDevice(device, call.json());
        return map("device_uuid", device, "server_time", now());
    }

    Object health(Call call) {
        return map("status", "ok", "server_time", now());
    }

    // Users

    Map<String, Object> userInfo(Account account) {
        Map<String, Object> info = new LinkedHashMap<>(account.info);
        info.put("account_uuid", account.uuid);
        info.put("user_uuid", account.uuid);
        info.put("uid", account.uuid);
        info.put("mobile", account.mobile);
        info.put("nation_code", account.nationCode);
        info.put("email", account.email);
        info.put("position", account.position);
        info.put("display_name", account.displayName == null ? defaultName(account) : account.displayName);
        info.put("social", map("weixin_cn", !account.socialId.isEmpty()));
        info.put("devices", new ArrayList<>(account.devices));
        info.put("sync_id", account.syncId);
        // Whether the student questionnaire has been answered, beside what the app stored there.
        Map<String, Object> student = new LinkedHashMap<>();
        if (account.info.get("student_info") instanceof Map) student.putAll((Map<String, Object>) account.info.get("student_info"));
        student.put("questionnaire_submitted", !account.questionnaire.isEmpty());
        info.put("student_info", student);
        return info;
    }

    private static String defaultName(Account account) {
        return account.email.isEmpty() ? BackendState.mask(account.mobile) : account.email.substring(0, account.email.indexOf('@'));
    }

    Object getUserInfo(Call call) {
        return userInfo(call.account());
    }

    Object updateUserInfo(Call call) {
        ownUser(call);
        Account account = call.account();
        for (Map.Entry<String, Object> e : call.json().entrySet()) {
            switch (e.getKey()) {
                case "position": {
                    String position = String.valueOf(e.getValue());
                    // Family accounts may switch between parent and student; a teacher role is never self-assigned.
                    if ("teacher".equals(position) != "teacher".equals(account.position)) {
                        throw new ApiFailure(403, "POSITION_NOT_ALLOWED", 403);
                    }
                    account.position = position;
                    break;
                }
                case "display_name":
                    account.displayName = String.valueOf(e.getValue());
                    break;
                case "account_uuid": case "user_uuid": case "mobile": case "email": case "devices": case "sync_id":
                    break;
                default:
                    account.info.put(e.getKey(), e.getValue());
            }
        }
        state.touch(account);
        return userInfo(account);
    }

    /** An account that paid for something can't be deleted from the app (HTTP 400 with the reason). */
    Object userStats(Call call) {
        Account account = call.account();
        int paid = 0;
        for (Order order : state.ordersOf(account.uuid)) if ("paid".equals(order.status)) paid++;
        if (paid > 0) throw new ApiFailure(400, "HAS_PAID_ORDERS", 400);
        return map("event_count", account.events.size(), "device_count", account.devices.size(),
                "order_count", state.ordersOf(account.uuid).size(), "deletable", true);
    }

    Object getUser(Call call) {
        ownUser(call);
        return userInfo(call.account());
    }

    Object profile(Call call) {
        Account account = call.account();
        return map("account_uuid", account.uuid, "user_uuid", account.uuid, "position", account.position,
                "display_name", userInfo(account).get("display_name"));
    }

    Object updateAvatar(Call call) {
        Account account = call.account();
        ownUser(call);
        String avatar = call.str("avatar");
        if (avatar.isEmpty()) avatar = call.str("avatar_url");
        if (avatar.isEmpty()) avatar = call.str("url");
        if (avatar.isEmpty()) throw new IllegalArgumentException("No avatar");
        account.info.put("avatar", avatar);
        account.info.put("avatar_url", avatar);
        state.touch(account);
        return userInfo(account);
    }

    Object updateNotification(Call call) {
        ownUser(call);
        return setOption(call, "notification_enabled");
    }

    Object updateOption(Call call) {
        ownUser(call);
        return setOption(call, call.params.get("key"));
    }

    private Object setOption(Call call, String key) {
        Account account = call.account();
        Object enabled = call.json().containsKey("enabled") ? call.json().get("enabled") : call.json().get("enable");
        account.settings.put(key, Boolean.TRUE.equals(enabled) || "true".equals(String.valueOf(enabled)));
        state.touch(account);
        return new LinkedHashMap<>(account.settings);
    }

    private static void ownUser(Call call) {
        String uuid = call.params.get("uuid");
        if (uuid != null && !uuid.equals("me") && !uuid.equals(call.account().uuid)) throw new ApiFailure(403, "FORBIDDEN", 403);
    }

    Object bindWechat(Call call) throws Exception {
        Account account = call.account();
        String socialId = socialId(call);
        Account owner = state.findBySocial(socialId);
        if (owner != null && owner != account) {
            throw new ApiFailure(400, "WEIXIN_HAVE_BOUND_APP_ACCOUNT", 400).with("mobile", BackendState.mask(owner.mobile));
        }
        account.socialId = socialId;
        state.touch(account);
        return userInfo(account);
    }

    /** A fund account (its auth code) belongs to the first account that binds it. */
    Object bindFundAccount(Call call) {
        Account account = call.account();
        String code = call.str("auth_code");
        if (code == null || code.isEmpty()) throw new ApiFailure(400, "AUTH_CODE_MISSING", 400);
        Map<String, Object> bound = state.record("fund_account", code);
        if (bound != null && !account.uuid.equals(bound.get("owner"))) {
            throw new ApiFailure(400, "ACCOUNT_ALREADY_BOUND", 400);
        }
        state.putRecord("fund_account", code, account.uuid, map("bind_type", call.json().get("bind_type")));
        return map("success", true, "bind_type", call.json().get("bind_type"));
    }

    /** WeChat notifications need the account's WeChat bound first ("need_auth"). */
    Object wechatNotification(Call call) {
        ownUser(call);
        Account account = call.account();
        if (account.socialId.isEmpty()) return map("result", "need_auth");
        setOption(call, "wechat_notification");
        return map("result", "finish");
    }

    Object unbindWechat(Call call) {
        Account account = call.account();
        if (account.socialId.isEmpty()) throw new ApiFailure(400, "WEIXIN_UNBIND_FAILED", 400);
        account.socialId = "";
        state.touch(account);
        return userInfo(account);
    }

    Object qrCode(Call call) throws Exception {
        Account account = call.account();
        return map("qrcode", "bluemango-user:" + account.uuid + ":" + server.hmac("qr:" + account.uuid).substring(0, 12));
    }

    Object wechatSubscribe(Call call) {
        Map<String, Object> record = state.putRecord("subscribe", call.account().uuid, call.account().uuid, call.json());
        return new LinkedHashMap<>(record);
    }

    Object saveQuestionnaire(Call call) {
        Account account = call.account();
        account.questionnaire.clear();
        account.questionnaire.putAll(call.json());
        state.touch(account);
        return map("saved", true, "answers", new LinkedHashMap<>(account.questionnaire));
    }

    // Client config, version, guest review

    Object clientConfig(Call call) {
        String device = call.deviceUuid();
        Map<String, Object> stored = device.isEmpty() ? null : state.device(device);
        Map<String, Object> config = new LinkedHashMap<>();
        config.put("server_time", now());
        config.put("need_device_info", stored == null);
        config.put("sync_mode", "push_sync");
        if (state.devicePerformance.containsKey(device)) config.put("device_performance", map("level", state.devicePerformance.get(device)));
        if (call.token != null) config.put("settings", new LinkedHashMap<>(call.account().settings));
        String appVersion = call.str("app_version");
        if (appVersion.isEmpty() && stored != null) appVersion = String.valueOf(stored.getOrDefault("app_version", ""));
        if (!state.latestAppVersion.isEmpty() && compareVersions(appVersion, state.latestAppVersion) < 0) {
            config.put("version", map("new_version", state.latestAppVersion, "alert_type", "normal",
                    "alert_title", "New version " + state.latestAppVersion, "alert_info", "Version " + state.latestAppVersion + " is available.",
                    "alert_count", 3));
        }
        if (stored != null && !call.json().isEmpty()) stored.putAll(call.json());
        return config;
    }

    Object versionInfo(Call call) {
        String latest = state.latestAppVersion;
        return map("package_name", call.str("package_name"), "version_name", latest, "has_update", !latest.isEmpty());
    }

    Object guestConfig(Call call) {
        return map("review_restricted", state.reviewRestricted);
    }

    // Web bundle

    Object webResource(Call call) {
        String name = call.str("name");
        if (!name.equals("bluemango_webview") && !name.equals("bluemango_teacher_webview")) {
            throw new ApiFailure(404, "RESOURCE_NOT_FOUND", 404);
        }
        return map("name", name, "resource_version", server.bundleVersion(), "md5", server.bundleMd5(),
                "download_url", server.baseUrl() + server.bundlePath(name));
    }

    Object webBundle(Call call) {
        if (!call.params.getOrDefault("version", "").equals(server.bundleVersion())) {
            throw new ApiFailure(404, "RESOURCE_NOT_FOUND", 404);
        }
        if (server.countBundleDownload()) throw new ApiFailure(503, "SERVICE_UNAVAILABLE", 503);
        return new Raw(server.bundle(), "application/zip");
    }

    // Uploads

    Object postEvent(Call call) {
        List<Map<String, Object>> target = call.token == null ? state.anonymousEvents : call.account().events;
        List<Map<String, Object>> incoming = new ArrayList<>();
        String body = call.body.trim();
        if (body.startsWith("[")) {
            for (Object item : (List<?>) Json.parse(body)) incoming.add(castMap(item));
        } else {
            incoming.add(call.json());
        }
        List<Object> uuids = new ArrayList<>();
        synchronized (state) {
            for (Map<String, Object> event : incoming) {
                Map<String, Object> kept = new LinkedHashMap<>(event);
                // PUT events/{uuid} replaces the event kept under that uuid.
                String uuid = call.params.get("uuid");
                if (uuid != null) {
                    kept.put("uuid", uuid);
                    target.removeIf(e -> uuid.equals(e.get("uuid")));
                }
                kept.putIfAbsent("uuid", BackendServer.newUuid());
                kept.put("received_at", now());
                target.add(kept);
                uuids.add(kept.get("uuid"));
            }
        }
        return map("received", uuids.size(), "uuids", uuids);
    }

    Object deviceAttribution(Call call) {
        String device = call.deviceUuid();
        if (device.isEmpty()) throw new ApiFailure(400, "LACK_DEVICE_INFO", 1200);
        synchronized (state) {
            Map<String, Object> stored = state.device(device);
            if (stored == null) state.registerDevice(device, stored = new LinkedHashMap<>());
            stored.put("attribution", call.json());
        }
        return map("reported", true);
    }

    Object feedback(Call call) {
        String uuid = BackendServer.newUuid();
        state.putRecord("feedback", uuid, call.token == null ? "" : call.account().uuid, call.json());
        return map("feedback_uuid", uuid);
    }

    Object message(Call call) {
        Map<String, Object> message = state.record("message", call.params.get("uuid"));
        if (message == null || !call.account().uuid.equals(message.get("owner"))) {
            throw new ApiFailure(404, "MESSAGE_NOT_FOUND", 404);
        }
        return new LinkedHashMap<>(message);
    }

    // Video classes

    Object saveVideoChat(Call call) {
        String uuid = call.params.get("uuid");
        if (uuid == null) uuid = call.str("chat_uuid").isEmpty() ? BackendServer.newUuid() : call.str("chat_uuid");
        Map<String, Object> existing = state.record("video_chat", uuid);
        if (existing != null && !inChat(existing, call.account().uuid)) throw new ApiFailure(403, "FORBIDDEN", 403);
        // A member's report (its connected status) goes into the chat; the chat stays its owner's.
        String owner = existing == null ? call.account().uuid : String.valueOf(existing.get("owner"));
        return new LinkedHashMap<>(state.putRecord("video_chat", uuid, owner, call.json()));
    }

    /** The chat's owner, or a member its team_members list names. */
    private static boolean inChat(Map<String, Object> chat, String account) {
        Object members = chat.get("team_members");
        return account.equals(chat.get("owner")) || members instanceof List && ((List<?>) members).contains(account);
    }

    /** The user's own record is listed when its sync id is past the one the client sent. */
    Object batchSync(Call call) {
        Account account = call.account();
        List<Object> users = new ArrayList<>();
        if (account.syncId > parseLong(call.str("user_info"), 0)) {
            users.add(map("sync_id", account.syncId, "sync_type", "user_info", "object_uuid", account.uuid));
        }
        return map("server_time", now(), "user_info", users);
    }

    /** The class pre-check's network test result, kept per video chat. */
    Object classPrecheck(Call call) {
        state.putRecord("class_precheck", call.params.get("uuid"), call.account().uuid, call.json());
        return map("recorded", true);
    }

    /** A chat's status, for its owner and each member. */
    Object videoChat(Call call) {
        Map<String, Object> chat = state.record("video_chat", call.params.get("uuid"));
        if (chat == null || !inChat(chat, call.account().uuid)) throw new ApiFailure(404, "VIDEO_CHAT_NOT_FOUND", 404);
        return new LinkedHashMap<>(chat);
    }

    Object videoChatHistory(Call call) {
        return map("history", state.recordsOf("video_chat", call.account().uuid));
    }

    Object audioPiece(Call call) {
        String uuid = call.str("uuid").isEmpty() ? BackendServer.newUuid() : call.str("uuid");
        Map<String, Object> fields = new LinkedHashMap<>(call.json());
        if (state.record("audio_piece", uuid) == null) fields.put("uploaded", false);
        return new LinkedHashMap<>(state.putRecord("audio_piece", uuid, call.account().uuid, fields));
    }

    Object audioPieceFile(Call call) {
        String uuid = call.params.get("uuid");
        Map<String, Object> piece = state.record("audio_piece", uuid);
        // The upload job sends a piece's file before the lesson's piece record; only another account's piece is refused.
        if (piece != null && !call.account().uuid.equals(piece.get("owner"))) throw new ApiFailure(404, "AUDIO_PIECE_NOT_FOUND", 404);
        return new LinkedHashMap<>(state.putRecord("audio_piece", uuid, call.account().uuid,
                map("uploaded", true, "size", call.body.length())));
    }

    // Orders

    Object createOrder(Call call) {
        Order order = state.createOrder(call.account().uuid, call.json());
        return orderAnswer(order);
    }

    Object orders(Call call) {
        List<Object> list = new ArrayList<>();
        for (Order order : state.ordersOf(call.account().uuid)) list.add(orderAnswer(order));
        return map("orders", list, "total", list.size());
    }

    /** The client reports what the payment SDK said; the order stays as the server knows it. */
    Object recordPayment(Call call) {
        Order order = ownOrder(call);
        synchronized (state) {
            order.payRecords.add(call.json());
        }
        return orderAnswer(order);
    }

    private Order ownOrder(Call call) {
        String uuid = call.params.get("uuid");
        Order order = state.order(uuid);
        if (order == null || !order.accountUuid.equals(call.account().uuid)) throw new ApiFailure(404, "ORDER_NOT_FOUND", 404);
        return order;
    }

    private static Map<String, Object> orderAnswer(Order order) {
        return map("order_uuid", order.uuid, "status", order.status, "channel", order.request.getOrDefault("channel", ""),
                "product", order.request.getOrDefault("product_uuid", ""), "pay_records", order.payRecords.size());
    }

    // Cloud storage, video, features

    Object cosCredential(Call call) throws Exception {
        long start = now() / 1000;
        String type = call.str("type");
        // Tencent Cloud COS would not accept these credentials: the secret key is this server's
        // HMAC, the region is always local, and the session token is one only this server issued.
        String secretKey = server.hmac("cos:" + call.account().uuid + ":" + type + ":" + start);
        return map("secret_id", "stand-in-" + type + "-" + call.account().uuid.substring(0, 8), "secret_key", secretKey,
                "session_token", state.issueStorageToken((start + 1800) * 1000), "start_time", start, "expired_time", start + 1800,
                "bucket_region", "local");
    }

    Object trtcAuth(Call call) throws Exception {
        long expires = now() / 1000 + 86400;
        // The room identity is the account on the asking device (uuid_ and 26 hex digits of the device).
        String device = call.deviceUuid().replace("-", "");
        String user = call.account().uuid + "_" + device.substring(0, Math.min(26, device.length()));
        // sdk_app_id is always 1 and sig is this server's HMAC, so Tencent's TRTC service would
        // not accept them as an app id and UserSig.
        return map("user_id", user, "sig", server.hmac("trtc:" + user + ":" + expires), "sdk_app_id", 1,
                "expiration_time", String.valueOf(expires));
    }

    /** The messaging token for the RTM user id asked for, and the server time in milliseconds. */
    Object agoraToken(Call call) throws Exception {
        String user = call.str("user_id");
        // The token is this server's HMAC of the user id and the current time, which Agora's RTM
        // service would not accept.
        return map("token", server.hmac("rtm:" + user + ":" + now()), "server_time", now());
    }

    Object featureRestriction(Call call) {
        String type = call.str("type");
        Object restricted = call.account().settings.get(type);
        return map("type", type, "restricted", Boolean.TRUE.equals(restricted) || "true".equals(String.valueOf(restricted)));
    }

    // Helpers

    private long now() {
        return state.now();
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> castMap(Object value) {
        if (!(value instanceof Map)) throw new IllegalArgumentException("Not an object");
        return (Map<String, Object>) value;
    }

    private static long parseLong(String s, long fallback) {
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length ? parseLong(x[i].replaceAll("\\D", ""), 0) : 0;
            long q = i < y.length ? parseLong(y[i].replaceAll("\\D", ""), 0) : 0;
            if (p != q) return Long.compare(p, q);
        }
        return 0;
    }
}
