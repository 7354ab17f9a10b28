package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Stands in for the backend's deploy-light paths (IYSDingHuoAioAPI through DeployLightServiceImp): scene
 * areas and styles, the scene pages filtered by area and style, the goods tag groups, the goods search by
 * keyword and tags with paging, and a goods' share link; and for the file upload (IYSDingHuoApi through
 * UserInfoServiceImp). Data comes from deploylight_seed.json, per company; picture paths in it are served
 * by this server as plain one-colour PNGs (the colour follows the name), uploads as they came.
 */
public class DeployLightRoutes implements StubServer.Routes {

    /** Scenes per page (listScene takes only the page). */
    public static final int SCENE_PAGE_SIZE = 10;

    @Override
    public String seedFile() {
        return "deploylight_seed.json";
    }

    @Override
    public void register(final StubServer s) {
        s.on("/listSceneArea", c -> ofCompany(s.table("deploy_scene_areas"), c.need("companyId")));
        s.on("/listSceneStyle", c -> ofCompany(s.table("deploy_scene_styles"), c.need("companyId")));
        s.on("/aio/listScene", c -> {
            long area = Long.parseLong(c.need("sceneAreaId"));
            long style = Long.parseLong(c.need("sceneStyle"));
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject scene : ofCompany(s.table("deploy_scenes"), c.need("companyId"))) {
                if ((area == 0 || scene.get("area_id_").getAsLong() == area)
                        && (style == 0 || scene.get("style_id_").getAsLong() == style)) {
                    found.add(withPictures(scene, "main_img_"));
                }
            }
            return page(found, Integer.parseInt(c.need("page")), SCENE_PAGE_SIZE);
        });
        s.on("/lisstAllType", c -> ofCompany(s.table("deploy_tag_groups"), c.need("companyId")));
        s.on("/searchGoodsList", c -> {
            String keyword = c.param("keyword");
            String tags = c.param("tag_id");
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject goods : ofCompany(s.table("deploy_goods"), c.need("companyId"))) {
                if ((keyword == null || goods.get("name_").getAsString().contains(keyword)) && hasTags(goods, tags)) {
                    found.add(withPictures(goods, "main_img_", "product_img_"));
                }
            }
            return page(found, Integer.parseInt(c.need("page")), Integer.parseInt(c.need("pageSize")));
        });
        s.on("/getGoodsShareUrl", c -> {
            JsonObject goods = StubServer.find(s.table("deploy_goods"), "id_", c.need("goodsId"));
            if (goods == null || !goods.get("company_id_").getAsString().equals(c.need("shop_id"))) {
                throw new StubServer.Failed("商品不存在");
            }
            return StubServer.url() + "/shop/GoodsDetail?companyId=" + c.need("shop_id") + "&id=" + c.need("goodsId");
        });
        s.on("/uploadFile", c -> {
            JsonArray uploads = s.table("deploy_uploads");
            JsonObject upload = new JsonObject();
            upload.addProperty("name", uploads.size() + 1 + "_" + c.need("name"));
            upload.addProperty("file", c.need("file"));
            uploads.add(upload);
            return StubServer.url() + "/deploylight/upload/" + upload.get("name").getAsString();
        });
        s.onRaw("/deploylight/img/", path -> png(path));
        s.onRaw("/deploylight/upload/", path -> {
            JsonObject upload = StubServer.find(s.table("deploy_uploads"), "name", path.substring("/deploylight/upload/".length()));
            return upload == null ? null : Base64.getDecoder().decode(upload.get("file").getAsString());
        });
    }

    private static List<JsonObject> ofCompany(JsonArray table, String companyId) {
        return StubServer.findAll(table, "company_id_", companyId);
    }

    /** Goods carrying every tag of the comma-joined list (all goods for none). */
    private static boolean hasTags(JsonObject goods, String tags) {
        if (tags == null || tags.isEmpty()) {
            return true;
        }
        JsonArray own = goods.getAsJsonArray("tag_ids_");
        for (String tag : tags.split(",")) {
            boolean found = false;
            for (JsonElement e : own) {
                found |= e.getAsString().equals(tag.trim());
            }
            if (!found) {
                return false;
            }
        }
        return true;
    }

    /** A copy whose picture paths are full URLs of this server. */
    private static JsonObject withPictures(JsonObject item, String... fields) {
        JsonObject copy = item.deepCopy();
        for (String field : fields) {
            if (copy.has(field)) {
                copy.addProperty(field, StubServer.url() + copy.get(field).getAsString());
            }
        }
        return copy;
    }

    /** Page (from 1) of the items: {"pdList": [...], "totalResult": n}. */
    private static JsonObject page(List<JsonObject> items, int page, int size) {
        JsonArray list = new JsonArray();
        for (int i = Math.max(0, (page - 1) * size); i < Math.min(items.size(), page * size); i++) {
            list.add(items.get(i));
        }
        JsonObject data = new JsonObject();
        data.add("pdList", list);
        data.addProperty("totalResult", items.size());
        return data;
    }

    /** A 16x16 PNG of one colour taken from the path. */
    private static byte[] png(String path) throws IOException {
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        int rgb = path.hashCode() & 0xFFFFFF | 0x404040;
        for (int y = 0; y < 16; y++) {
            for (int x = 0; x < 16; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
