package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stands in for the backend's sale order list (getSaleOrderList of IYSDingHuoApi, used by OrderServiceImp):
 * the company's orders, newest first, pageSize a page, filtered by order number (part of it), order date
 * (start_time and end_time, yyyy-MM-dd, both days included), order status (one code or several, comma
 * separated), payment status and scope (the salesman's user id, "mine only"); each with its buyer's name.
 * The orders and customers are the tables home_seed.json holds (orders: seller_id_, status_, finance_status_).
 */
public class OrderRoutes implements StubServer.Routes {

    @Override
    public String seedFile() {
        return null;
    }

    @Override
    public void register(final StubServer s) {
        s.on("/getSaleOrderList", c -> {
            String company = c.user().get("company_id_").getAsString();
            String orderNum = c.param("order_num");
            String start = c.param("start_time");
            String end = c.param("end_time");
            List<String> status = c.param("status") == null ? null : Arrays.asList(c.param("status").split(","));
            String finance = c.param("finance_status");
            String scope = c.param("scope");
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject o : StubServer.findAll(s.table("orders"), "company_id_", company)) {
                String day = o.get("create_time_").getAsString().substring(0, 10);
                if ((orderNum != null && !o.get("order_num_").getAsString().contains(orderNum))
                        || (start != null && day.compareTo(start) < 0)
                        || (end != null && day.compareTo(end) > 0)
                        || (status != null && !status.contains(o.get("status_").getAsString()))
                        || (finance != null && !finance.equals(o.get("finance_status_").getAsString()))
                        || (scope != null && !scope.equals(o.get("seller_id_").getAsString()))) {
                    continue;
                }
                JsonObject row = o.deepCopy();
                JsonObject buyer = StubServer.find(s.table("customers"), "id_", o.get("client_id_").getAsString());
                row.addProperty("client_name_", buyer == null ? null : buyer.get("name_").getAsString());
                found.add(row);
            }
            found.sort((a, b) -> b.get("create_time_").getAsString().compareTo(a.get("create_time_").getAsString()));
            int page = c.param("page") == null ? 1 : Math.max(1, Integer.parseInt(c.param("page")));
            int size = c.param("pageSize") == null ? 30 : Integer.parseInt(c.param("pageSize"));
            JsonArray rows = new JsonArray();
            for (int i = (page - 1) * size; i < found.size() && i < page * size; i++) {
                rows.add(found.get(i));
            }
            JsonObject result = new JsonObject();
            result.add("data", rows);
            result.addProperty("totalResult", found.size());
            result.addProperty("currentPage", page);
            return result;
        });
    }
}
