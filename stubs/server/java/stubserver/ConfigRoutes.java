package stubserver;

import com.google.gson.JsonObject;

/**
 * Stands in for the backend's version check: checkAppVersion (IYSDingHuoApi, used by ConfigManager) and
 * getVersion (IYSDingHuoAioCheckAPI). Both report the release held in "app_versions" of config_seed.json,
 * keyed by platform or app; publish changes it.
 */
public class ConfigRoutes implements StubServer.Routes {

    @Override
    public String seedFile() {
        return "config_seed.json";
    }

    @Override
    public void register(final StubServer s) {
        s.on("/checkAppVersion", c -> release(s, c.need("platform")));
        s.on("/aiocheck/getVersion", c -> release(s, c.need("app")));
    }

    private JsonObject release(StubServer s, String key) throws StubServer.Failed {
        JsonObject versions = s.record("app_versions");
        if (!versions.has(key)) {
            throw new StubServer.Failed("没有版本信息");
        }
        return versions.getAsJsonObject(key);
    }

    /** Puts out a new release for the platform or app. */
    public static void publish(String key, String version, boolean force, String message, String downLoadUrl) {
        JsonObject release = new JsonObject();
        release.addProperty("version", version);
        release.addProperty("need_update_", force);
        release.addProperty("updateMessage", message);
        release.addProperty("downLoadUrl", downLoadUrl);
        StubServer.get().record("app_versions").add(key, release);
    }
}
