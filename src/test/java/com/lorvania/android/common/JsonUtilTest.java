package com.lorvania.android.common;

import com.lorvania.android.model.Game;
import com.lorvania.android.model.SearchResult;
import com.lorvania.android.model.User;

import org.json.JSONObject;
import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Replies of the API parsed into the models, by the rules the screens rest on. */
public class JsonUtilTest {

    private static final String ITEM = "{'id':'%s','title':'%s','description':'d','type':'%s','icon':'i%s','thumb':'t%s','landing':'l%s'}";

    private static String item(String id, String type) {
        return String.format(ITEM, id, "T" + id, type, id, id, id);
    }

    @Test
    public void searchResultsJoinSectionsInOrderAndTakeThumbByType() throws Exception {
        List<SearchResult> results = JsonUtil.parseSearchResult(new JSONObject("{'data':{'events':[" + item("e1", "events")
                + "],'games':[" + item("g1", "games") + "],'news':[" + item("n1", "news") + "]}}"));

        assertEquals(3, results.size());
        assertEquals("g1", results.get(0).getId());
        assertEquals("ig1", results.get(0).getThumb());
        assertNull(results.get(0).getLandingUrl());
        assertEquals("n1", results.get(1).getId());
        assertEquals("tn1", results.get(1).getThumb());
        assertEquals("ln1", results.get(1).getLandingUrl());
        assertEquals("e1", results.get(2).getId());
    }

    @Test
    public void topRichPositionsContinueFromTheOffset() throws Exception {
        String user = "{'user_id':'%d','username':'u','name':'n','avatar':'','email':'','phone':'','birthday':'','address':'','status':'1','gxu':%d,'timestamp':0}";
        List<User> users = JsonUtil.parseTopRich(new JSONObject("{'data':[" + String.format(user, 1, 900) + ","
                + String.format(user, 2, 800) + "]}"), 10);

        assertEquals(11, users.get(0).getPosition());
        assertEquals(12, users.get(1).getPosition());
        assertEquals(800, users.get(1).getGxu());
    }

    @Test
    public void gameDetailsTakeTheInstallLinkFromItsNestedObject() throws Exception {
        Game game = JsonUtil.parseGameDetails(new JSONObject("{'id':'7','name':'Seven','icon':'i','genres':['rpg'],"
                + "'numPlayers':3,'numComments':1,'desc':'d','packageName':'p','coverlg':'c',"
                + "'installUrl':{'gp':'market://details?id=p'},'landing':'http://x/7'}"));

        assertEquals("market://details?id=p", game.getInstallUrl());
        assertEquals("http://x/7", game.getLandingPage());

        Game flat = JsonUtil.parseGameDetails(new JSONObject("{'id':'7','name':'Seven','icon':'i','genres':[],"
                + "'numPlayers':3,'numComments':1,'desc':'d','packageName':'p','coverlg':'c','installUrl':'market://x','landing':'l'}"));
        assertEquals("Seven", flat.getName());
        assertNull(flat.getLandingPage());
    }
}
