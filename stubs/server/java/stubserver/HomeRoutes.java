package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stands in for the backend's manager dashboard paths (IYSDingHuoApi, used by the provider HomeServiceImp):
 * every figure is worked out from the company's orders (with their goods lines), customers, goods and
 * return orders (home_seed.json) for the period asked, by the server's clock: 1 today, 2 this week
 * (Monday on), 3 this month, 5 this year. Orders: client_id_, create_time_ "yyyy-MM-dd HH:mm:ss",
 * order_total_, pay_total_ (received), goods [{goods_id_, count_, total_}]. Customers carry their area,
 * type (level) and salesman (business_user_id_/name_); goods their type (category).
 */
public class HomeRoutes implements StubServer.Routes {

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    @Override
    public String seedFile() {
        return "home_seed.json";
    }

    @Override
    public void register(final StubServer s) {
        s.on("/getManageStatistics", c -> {
            List<JsonObject> orders = dated(s, c, "orders", c.need("dateType"));
            JsonObject data = new JsonObject();
            data.addProperty("current_order_total_", sum(orders, "order_total_"));
            data.addProperty("sale_order_count_", orders.size());
            data.addProperty("income_total_", sum(orders, "pay_total_"));
            return data;
        });
        s.on("/getRevenueTrend", c -> {
            String type = c.need("type");
            if ("1".equals(type)) {
                throw new StubServer.Failed("收入趋势不支持按日统计");
            }
            int nodes = "2".equals(type) ? 7 : "3".equals(type) ? period(s, type)[0].lengthOfMonth() : 12;
            double[][] values = new double[nodes][3];
            for (JsonObject o : dated(s, c, "orders", type)) {
                LocalDateTime time = time(o);
                int i = "2".equals(type) ? time.getDayOfWeek().getValue() - 1
                        : "3".equals(type) ? time.getDayOfMonth() - 1 : time.getMonthValue() - 1;
                values[i][0] += o.get("order_total_").getAsDouble();
                values[i][1] += o.get("pay_total_").getAsDouble();
                values[i][2]++;
            }
            JsonArray data = new JsonArray();
            for (double[] v : values) {
                JsonObject node = new JsonObject();
                node.addProperty("order_total_", v[0]);
                node.addProperty("income_total_", v[1]);
                node.addProperty("order_count_", v[2]);
                data.add(node);
            }
            return data;
        });
        s.on("/getCustomerOrderStatistics", c -> {
            String field = by(c.need("valueType"), "area_name_", "type_name_");
            Map<String, Double> groups = new LinkedHashMap<>();
            for (JsonObject o : dated(s, c, "orders", c.need("dateType"))) {
                groups.merge(customer(s, o).get(field).getAsString(), o.get("order_total_").getAsDouble(), Double::sum);
            }
            return ranking(groups, Integer.MAX_VALUE);
        });
        s.on("/getGoodsSaleData", c -> {
            String field = by(c.need("firstType"), "type_name_", "name_");
            // the item ranking shows the five best sellers; the full list is getGoodsSaleList
            return ranking(goodsSales(s, c, c.need("secondType"), field), "name_".equals(field) ? 5 : Integer.MAX_VALUE);
        });
        s.on("/getCustomerPriceData", c -> {
            List<JsonObject> orders = dated(s, c, "orders", c.need("dateType"));
            int customers = clients(orders).size();
            double total = sum(orders, "order_total_");
            JsonObject data = new JsonObject();
            data.addProperty("order_avg_total_", orders.isEmpty() ? 0 : total / orders.size());
            data.addProperty("client_single_price_", customers == 0 ? 0 : total / customers);
            data.addProperty("order_avg_count_", customers == 0 ? 0 : (double) orders.size() / customers);
            return data;
        });
        s.on("/getOrderReturnData", c -> {
            List<JsonObject> returns = dated(s, c, "return_orders", c.need("dateType"));
            JsonObject data = new JsonObject();
            data.addProperty("back_client_count_", clients(returns).size());
            data.addProperty("back_order_total_", sum(returns, "total_"));
            data.addProperty("back_order_count_", returns.size());
            return data;
        });
        s.on("/getPerformanceStatistics", c -> {
            // a salesperson's customers' orders in the period and what they paid
            Map<String, JsonObject> people = new LinkedHashMap<>();
            for (JsonObject o : dated(s, c, "orders", c.need("dateType"))) {
                String name = customer(s, o).get("business_user_name_").getAsString();
                JsonObject p = people.computeIfAbsent(name, n -> {
                    JsonObject row = new JsonObject();
                    row.addProperty("name_", n);
                    row.addProperty("order_count_", 0);
                    row.addProperty("order_total_", 0.0);
                    return row;
                });
                p.addProperty("order_count_", p.get("order_count_").getAsInt() + 1);
                p.addProperty("order_total_", p.get("order_total_").getAsDouble() + o.get("pay_total_").getAsDouble());
            }
            List<JsonObject> rows = new ArrayList<>(people.values());
            rows.sort(Comparator.comparingDouble((JsonObject r) -> r.get("order_total_").getAsDouble()).reversed());
            JsonArray data = new JsonArray();
            rows.forEach(data::add);
            return data;
        });
        s.on("/clientSaleStatistics", c -> {
            Map<Long, JsonObject> rows = new LinkedHashMap<>();
            for (JsonObject o : dated(s, c, "orders", c.need("dateType"))) {
                JsonObject row = rows.computeIfAbsent(o.get("client_id_").getAsLong(), id -> {
                    JsonObject copy = customer(s, o).deepCopy();
                    copy.addProperty("order_total_", 0.0);
                    return copy;
                });
                row.addProperty("order_total_", row.get("order_total_").getAsDouble() + o.get("order_total_").getAsDouble());
            }
            List<JsonObject> list = new ArrayList<>(rows.values());
            list.removeIf(r -> c.param("search") != null && !r.get("name_").getAsString().contains(c.param("search")));
            list.sort(Comparator.comparingDouble(r -> r.get("order_total_").getAsDouble()));
            return page(c, list);
        });
        s.on("/getGoodsSaleList", c -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement e : ranking(goodsSales(s, c, c.need("dateType"), "name_"), Integer.MAX_VALUE)) {
                list.add(e.getAsJsonObject());
            }
            list.removeIf(r -> c.param("search") != null && !r.get("name_").getAsString().contains(c.param("search")));
            list.sort(Comparator.comparingDouble(r -> r.get("value_").getAsDouble()));
            return page(c, list);
        });
    }

    /** The period's first day and the day after it; an unknown period code is refused. */
    private static LocalDate[] period(StubServer s, String dateType) throws StubServer.Failed {
        LocalDate today = Instant.ofEpochMilli(s.now()).atZone(ZoneId.systemDefault()).toLocalDate();
        switch (dateType) {
            case "1":
                return new LocalDate[]{today, today.plusDays(1)};
            case "2":
                LocalDate monday = today.with(DayOfWeek.MONDAY);
                return new LocalDate[]{monday, monday.plusWeeks(1)};
            case "3":
                LocalDate first = today.withDayOfMonth(1);
                return new LocalDate[]{first, first.plusMonths(1)};
            case "5":
                LocalDate newYear = today.withDayOfYear(1);
                return new LocalDate[]{newYear, newYear.plusYears(1)};
            default:
                throw new StubServer.Failed("不支持的时间类型" + dateType);
        }
    }

    /** The caller's company's rows of the table dated within the period. */
    private static List<JsonObject> dated(StubServer s, StubServer.Call c, String table, String dateType) throws Exception {
        String company = c.user().get("company_id_").getAsString();
        LocalDate[] period = period(s, dateType);
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject o : StubServer.findAll(s.table(table), "company_id_", company)) {
            LocalDate day = time(o).toLocalDate();
            if (!day.isBefore(period[0]) && day.isBefore(period[1])) {
                found.add(o);
            }
        }
        return found;
    }

    private static LocalDateTime time(JsonObject o) {
        return LocalDateTime.parse(o.get("create_time_").getAsString(), TIME);
    }

    /** The field for code 1 or 2; any other code is refused. */
    private static String by(String code, String one, String two) throws StubServer.Failed {
        if ("1".equals(code) || "2".equals(code)) {
            return "1".equals(code) ? one : two;
        }
        throw new StubServer.Failed("不支持的统计方式" + code);
    }

    private static JsonObject customer(StubServer s, JsonObject order) {
        return StubServer.find(s.table("customers"), "id_", order.get("client_id_").getAsString());
    }

    private static Set<String> clients(List<JsonObject> orders) {
        Set<String> ids = new HashSet<>();
        for (JsonObject o : orders) {
            ids.add(o.get("client_id_").getAsString());
        }
        return ids;
    }

    private static double sum(List<JsonObject> rows, String field) {
        double total = 0;
        for (JsonObject o : rows) {
            total += o.get(field).getAsDouble();
        }
        return total;
    }

    /** Sales amount of the period's goods lines, summed by the goods' field (category or name). */
    private static Map<String, Double> goodsSales(StubServer s, StubServer.Call c, String dateType, String field) throws Exception {
        Map<String, Double> groups = new LinkedHashMap<>();
        for (JsonObject o : dated(s, c, "orders", dateType)) {
            for (JsonElement line : o.getAsJsonArray("goods")) {
                JsonObject l = line.getAsJsonObject();
                JsonObject goods = StubServer.find(s.table("goods"), "id_", l.get("goods_id_").getAsString());
                groups.merge(goods.get(field).getAsString(), l.get("total_").getAsDouble(), Double::sum);
            }
        }
        return groups;
    }

    /** Shares {name_, value_}, largest first, at most limit of them. */
    private static JsonArray ranking(Map<String, Double> groups, int limit) {
        List<Map.Entry<String, Double>> entries = new ArrayList<>(groups.entrySet());
        entries.sort(Map.Entry.<String, Double>comparingByValue().reversed());
        JsonArray data = new JsonArray();
        for (Map.Entry<String, Double> e : entries.subList(0, Math.min(limit, entries.size()))) {
            JsonObject row = new JsonObject();
            row.addProperty("name_", e.getKey());
            row.addProperty("value_", e.getValue());
            data.add(row);
        }
        return data;
    }

    /** The rows (sorted ascending) in the order asked ("asc" or else descending), one page of them, and their count. */
    private static JsonObject page(StubServer.Call c, List<JsonObject> rows) throws StubServer.Failed {
        if (!"asc".equals(c.param("order"))) {
            Collections.reverse(rows);
        }
        int page = Integer.parseInt(c.need("page"));
        int size = Integer.parseInt(c.need("pageSize"));
        JsonArray data = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(page * size, rows.size()); i++) {
            data.add(rows.get(i));
        }
        JsonObject result = new JsonObject();
        result.add("data", data);
        result.addProperty("totalResult", rows.size());
        return result;
    }
}
