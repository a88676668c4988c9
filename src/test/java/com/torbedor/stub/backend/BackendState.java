package com.torbedor.stub.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * What only tests do to the replacement server's state: play the billing service that pays an order, and
 * read the push token a user registered. The server itself keeps every order unpaid.
 */
public final class BackendState {
    private BackendState() {}

    /**
     * Billing's notice that order {@code orderId} is paid. The buyer gets the gear's coins (and gift), the card's
     * VIP days, or the whole play.
     */
    public static void orderPaid(BackendServer server, String orderId) {
        synchronized (server) {
            BackendServer.Order order = server.orders.get(orderId);
            if (order == null || "paid".equals(order.status)) return;
            order.status = "paid";
            BackendServer.User user = server.users.get(order.user);
            JsonObject product = null;
            for (JsonElement p : order.order_type.equals("vip") ? server.vipProducts : server.rechargeGears) {
                if (order.product_id.equals(p.getAsJsonObject().get("product_id").getAsString())) product = p.getAsJsonObject();
            }
            if (order.order_type.equals("vip")) {
                long from = Math.max(System.currentTimeMillis(), user.vipExpire);
                user.vipExpire = from + product.get("days").getAsLong() * 86_400_000L;
            } else if (order.order_type.equals("purchase")) {
                BackendServer.Play play = server.plays.get(Integer.parseInt(order.play_id));
                for (int o = 1; o <= play.episodes; o++) user.unlocked(play.id).add(o);
            } else if (product != null) {
                user.coins += product.get("amount").getAsInt() + (product.has("gift_amount") ? product.get("gift_amount").getAsInt() : 0);
            } else {
                user.coins += Integer.parseInt(order.amount);
            }
        }
    }

    /** The push token {@code usr} registered for {@code channel}, or null. */
    public static String pushToken(BackendServer server, String usr, String channel) {
        synchronized (server) {
            BackendServer.User user = server.users.get(usr);
            return user == null ? null : user.pushTokens.get(channel);
        }
    }
}
