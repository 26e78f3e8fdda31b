// Stand-in for the Facebook Graph API the ruby home's news screen reads (the app's graph_api_url setting points
// here): the page's posts and each post's attachments, from the ~GraphPost table, for the app's access token.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

import stubserver.StandInServer.Reply;
import stubserver.StandInServer.Req;
import stubserver.Store.Table;

final class ApiHome {

    private ApiHome() {
    }

    static Reply rest(Store s, Req r, String key) {
        List<String> g = r.segs;
        if (!key.startsWith("GET graph/") || g.size() != 4) return null;
        if (!r.q("access_token").equals(s.settings.get("graphAccessToken")))
            return Reply.text(400, "application/json", "{\"error\":{\"message\":\"Invalid OAuth access token.\","
                    + "\"type\":\"OAuthException\",\"code\":190}}");
        Table posts = s.table("~GraphPost");
        JsonArray data = new JsonArray();
        if (g.get(3).equals("posts") && g.get(2).equals(s.settings.get("graphPage"))) {
            // Every ~GraphPost row comes back in one reply, with no paging object and the fields
            // parameter unread, unlike the Graph API, which pages edge results and returns the
            // fields asked for.
            for (String[] row : posts.rows) {
                JsonObject post = new JsonObject();
                for (String c : new String[]{"id", "message", "created_time"}) post.addProperty(c, posts.get(row, c));
                data.add(post);
            }
        } else if (g.get(3).equals("attachments")) {
            for (String[] row : posts.where("id", g.get(2))) {
                JsonObject image = new JsonObject(), media = new JsonObject(), attachment = new JsonObject();
                image.addProperty("src", posts.get(row, "picture"));
                media.add("image", image);
                attachment.add("media", media);
                attachment.addProperty("type", "photo");
                data.add(attachment);
            }
        } else {
            return Reply.text(404, "application/json", "{\"error\":{\"message\":\"Unsupported get request.\",\"code\":100}}");
        }
        JsonObject o = new JsonObject();
        o.add("data", data);
        return Reply.text(200, "application/json; charset=utf-8", o.toString());
    }
}
