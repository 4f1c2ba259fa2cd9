// Stand-in for the app's backend server: the wallet's history lists (balance records by month,
// red packets, transfers, and the paid recharge and withdraw orders by month), paged with pageOn
// (1-based) and pageSize, newest first. It also registers the red packet, transfer and payment
// routes (RedPacketApi, PayApi), which share its data (WalletData).
package standin.backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Every route goes through route, which locks the store's WalletData and settles expired packets
 * before the handler runs. Each list builds its rows in the order the data was added, and page
 * then reverses them so the newest come first. For example, pageOn 2 with pageSize 10 over 15 rows
 * returns the five oldest rows, and a page past the end returns an empty list.
 */
class WalletApi {
    interface MoneyRoute {
        Object handle(ApiRequest request, WalletData data) throws ApiError;
    }

    static void register(BackendServer server) {
        RedPacketApi.register(server);
        PayApi.register(server);

        // type 1: the shares I took; type 2: the packets I sent.
        route(server, "GET", "wallet/redpacket_list", (request, data) -> {
            Store.User user = request.user();
            boolean received = request.integer("type") == 1;
            List<Map<String, Object>> rows = new ArrayList<>();
            for (WalletData.Packet packet : data.packets.values()) {
                if (WalletData.TRANSFER.equals(packet.type)) {
                    continue;
                }
                if (received) {
                    WalletData.Grab grab = packet.grabOf(user.id);
                    if (grab != null) {
                        rows.add(listRow(packet.id, packet.sender, grab.amount, grab.time));
                    }
                } else if (packet.sender == user) {
                    Store.User other = WalletData.PRIVATE.equals(packet.type) ? server.store.userById(packet.targetId) : user;
                    rows.add(listRow(packet.id, other, packet.amount, packet.sendTime));
                }
            }
            return page(request, rows);
        });
        // type 1: the transfers I received; type 2: the transfers I sent.
        route(server, "GET", "wallet/transfer_list", (request, data) -> {
            Store.User user = request.user();
            boolean received = request.integer("type") == 1;
            List<Map<String, Object>> rows = new ArrayList<>();
            for (WalletData.Packet packet : data.packets.values()) {
                if (!WalletData.TRANSFER.equals(packet.type)) {
                    continue;
                }
                if (received && packet.status == WalletData.DONE && packet.targetId.equals(user.id)) {
                    rows.add(listRow(packet.id, packet.sender, packet.amount, packet.receiveTime));
                } else if (!received && packet.sender == user) {
                    rows.add(listRow(packet.id, server.store.userById(packet.targetId), packet.amount, packet.sendTime));
                }
            }
            return page(request, rows);
        });
        route(server, "GET", "wallet/balance_list", (request, data) -> {
            Store.User user = request.user();
            String month = request.required("month");
            List<Map<String, Object>> rows = new ArrayList<>();
            for (WalletData.Record record : data.records) {
                if (record.user == user && month.equals(month(record.time))) {
                    Map<String, Object> row = new LinkedHashMap<>();
                    row.put("id", record.id);
                    row.put("title", record.title);
                    row.put("amount", record.amount);
                    row.put("time", record.time);
                    row.put("user", record.other == null ? null : userDto(record.other));
                    rows.add(row);
                }
            }
            return page(request, rows);
        });
        route(server, "GET", "wallet/recharge_list", (request, data) -> orderList(request, data, false));
        route(server, "GET", "wallet/withdraw_list", (request, data) -> orderList(request, data, true));
    }

    /**
     * Registers a money route: it runs with the wallet data locked (tests move the clock and mark
     * orders paid from their own thread), after settling whatever has expired.
     */
    static void route(BackendServer server, String method, String path, MoneyRoute route) {
        server.route(method, path, request -> {
            WalletData data = server.getStore().data(WalletData.class);
            synchronized (data) {
                data.settle();
                return route.handle(request, data);
            }
        });
    }

    /** The amount in fen, more than zero. */
    static int amount(ApiRequest request) throws ApiError {
        int amount = request.integer("amount");
        if (amount <= 0) {
            throw new ApiError(400, "请输入金额");
        }
        return amount;
    }

    static Map<String, Object> userDto(Store.User user) {
        Map<String, Object> dto = new LinkedHashMap<>();
        dto.put("id", user.id);
        dto.put("nickname", user.nickname);
        dto.put("portraitUri", user.portraitUri);
        return dto;
    }

    private static Map<String, Object> listRow(int id, Store.User user, int amount, long displayTime) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("id", id);
        row.put("user", userDto(user));
        row.put("amount", amount);
        row.put("displayTime", displayTime);
        return row;
    }

    private static List<Map<String, Object>> orderList(ApiRequest request, WalletData data, boolean withdraw) throws ApiError {
        Store.User user = request.user();
        String month = request.required("month");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (WalletData.Order order : data.orders.values()) {
            if (order.user == user && order.withdraw == withdraw && order.status == WalletData.ORDER_PAID
                    && month.equals(month(order.time))) {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("amount", order.amount);
                row.put("cardNo", order.card.bankCardNo);
                row.put("bankName", order.card.bankName);
                row.put("time", order.time);
                row.put("orderNo", order.orderNo);
                rows.add(row);
            }
        }
        return page(request, rows);
    }

    private static String month(long time) {
        return new SimpleDateFormat("yyyy-MM").format(new Date(time));
    }

    /** Newest first, then page pageOn (1-based) of pageSize rows. */
    private static <T> List<T> page(ApiRequest request, List<T> rows) throws ApiError {
        int pageOn = request.integer("pageOn");
        int pageSize = request.integer("pageSize");
        if (pageOn < 1 || pageSize < 1) {
            throw new ApiError(400, "分页参数有误");
        }
        Collections.reverse(rows);
        int from = Math.min((pageOn - 1) * pageSize, rows.size());
        return new ArrayList<>(rows.subList(from, Math.min(from + pageSize, rows.size())));
    }
}
