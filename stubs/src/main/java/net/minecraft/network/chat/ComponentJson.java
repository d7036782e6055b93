// Stand-in helper (not in Minecraft): the JSON form of components, for Component.Serializer.
package net.minecraft.network.chat;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

final class ComponentJson {
    private ComponentJson() {}

    static String toJson(Component c) { return tree(c).toString(); }

    static JsonElement tree(Component c) {
        JsonObject o = new JsonObject();
        MutableComponent own = c.m_6879_();
        if (own.key != null) {
            o.addProperty("translate", own.key);
            if (own.args.length > 0) {
                JsonArray with = new JsonArray();
                for (Object a : own.args) {
                    if (a instanceof Component ac) with.add(tree(ac));
                    else with.add(new JsonPrimitive(String.valueOf(a)));
                }
                o.add("with", with);
            }
        } else {
            o.addProperty("text", own.text);
        }
        Style s = c.m_7383_();
        if (s.color != null) o.addProperty("color", s.color.m_131274_());
        if (s.bold != null) o.addProperty("bold", s.bold);
        if (s.italic != null) o.addProperty("italic", s.italic);
        if (s.clickEvent != null) {
            JsonObject ce = new JsonObject();
            ce.addProperty("action", s.clickEvent.m_130622_().m_130645_());
            ce.addProperty("value", s.clickEvent.m_130623_());
            o.add("clickEvent", ce);
        }
        // Only show_text hovers are kept here, whereas Minecraft also serializes show_item and
        // show_entity hovers.
        if (s.hoverEvent != null) {
            Component text = s.hoverEvent.m_130823_(HoverEvent.Action.f_130831_);
            if (text != null) {
                JsonObject he = new JsonObject();
                he.addProperty("action", "show_text");
                he.add("contents", tree(text));
                o.add("hoverEvent", he);
            }
        }
        if (!c.m_7360_().isEmpty()) {
            JsonArray extra = new JsonArray();
            for (Component sib : c.m_7360_()) extra.add(tree(sib));
            o.add("extra", extra);
        }
        return o;
    }

    static MutableComponent fromJson(String json) {
        if (json == null) return null;
        try {
            return fromTree(JsonParser.parseString(json));
        } catch (RuntimeException e) {
            return null;
        }
    }

    static MutableComponent fromTree(JsonElement e) {
        if (e == null || e.isJsonNull()) return null;
        if (e.isJsonPrimitive()) return Component.m_237113_(e.getAsString());
        if (e.isJsonArray()) {
            MutableComponent out = null;
            for (JsonElement x : e.getAsJsonArray()) {
                MutableComponent part = fromTree(x);
                if (out == null) out = part;
                else out.m_7220_(part);
            }
            return out == null ? Component.m_237119_() : out;
        }
        JsonObject o = e.getAsJsonObject();
        MutableComponent c;
        if (o.has("translate")) {
            Object[] args = new Object[0];
            if (o.has("with")) {
                JsonArray with = o.getAsJsonArray("with");
                args = new Object[with.size()];
                for (int i = 0; i < args.length; i++) {
                    JsonElement w = with.get(i);
                    args[i] = w.isJsonPrimitive() ? w.getAsString() : fromTree(w);
                }
            }
            c = Component.m_237110_(o.get("translate").getAsString(), args);
        } else {
            // An object with neither translate nor text becomes an empty literal here, whereas
            // Minecraft also reads score, selector, keybind and nbt objects and rejects any other
            // object.
            c = Component.m_237113_(o.has("text") ? o.get("text").getAsString() : "");
        }
        Style s = Style.f_131099_;
        if (o.has("color")) s = s.m_131148_(TextColor.m_131268_(o.get("color").getAsString()));
        if (o.has("bold")) s = s.m_131136_(o.get("bold").getAsBoolean());
        if (o.has("italic")) s = s.m_131155_(o.get("italic").getAsBoolean());
        if (o.has("clickEvent")) {
            JsonObject ce = o.getAsJsonObject("clickEvent");
            ClickEvent.Action a = ClickEvent.Action.byName(ce.get("action").getAsString());
            if (a != null) s = s.m_131142_(new ClickEvent(a, ce.get("value").getAsString()));
        }
        if (o.has("hoverEvent")) {
            JsonObject he = o.getAsJsonObject("hoverEvent");
            if ("show_text".equals(he.get("action").getAsString()) && he.has("contents")) {
                s = s.m_131144_(new HoverEvent(HoverEvent.Action.f_130831_, fromTree(he.get("contents"))));
            }
        }
        c.m_6270_(s);
        if (o.has("extra")) {
            for (JsonElement x : o.getAsJsonArray("extra")) c.m_7220_(fromTree(x));
        }
        return c;
    }
}
