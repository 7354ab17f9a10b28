/*
 * Handlers take the company from the logged-in user (c.user(), which can throw Unauthorized),
 * filter the seeded tables by it and hand the rows to page, which slices 1-based pages and reports
 * the full row count as totalResult.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Stands in for the backend's customer paths (IYSDingHuoApi, used by CustomerServiceImp and the provider
 * HomeServiceImp's pickers): the company's customers (filtered by keywords, area ids, type and login status,
 * 10 a page, newest first), saving one, a customer's orders (newest first), the customer types, the areas in
 * two levels and the salesmen. Everything is scoped to the logged-in user's company. Types, areas and
 * salesmen come from customers_seed.json; the customers and orders tables are the ones home_seed.json holds
 * (the dashboard counts them too).
 */
public class CustomerRoutes implements StubServer.Routes {

    static final int PAGE_SIZE = 10;

    @Override
    public String seedFile() {
        return "customers_seed.json";
    }

    @Override
    public void register(final StubServer s) {
        s.on("/searchCustomerList", c -> {
            String company = company(c);
            String keywords = c.param("keywords");
            List<String> areaIds = c.param("areaId") == null ? null : Arrays.asList(c.param("areaId").split(","));
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject o : StubServer.findAll(s.table("customers"), "company_id_", company)) {
                if (keywords != null && !contains(o, "name_", keywords) && !contains(o, "contact_", keywords)
                        && !contains(o, "phone_", keywords)) {
                    continue;
                }
                if (areaIds != null && !areaIds.contains(o.get("area_id_").getAsString())) {
                    continue;
                }
                if (c.param("typeId") != null && !c.param("typeId").equals(o.get("type_id_").getAsString())) {
                    continue;
                }
                if (c.param("status") != null && !c.param("status").equals(o.get("open_login_").getAsString())) {
                    continue;
                }
                JsonObject copy = o.deepCopy();
                copy.remove("password_");
                found.add(copy);
            }
            found.sort(Comparator.comparingLong((JsonObject o) -> o.get("id_").getAsLong()).reversed());
            return page(found, page(c), "data");
        });
        s.on("/save", c -> {
            JsonObject user = c.user();
            JsonObject p = JsonParser.parseString(c.need("json")).getAsJsonObject();
            if (text(p, "name_") == null || text(p, "phone_") == null) {
                throw new StubServer.Failed("请填写客户名称和联系人手机");
            }
            JsonArray customers = s.table("customers");
            if (p.has("open_login_") && p.get("open_login_").getAsInt() == 1) {
                String login = text(p, "login_");
                if (login == null || text(p, "password_") == null) {
                    throw new StubServer.Failed("请填写登录账号和密码");
                }
                if (StubServer.find(customers, "login_", login) != null || StubServer.find(s.table("users"), "login_", login) != null) {
                    throw new StubServer.Failed("登录账号已存在");
                }
            } else {
                p.remove("login_");
                p.remove("password_");
            }
            p.addProperty("id_", StubServer.nextId(customers));
            p.add("company_id_", user.get("company_id_"));
            p.add("create_name_", user.get("name_"));
            customers.add(p);
            return null;
        });
        s.on("/searchSaleOrderList", c -> {
            String company = company(c);
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject o : StubServer.findAll(s.table("orders"), "client_id_", c.need("customerId"))) {
                if (company.equals(o.get("company_id_").getAsString())) {
                    found.add(o);
                }
            }
            found.sort(Comparator.comparing((JsonObject o) -> o.get("create_time_").getAsString()).reversed());
            JsonObject result = page(found, page(c), "data");
            result.addProperty("currentPage", page(c));
            return result;
        });
        s.on("/getCustomerTypeList", c -> {
            List<JsonObject> types = new ArrayList<>();
            types.add(named(0, "全部"));
            types.addAll(StubServer.findAll(s.table("customer_types"), "company_id_", company(c)));
            return page(types, Integer.parseInt(c.need("page")), Integer.parseInt(c.need("pageSize")), "data");
        });
        s.on("/getCustomerAreaList", c -> {
            JsonArray areas = new JsonArray();
            areas.add(named(0, "全部"));
            List<JsonObject> all = StubServer.findAll(s.table("customer_areas"), "company_id_", company(c));
            for (JsonObject top : all) {
                if (top.get("parent_id").getAsLong() != 0) {
                    continue;
                }
                JsonObject area = named(top.get("id").getAsLong(), top.get("name").getAsString());
                JsonArray children = new JsonArray();
                // childIds: the ids the area covers, itself and its children, for filtering by area.
                StringBuilder ids = new StringBuilder(top.get("id").getAsString());
                for (JsonObject child : all) {
                    if (child.get("parent_id").getAsLong() == top.get("id").getAsLong()) {
                        children.add(named(child.get("id").getAsLong(), child.get("name").getAsString()));
                        ids.append(',').append(child.get("id").getAsString());
                    }
                }
                area.add("children", children);
                area.addProperty("childIds", ids.toString());
                areas.add(area);
            }
            JsonObject data = new JsonObject();
            data.add("customerArea", areas);
            return data;
        });
        s.on("/getEmployeeList", c -> {
            List<JsonObject> employees = StubServer.findAll(s.table("employees"), "company_id_", company(c));
            return page(employees, Integer.parseInt(c.need("page")), Integer.parseInt(c.need("pageSize")), "data");
        });
    }

    private static String company(StubServer.Call c) throws StubServer.Unauthorized {
        return c.user().get("company_id_").getAsString();
    }

    private static int page(StubServer.Call c) {
        return c.param("page") == null ? 1 : Math.max(1, Integer.parseInt(c.param("page")));
    }

    private static JsonObject page(List<JsonObject> rows, int page, String key) {
        return page(rows, page, PAGE_SIZE, key);
    }

    /** One page of the rows (1-based) under key, with totalResult. */
    static JsonObject page(List<JsonObject> rows, int page, int size, String key) {
        JsonArray list = new JsonArray();
        long from = (long) (Math.max(1, page) - 1) * size;
        for (long i = from; i < rows.size() && i < from + size; i++) {
            list.add(rows.get((int) i));
        }
        JsonObject result = new JsonObject();
        result.add(key, list);
        result.addProperty("totalResult", rows.size());
        return result;
    }

    private static JsonObject named(long id, String name) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("name", name);
        return o;
    }

    private static boolean contains(JsonObject o, String field, String text) {
        return o.has(field) && !o.get(field).isJsonNull() && o.get(field).getAsString().contains(text);
    }

    private static String text(JsonObject o, String field) {
        JsonElement e = o.get(field);
        return e == null || e.isJsonNull() || e.getAsString().isEmpty() ? null : e.getAsString();
    }
}
