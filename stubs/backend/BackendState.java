package backend;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Part of the backend stand-in (see BackendServer): the accounts, verification codes, tokens,
 * devices, orders and uploads it keeps in memory, and the rules the app's error codes imply.
 * Every method is synchronized on this object; the HTTP threads share one instance.
 */
final class BackendState {
    static final long CODE_TTL_MS = 5 * 60_000L;
    static final long CODE_RESEND_MS = 60_000L;
    static final int CODES_PER_DAY = 10;
    static final int CODE_TRIES = 5;
    static final long TOKEN_TTL_MS = 30L * 24 * 3600_000L;
    static final int DEVICES_PER_ACCOUNT = 3;
    static final int ACCOUNTS_PER_DEVICE = 5;

    /** An error the app's code maps by HTTP status, error name and code. */
    static final class ApiFailure extends RuntimeException {
        final int status;
        final String name;
        final int code;
        final Map<String, Object> extra = new LinkedHashMap<>();

        ApiFailure(int status, String name, int code) {
            super(name);
            this.status = status;
            this.name = name;
            this.code = code;
        }

        ApiFailure with(String key, Object value) {
            extra.put(key, value);
            return this;
        }
    }

    static final class Code {
        String value;
        long issuedAt;
        int tries;
        final List<Long> sentAt = new ArrayList<>();
    }

    static final class Account {
        final String uuid = UUID.randomUUID().toString();
        String mobile = "";
        String nationCode = "";
        String email = "";
        String socialId = "";
        String position;
        String displayName;
        final Map<String, Object> info = new LinkedHashMap<>();
        final Map<String, Object> settings = new LinkedHashMap<>();
        final Map<String, Object> questionnaire = new LinkedHashMap<>();
        final Set<String> devices = new LinkedHashSet<>();
        final List<Map<String, Object>> events = new ArrayList<>();
        long syncId;
        boolean fresh = true;
    }

    static final class Token {
        final String value;
        final Account account;
        final String deviceUuid;
        long expiresAt;

        Token(String value, Account account, String deviceUuid, long expiresAt) {
            this.value = value;
            this.account = account;
            this.deviceUuid = deviceUuid;
            this.expiresAt = expiresAt;
        }
    }

    static final class Order {
        final String uuid = UUID.randomUUID().toString();
        final String accountUuid;
        final Map<String, Object> request;
        String status = "unpaid";
        final List<Map<String, Object>> payRecords = new ArrayList<>();

        Order(String accountUuid, Map<String, Object> request) {
            this.accountUuid = accountUuid;
            this.request = request;
        }
    }

    private final SecureRandom random = new SecureRandom();
    private final Map<String, Code> codes = new LinkedHashMap<>();
    /** The code sent last, to any phone or email. */
    private String lastSent;
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Token> tokens = new LinkedHashMap<>();
    private final Map<String, Set<String>> deviceAccounts = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> devices = new LinkedHashMap<>();
    final Map<String, Order> orders = new LinkedHashMap<>();
    final List<Map<String, Object>> anonymousEvents = new ArrayList<>();
    /** Other uploads by kind and uuid (video chats, audio pieces, feedback, push receipts), each with its owner. */
    final Map<String, Map<String, Object>> records = new LinkedHashMap<>();
    /** Session tokens of the storage credentials handed out, with their expiry. */
    final Map<String, Long> storageTokens = new LinkedHashMap<>();
    /** Social ids answered to an unbound social login, waiting for a phone to bind. */
    final Set<String> pendingSocial = java.util.Collections.synchronizedSet(new LinkedHashSet<>());
    boolean reviewRestricted;
    String latestAppVersion = "";
    /** Device uuid -> the performance level the server rates the device at. */
    final Map<String, String> devicePerformance = new java.util.concurrent.ConcurrentHashMap<>();
    long clock = -1;
    /** Time passed on top of the machine's clock (BackendServer.passTime). */
    long passed;

    long now() {
        return clock >= 0 ? clock : System.currentTimeMillis() + passed;
    }

    /** The SMS, voice and email channels: a code per phone or email, resent after a minute at most, ten a day. */
    synchronized String issueCode(String key) {
        long now = now();
        Code code = codes.computeIfAbsent(key, k -> new Code());
        code.sentAt.removeIf(t -> now - t >= 24 * 3600_000L);
        if (!code.sentAt.isEmpty() && now - code.sentAt.get(code.sentAt.size() - 1) < CODE_RESEND_MS
                || code.sentAt.size() >= CODES_PER_DAY) {
            throw new ApiFailure(400, "RATE_LIMITING", 1102);
        }
        code.value = String.format("%04d", random.nextInt(10_000));
        code.issuedAt = now;
        code.tries = 0;
        code.sentAt.add(now);
        lastSent = code.value;
        return code.value;
    }

    synchronized String lastCode(String key) {
        Code code = codes.get(key);
        return code == null ? null : code.value;
    }

    synchronized String lastCode() {
        return lastSent;
    }

    /** Wrong, expired or missing codes fail; five wrong tries burn the code. */
    synchronized void checkCode(String key, String given, boolean consume) {
        Code code = codes.get(key);
        if (code == null || code.value == null || now() - code.issuedAt > CODE_TTL_MS) {
            throw new ApiFailure(401, "AUTH_CODE_CHECK_FAILED", 1130);
        }
        if (!code.value.equals(given)) {
            if (++code.tries >= CODE_TRIES) {
                code.value = null;
                throw new ApiFailure(401, "AUTH_VERIFY_LIMIT_FAILED", 1130);
            }
            throw new ApiFailure(401, "AUTH_CODE_CHECK_FAILED", 1130);
        }
        if (consume) code.value = null;
    }

    synchronized Account findOrCreate(String field, String value, String defaultPosition) {
        for (Account account : accounts.values()) {
            if (value.equals(field.equals("email") ? account.email : account.mobile)) return account;
        }
        Account account = new Account();
        account.position = defaultPosition;
        if (field.equals("email")) account.email = value;
        else account.mobile = value;
        accounts.put(account.uuid, account);
        return account;
    }

    synchronized Account findBySocial(String socialId) {
        for (Account account : accounts.values()) {
            if (socialId.equals(account.socialId)) return account;
        }
        return null;
    }

    synchronized Account account(String uuid) {
        return accounts.get(uuid);
    }

    synchronized void deleteAccount(Account account) {
        accounts.remove(account.uuid);
        tokens.values().removeIf(t -> t.account == account);
        for (Set<String> users : deviceAccounts.values()) users.remove(account.uuid);
    }

    synchronized Token issueToken(Account account, String deviceUuid) {
        Token token = new Token(UUID.randomUUID().toString().replace("-", "") + Long.toHexString(random.nextLong()),
                account, deviceUuid, now() + TOKEN_TTL_MS);
        tokens.put(token.value, token);
        return token;
    }

    /** A missing, unknown, revoked or expired token gives null. */
    synchronized Token token(String value) {
        Token token = value == null ? null : tokens.get(value);
        if (token == null || token.expiresAt <= now() || accounts.get(token.account.uuid) == null) return null;
        return token;
    }

    synchronized boolean expired(String value) {
        Token token = value == null ? null : tokens.get(value);
        return token != null && token.expiresAt <= now();
    }

    synchronized void revoke(Token token) {
        tokens.remove(token.value);
    }

    synchronized void expire(String tokenValue) {
        Token token = tokens.get(tokenValue);
        if (token != null) token.expiresAt = now();
    }

    /** Accounts that already used this device, other than the given one, when it is at its limit. */
    synchronized List<String> otherAccountsIfFull(String deviceUuid, Account account) {
        Set<String> users = deviceAccounts.computeIfAbsent(deviceUuid, d -> new LinkedHashSet<>());
        if (users.contains(account.uuid) || users.size() < ACCOUNTS_PER_DEVICE) return null;
        List<String> names = new ArrayList<>();
        for (String uuid : users) {
            Account other = accounts.get(uuid);
            if (other != null) names.add(other.email.isEmpty() ? mask(other.mobile) : other.email);
        }
        return names;
    }

    /** Records the login on the device; false when the account is already on its device limit. */
    synchronized boolean admitDevice(String deviceUuid, Account account) {
        deviceAccounts.computeIfAbsent(deviceUuid, d -> new LinkedHashSet<>()).add(account.uuid);
        if (account.devices.contains(deviceUuid)) return true;
        if (account.devices.size() >= DEVICES_PER_ACCOUNT) return false;
        account.devices.add(deviceUuid);
        return true;
    }

    synchronized void leaveDevice(Token token) {
        token.account.devices.remove(token.deviceUuid);
        tokens.remove(token.value);
    }

    synchronized void removeDevice(Account account, String deviceUuid) {
        account.devices.remove(deviceUuid);
        tokens.values().removeIf(t -> {
            boolean signedOut = t.account == account && t.deviceUuid.equals(deviceUuid);
            if (signedOut) kicked.put(t.value, account);
            return signedOut;
        });
    }

    /** Tokens of devices signed out from another device, with their account: the device learns it from its user info. */
    final Map<String, Account> kicked = new java.util.concurrent.ConcurrentHashMap<>();

    synchronized void registerDevice(String deviceUuid, Map<String, Object> info) {
        devices.put(deviceUuid, info);
    }

    synchronized Map<String, Object> device(String deviceUuid) {
        return devices.get(deviceUuid);
    }

    synchronized void touch(Account account) {
        long max = 0;
        for (Account a : accounts.values()) max = Math.max(max, a.syncId);
        account.syncId = max + 1;
    }

    synchronized String issueStorageToken(long expiresAt) {
        String token = UUID.randomUUID().toString();
        storageTokens.put(token, expiresAt);
        return token;
    }

    synchronized boolean storageTokenValid(String token) {
        Long expiresAt = token == null ? null : storageTokens.get(token);
        return expiresAt != null && expiresAt > now();
    }

    synchronized Order createOrder(String accountUuid, Map<String, Object> request) {
        Order order = new Order(accountUuid, request);
        orders.put(order.uuid, order);
        return order;
    }

    synchronized List<Order> ordersOf(String accountUuid) {
        List<Order> own = new ArrayList<>();
        for (Order order : orders.values()) if (order.accountUuid.equals(accountUuid)) own.add(order);
        return own;
    }

    synchronized Map<String, Object> record(String kind, String uuid) {
        return records.get(kind + "/" + uuid);
    }

    synchronized Map<String, Object> putRecord(String kind, String uuid, String owner, Map<String, Object> fields) {
        Map<String, Object> record = records.computeIfAbsent(kind + "/" + uuid, k -> new LinkedHashMap<>());
        record.putAll(fields);
        record.put("uuid", uuid);
        record.put("owner", owner);
        record.put("updated_at", now());
        return record;
    }

    synchronized List<Map<String, Object>> recordsOf(String kind, String owner) {
        List<Map<String, Object>> own = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> e : records.entrySet()) {
            if (e.getKey().startsWith(kind + "/") && owner.equals(e.getValue().get("owner"))) own.add(e.getValue());
        }
        return own;
    }

    synchronized Order order(String uuid) {
        return orders.get(uuid);
    }

    /** A test's own call: the only way an order becomes paid. */
    synchronized void markPaid(String orderUuid) {
        orders.get(orderUuid).status = "paid";
    }

    static String mask(String mobile) {
        if (mobile.length() < 7) return mobile;
        return mobile.substring(0, 3) + "****" + mobile.substring(mobile.length() - 4);
    }
}
