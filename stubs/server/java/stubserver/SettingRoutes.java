package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Stands in for the backend's own-account paths of the provider HomeService (IYSDingHuoApi, used by
 * provider/home/HomeServiceImp from the settings screen and the web bridge): updateUserInfo (name, phone,
 * picture), changeUserPass, and shopExperienceByApp, which signs in the company's experience buyer
 * (the demo buyer account each company has in "experience_buyers" of setting_seed.json; it joins the
 * users table on first use).
 */
public class SettingRoutes implements StubServer.Routes {

    @Override
    public String seedFile() {
        return "setting_seed.json";
    }

    @Override
    public void register(final StubServer s) {
        s.on("/updateUserInfo", c -> {
            JsonObject user = c.user();
            JsonObject p = JsonParser.parseString(c.need("params")).getAsJsonObject();
            String name = text(p, "name_");
            String phone = text(p, "phone_");
            if (phone != null && !phone.matches("1\\d{10}")) {
                throw new StubServer.Failed("手机号格式不正确");
            }
            if (name != null) {
                user.addProperty("name_", name.trim());
            }
            if (phone != null) {
                user.addProperty("phone_", phone);
            }
            if (text(p, "head_img_") != null) {
                user.addProperty("head_img_", text(p, "head_img_"));
            }
            return StubServer.publicUser(user);
        });
        s.on("/changeUserPass", c -> {
            JsonObject user = c.user();
            if (!c.need("oldPwd").equals(text(user, "password_"))) {
                throw new StubServer.Failed("原密码错误");
            }
            if (!c.need("newPwd").equals(c.need("newPwd1"))) {
                throw new StubServer.Failed("两次输入的密码不一致");
            }
            user.addProperty("password_", c.need("newPwd"));
            return null;
        });
        s.on("/shopExperienceByApp", c -> {
            String companyId = c.need("companyId");
            JsonObject template = StubServer.find(s.table("experience_buyers"), "company_id_", companyId);
            if (template == null) {
                throw new StubServer.Failed("该公司没有体验账号");
            }
            JsonObject user = StubServer.find(s.table("users"), "login_", template.get("login_").getAsString());
            if (user == null) {
                user = template.deepCopy();
                user.addProperty("id_", StubServer.nextId(s.table("users")));
                s.table("users").add(user);
            }
            return s.login(user);
        });
    }

    private static String text(JsonObject o, String field) {
        JsonElement e = o.get(field);
        return e != null && !e.isJsonNull() && !e.getAsString().isEmpty() ? e.getAsString() : null;
    }
}
