package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;

/**
 * Stands in for the backend's account paths (IYSDingHuoApi, used by OAuthServiceImp): login, mixed login,
 * logout, token refresh, registration with an SMS code, password reset, phone binding and the account list.
 * Users and companies come from oauth_seed.json; passwords are kept as lower-case MD5.
 */
public class OAuthRoutes implements StubServer.Routes {

    private static final String WRONG_LOGIN = "账号或密码错误";
    private static final String WRONG_CODE = "验证码错误";

    @Override
    public String seedFile() {
        return "oauth_seed.json";
    }

    @Override
    public void register(final StubServer s) {
        s.on("/login", c -> {
            JsonObject user = matchOne(s, c.need("phone"), StubServer.md5Lower(c.need("pass")));
            if (user == null) {
                throw new StubServer.Failed(WRONG_LOGIN);
            }
            return s.login(user);
        });
        s.on("/mixedLogin", c -> {
            List<JsonObject> users = match(s, c.need("phone"), c.need("pass"));
            if (users.isEmpty()) {
                throw new StubServer.Failed(WRONG_LOGIN);
            }
            JsonObject data = new JsonObject();
            if (users.size() == 1) {
                data.add("loginUser", s.login(users.get(0)));
                return data;
            }
            // One phone, several accounts: the user picks one.
            JsonArray list = new JsonArray();
            for (JsonObject u : users) {
                list.add(StubServer.publicUser(u));
            }
            data.add("userList", list);
            return new StubServer.Result(2, "请选择账号", data);
        });
        s.on("/logout", c -> {
            // Logging out twice, or without a token, leaves nothing to do.
            if (c.token() != null) {
                s.revoke(c.token());
            }
            return null;
        });
        s.on("/v1/account/refreshToken", c -> {
            long id = s.session(c.token(), true);
            if (id == 0) {
                throw new StubServer.Unauthorized("登录已失效，请重新登录");
            }
            s.revoke(c.token());
            JsonObject user = s.login(s.userById(id));
            JsonObject data = new JsonObject();
            data.add("token_", user.get("token_"));
            data.add("refresh_token_", user.get("refresh_token_"));
            return data;
        });
        s.on("/checkPhone", c -> registered(s, c.need("phone")) ? "ISREGISTER" : "NOTREGISTER");
        s.on("/getRegistCode", c -> {
            String phone = c.need("phone");
            if (registered(s, phone)) {
                throw new StubServer.Failed(6, "该手机号已注册");
            }
            s.sendCode("regist", phone);
            return null;
        });
        s.on("/checkRegistCode", c -> {
            if (!s.checkCode("regist", c.need("phone"), c.need("code"), false)) {
                throw new StubServer.Failed(WRONG_CODE);
            }
            return null;
        });
        s.on("/createCompany", c -> {
            String json = c.need("params");
            JsonObject p = JsonParser.parseString(json).getAsJsonObject();
            String phone = text(p, "phone_");
            String password = text(p, "password_");
            String companyName = text(p, "company_name_");
            if (phone == null || password == null || companyName == null) {
                throw new StubServer.Failed("请填写手机号、密码和公司名称");
            }
            if (registered(s, phone)) {
                throw new StubServer.Failed(6, "该手机号已注册");
            }
            if (!s.checkCode("regist", phone, text(p, "code_"), true)) {
                throw new StubServer.Failed(WRONG_CODE);
            }
            JsonArray companies = s.table("companies");
            JsonObject company = new JsonObject();
            company.addProperty("id_", StubServer.nextId(companies));
            company.addProperty("name_", companyName);
            company.addProperty("link_phone_", phone);
            companies.add(company);
            JsonArray users = s.table("users");
            JsonObject user = new JsonObject();
            user.addProperty("id_", StubServer.nextId(users));
            user.addProperty("name_", text(p, "name_") != null ? text(p, "name_") : phone);
            user.addProperty("login_", phone);
            user.addProperty("phone_", phone);
            user.addProperty("password_", StubServer.md5Lower(password));
            user.addProperty("type_", 1);
            user.addProperty("status_", 1);
            user.addProperty("company_id_", company.get("id_").getAsLong());
            user.addProperty("company_name_", companyName);
            user.addProperty("company_link_phone_", phone);
            users.add(user);
            return s.login(user);
        });
        s.on("/getResetPassCode", c -> {
            String phone = c.need("phone");
            if (!registered(s, phone)) {
                throw new StubServer.Failed(4, "该手机号未注册");
            }
            s.sendCode("reset", phone);
            return null;
        });
        s.on("/resetPassword", c -> {
            String phone = c.need("phone");
            String pass = c.need("pass");
            if (!pass.equals(c.need("confirm"))) {
                throw new StubServer.Failed("两次输入的密码不一致");
            }
            if (!s.checkCode("reset", phone, c.need("vcode"), true)) {
                throw new StubServer.Failed(WRONG_CODE);
            }
            List<JsonObject> users = StubServer.findAll(s.table("users"), "phone_", phone);
            for (JsonObject u : users) {
                u.addProperty("password_", pass);
            }
            return s.login(users.get(0));
        });
        s.on("/getBindPhoneCode", c -> {
            c.user();
            s.sendCode("bind", c.need("phone"));
            return null;
        });
        s.on("/checkBindPhoneCode", c -> {
            JsonObject user = c.user();
            String phone = c.need("phone");
            if (!s.checkCode("bind", phone, c.need("code"), true)) {
                throw new StubServer.Failed(WRONG_CODE);
            }
            if (owner(s, phone, user) != null) {
                // The phone belongs to another account: bindPhone must prove it with that account's password.
                s.record("bind_checks").addProperty(user.get("id_").getAsString(), phone);
                return 2;
            }
            user.addProperty("bind_phone_", phone);
            return 1;
        });
        s.on("/bindPhone", c -> {
            JsonObject user = c.user();
            String phone = c.need("phone");
            // user id -> phone whose bind code that user has checked
            JsonObject checks = s.record("bind_checks");
            if (!phone.equals(text(checks, user.get("id_").getAsString()))) {
                throw new StubServer.Failed("请先验证手机号");
            }
            JsonObject owner = owner(s, phone, user);
            if (owner != null && !c.need("code").equals(owner.get("password_").getAsString())) {
                throw new StubServer.Failed("密码错误");
            }
            checks.remove(user.get("id_").getAsString());
            user.addProperty("bind_phone_", phone);
            return null;
        });
        s.on("/getAccountList", c -> {
            JsonObject user = c.user();
            JsonObject data = new JsonObject();
            data.add("loginUser", StubServer.publicUser(user));
            JsonArray list = new JsonArray();
            String phone = text(user, "phone_");
            for (JsonObject u : StubServer.findAll(s.table("users"), "phone_", phone)) {
                list.add(StubServer.publicUser(u));
            }
            data.add("userList", list);
            return data;
        });
    }

    /** Users whose login name or phone is the account and whose password (MD5) matches. */
    private List<JsonObject> match(StubServer s, String account, String md5Pass) {
        List<JsonObject> users = StubServer.findAll(s.table("users"), "login_", account);
        for (JsonObject u : StubServer.findAll(s.table("users"), "phone_", account)) {
            if (!users.contains(u)) {
                users.add(u);
            }
        }
        users.removeIf(u -> !md5Pass.equals(text(u, "password_")) || u.get("status_").getAsInt() != 1);
        return users;
    }

    private JsonObject matchOne(StubServer s, String account, String md5Pass) {
        List<JsonObject> users = match(s, account, md5Pass);
        return users.isEmpty() ? null : users.get(0);
    }

    private boolean registered(StubServer s, String phone) {
        return StubServer.find(s.table("users"), "phone_", phone) != null;
    }

    /** Another user who holds the phone as login phone or bound phone, or null. */
    private JsonObject owner(StubServer s, String phone, JsonObject self) {
        for (String field : new String[]{"phone_", "bind_phone_"}) {
            for (JsonObject u : StubServer.findAll(s.table("users"), field, phone)) {
                if (u != self) {
                    return u;
                }
            }
        }
        return null;
    }

    private static String text(JsonObject o, String field) {
        return o.has(field) && !o.get(field).isJsonNull() && !o.get(field).getAsString().isEmpty()
                ? o.get(field).getAsString() : null;
    }
}
