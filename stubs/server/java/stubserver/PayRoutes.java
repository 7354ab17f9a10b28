package stubserver;

import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Stands in for the backend's WeChat H5 payment (weixinH5Api of IYSDingHuoApi, used by
 * OrderServiceImp.bulidWeiXinH5PayParams): for an unpaid order of the signed-in user's company (and, for a
 * buyer, of the buyer's own customer) it places a prepay and answers the WeChat pay page to open, which
 * returns to the given url when paid. Orders come from the "orders" table.
 */
public class PayRoutes implements StubServer.Routes {

    @Override
    public String seedFile() {
        return null;
    }

    @Override
    public void register(final StubServer s) {
        s.on("/weixinH5Api", c -> {
            JsonObject user = c.user();
            JsonObject order = StubServer.find(s.table("orders"), "id_", c.need("order_id"));
            if (order == null || !same(order, user, "company_id_")
                    || (user.get("type_").getAsInt() == 3 && !same(order, user, "client_id_"))) {
                throw new StubServer.Failed("订单不存在");
            }
            if (order.get("finance_status_").getAsInt() == 100) {
                throw new StubServer.Failed("订单已付款");
            }
            String prepay = "wx" + UUID.randomUUID().toString().replace("-", "");
            return StubServer.url() + "/wxpay/checkmweb?prepay_id=" + prepay
                    + "&redirect_url=" + URLEncoder.encode(c.need("url"), StandardCharsets.UTF_8);
        });
    }

    private static boolean same(JsonObject a, JsonObject b, String field) {
        return a.has(field) && b.has(field) && a.get(field).getAsString().equals(b.get(field).getAsString());
    }
}
